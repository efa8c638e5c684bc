/*
 * Robolectric tests for PrivacyActivity, which picks its screen from the "from" extra: 0 shows the
 * play queue, 1 shows the playlists, and no extra shows the privacy policy text. Playlists are set
 * up through PlaybackController and then checked through the list rows and their "title|subtitle"
 * text. Opening a playlist puts its songs into MusicCache and starts the detail screen. The last
 * list test drives MainActivity's More sheet to add the current song to the queue, to Favourite
 * and to a playlist.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaybackController;
import com.android.audio.player.util.MusicCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * A negative from leaves the extra out entirely instead of passing -1.
     */
    private static PrivacyActivity launch(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class);
        return Robolectric.buildActivity(PrivacyActivity.class, from < 0 ? intent : intent.putExtra("from", from)).setup().get();
    }

    /**
     * Joins a row's title and subtitle as "title|subtitle" so one assertion checks both.
     */
    private static String row(RecyclerView list, int position) {
        View row = Rows.row(list, position);
        return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.subtitle)).getText();
    }

    /**
     * On the playlists screen, headerSearch opens the name dialog, which is the latest dialog by
     * the time it is read.
     */
    private static void newPlaylist(PrivacyActivity activity, String name) {
        activity.findViewById(R.id.headerSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void queueScreenListsTheQueueAndATapPlaysThatRow() {
        Songs.queue(3);
        PrivacyActivity activity = launch(0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        Rows.row(list, 2).performClick();
        assertEquals("Title 2", PlayerManager.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void playlistsScreenListsCreatesRefusesAndOpensAPlaylist() {
        ArrayList<Music> songs = Songs.queue(1);
        Context app = RuntimeEnvironment.getApplication();
        PlaybackController playlists = PlaybackController.getInstance();
        playlists.createPlaylist(app, "Road");
        // Road gets the cover song and then the same queued song twice. Its count of 2 below shows
        // that the second add of that song is not counted.
        playlists.addToPlaylist(app, "Road", new Music("9", "Cover song", "Dan", "/sdcard/c.jpg", "/sdcard/c.mp3"));
        playlists.addToPlaylist(app, "Road", songs.get(0));
        playlists.addToPlaylist(app, "Road", songs.get(0));
        // Favourite holds one song and is listed first, ahead of user playlists.
        playlists.addToPlaylist(app, app.getString(R.string.favourite), songs.get(0));

        PrivacyActivity activity = launch(1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("Favourite|1", row(list, 0));
        assertEquals("Road|2", row(list, 1));

        newPlaylist(activity, "Gym");
        assertEquals("Gym|0", row(list, 2));
        // A blank name, an existing name and the favourite name are each refused with exactly one
        // new toast carrying the same tip, and the list stays at three rows.
        for (String refused : new String[]{"  ", "Road", "Favourite"}) {
            int toasts = ShadowToast.shownToastCount();
            newPlaylist(activity, refused);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.empty_exist_tip), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, list.getAdapter().getItemCount());

        // Opening Road loads its songs into MusicCache in the order they were added, so the first
        // is the cover song, and its cover path is passed along.
        Rows.row(list, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMusicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("_playlist_detail_", open.getStringExtra("type"));
        assertEquals("Road", open.getStringExtra("title"));
        assertEquals("/sdcard/c.jpg", open.getStringExtra("cover"));
        assertEquals("Cover song", MusicCache.getInstance().getMusicList().get(0).getTitle());
    }

    @Test
    public void moreSheetAddsTheCurrentSongToTheQueueFavouriteAndAPlaylist() {
        Songs.queue(1);
        PlayerManager.getInstance().playIndex(0);
        Context app = RuntimeEnvironment.getApplication();
        PlaybackController playlists = PlaybackController.getInstance();
        playlists.createPlaylist(app, "Road");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The add dialog lists the play queue first, then Favourite, then user playlists. The
        // sheet is reopened each time because picking a row closes the dialog.
        String[] targets = {"Play queue", "Favourite", "Road"};
        for (int position = 0; position < targets.length; position++) {
            activity.More(activity.findViewById(R.id.play));
            ShadowDialog.getLatestDialog().findViewById(R.id.addtoplaylist).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.recyclerView);
            // The rows of this dialog are plain text views, so the row itself is cast.
            TextView row = (TextView) Rows.row(list, position);
            assertEquals(targets[position], row.getText().toString());
            row.performClick();
            assertFalse(dialog.isShowing());
        }
        // Adding the current song to the queue appends it even though it is already there, so one
        // song becomes two.
        assertEquals(2, PlayerManager.getInstance().getPlaylist().size());
        assertEquals("Title 0", playlists.getFavourites(app).get(0).getTitle());
        assertEquals("Title 0", playlists.getPlaylistMusic(app, "Road").get(0).getTitle());
    }

    @Test
    public void withoutFromItShowsThePrivacyPolicy() {
        PrivacyActivity activity = launch(-1);
        assertEquals(activity.getString(R.string.title_activity_privacy),
                ((TextView) activity.findViewById(R.id.textview)).getText().toString());
    }
}
