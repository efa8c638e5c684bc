/*
 * Robolectric tests that fill the shared MusicCache with songs, launch the detail list screen with
 * an intent carrying a list type and a title, and check the header, the row count, random play and
 * the bottom player bar. The open helper must run before text, because text reads from the
 * activity field that open sets. The second test also sends a new intent to the running activity
 * and expects the list to be rebuilt from whatever the cache holds at that moment.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.MusicCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicDetailActivityTest {

    private LocalMusicDetailActivity activity;

    /**
     * The cache is filled before the activity is built because the screen reads the list during
     * setup. The recycler view is returned so callers can count its rows or tap one.
     */
    private RecyclerView open(ArrayList<Music> songs, String type) {
        MusicCache.getInstance().setMusicList(songs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalMusicDetailActivity.class)
                .putExtra("type", type).putExtra("title", "Hits");
        activity = Robolectric.buildActivity(LocalMusicDetailActivity.class, intent).setup().get();
        return activity.findViewById(R.id.recyclerView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumRandomPlayStartsACachedSongAndTheBottomBarFollows() {
        ArrayList<Music> songs = Songs.queue(3);
        assertEquals(3, open(songs, "_album_").getAdapter().getItemCount());
        assertEquals("Hits", text(R.id.topTitle));
        View bar = activity.findViewById(R.id.playbottom);
        // The bar stays hidden until something is playing.
        assertEquals(View.GONE, bar.getVisibility());

        // Random play may pick any cached song, so the test checks only that the playing song
        // belongs to the list.
        activity.findViewById(R.id.random_play).performClick();
        Music playing = PlayerManager.getInstance().getCurrentMusic();
        assertTrue(songs.contains(playing));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(playing.getTitle(), text(R.id.music_name));
        View play = activity.findViewById(R.id.play);
        // A selected play button marks the playing state; clicking it again pauses.
        assertTrue(play.isSelected());
        play.performClick();
        assertEquals("_player_paused_", PlayerManager.getInstance().getPlayState());
        bar.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playlistDetailHasThePlainHeaderAndATapPlaysThatRow() {
        ArrayList<Music> songs = Songs.queue(2);
        // Rows.row lays out the list first, so row 1 exists before it is clicked. The playlist
        // type shows its title in headerTitle rather than topTitle.
        Rows.row(open(songs, "_playlist_detail_"), 1).performClick();
        assertEquals("Hits", text(R.id.headerTitle));
        assertSame(songs.get(1), PlayerManager.getInstance().getCurrentMusic());
        assertEquals("Title 1", text(R.id.music_name));

        // a later intent shows its own list in the newly inflated view
        MusicCache.getInstance().setMusicList(Songs.queue(3));
        activity.onNewIntent(new Intent().putExtra("type", "_playlist_detail_").putExtra("title", "Road"));
        // The view is looked up again because the new intent inflates a new layout, and the old
        // reference would still show the two-song list.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Road", text(R.id.headerTitle));
    }
}
