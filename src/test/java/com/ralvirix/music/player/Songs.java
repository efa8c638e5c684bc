/*
 * Gives a test a fresh player whose queue holds n songs that Robolectric's media player can play,
 * and returns the list that was queued.
 */
package com.ralvirix.music.player;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Test songs: a fresh player whose queue holds n songs that Robolectric's MediaPlayer can play. */
public class Songs {

    public static ArrayList<Music> queue(int n) {
        // Clearing the static field makes getInstance build a new PlayerManager, so no queue or
        // play state carries over from an earlier test.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", null);
        ArrayList<Music> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            // Song i lasts 60000*(i+1) ms with no preparation delay, so song 0 runs one minute and
            // song 2 three.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000 * (i + 1), 0));
            list.add(new Music(String.valueOf(i), "Title " + i, "Singer " + i, null, path));
        }
        PlayerManager.getInstance().playList(list);
        return list;
    }
}
