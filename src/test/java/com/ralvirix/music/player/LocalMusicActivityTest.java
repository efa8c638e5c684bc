/*
 * End-to-end Robolectric test of LocalMusicActivity. A fake "media" content provider serves three
 * songs and one album-art row. The activity loads them through MediaStore into its RecyclerView
 * and MusicCache. The test then searches through the keyboard's search action, shows the no-result
 * toast, and makes a search fail with a singer-less song. After that it clears the field, checks
 * back handling and taps a row to play. Each asynchronous step is followed by Rows.await on the
 * count or toast it should produce.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.MusicCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest {

    @Test
    public void listsSearchesAndPlaysTheDeviceSongs() throws Exception {
        // MediaStore holds three songs; only album 7 has art
        ArrayList<Music> songs = Songs.queue(3);
        // Column names match MediaStore's _ID, TITLE, ARTIST, ALBUM_ID and DATA, which
        // LocalMusicLoader reads by name.
        final MatrixCursor media = new MatrixCursor(new String[]{"_id", "title", "artist", "album_id", "_data"});
        media.addRow(new Object[]{"10", "Lover Boy", "Alice", "7", songs.get(0).getPath()});
        media.addRow(new Object[]{"11", "Night Drive", "Bob", "8", songs.get(1).getPath()});
        // The singer contains "Lover", so this row matches a search it would miss by title alone.
        media.addRow(new Object[]{"12", "Sunrise", "Carol Lover", "8", songs.get(2).getPath()});
        final MatrixCursor albums = new MatrixCursor(new String[]{"_id", "album_art"});
        // No row for album 8, so songs 11 and 12 get a null cover.
        albums.addRow(new Object[]{"7", "/sdcard/art7.jpg"});
        // "media" is the MediaStore authority, so the loader's queries reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                // Any URI other than the albums URI gets the media cursor.
                return uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI) ? albums : media;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Rows.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A MatrixCursor returns rows in the order they were added, so index 0 is song 10 on album
        // 7.
        assertEquals("/sdcard/art7.jpg", MusicCache.getInstance().getAll().get(0).getCover());
        assertNull(MusicCache.getInstance().getAll().get(1).getCover());

        // a title or a singer matches; a blank keyword is ignored; no match shows the toast
        EditText field = activity.findViewById(R.id.editText);
        field.setText("LOV");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "LOV" matches case-insensitively: one title and one singer, giving 2.
        Rows.await(() -> list.getAdapter().getItemCount() == 2);
        field.setText("  ");
        // A blank keyword changes nothing and shows no toast; the count stays 2 and the toast
        // count stays 0 until "zzz".
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Rows.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
        // a cached song with no singer makes the search fail: the overlay goes and the toast shows
        MusicCache.getInstance().getAll().add(new Music("13", "Untagged", null, null, songs.get(0).getPath()));
        field.setText("night");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Rows.await(() -> ShadowToast.shownToastCount() == 2);
        // The loading overlay is hidden even though the search failed.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
        // Removes the singer-less song again, leaving the three-song cache.
        MusicCache.getInstance().getAll().remove(3);
        activity.findViewById(R.id.delete).performClick();
        assertEquals("", field.getText().toString());

        // With search results shown, back restores the full list instead of finishing.
        activity.onBackPressed();
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        // Tapping row 1 plays Night Drive with the whole list of three as the playlist.
        Rows.row(list, 1).performClick();
        assertEquals("Night Drive", PlayerManager.getInstance().getCurrentMusic().getTitle());
        assertEquals(3, PlayerManager.getInstance().getPlaylist().size());
        assertEquals("_player_playing_", PlayerManager.getInstance().getPlayState());
        // A second back, with the full list showing, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
