/*
 * Wraps one playlist name; getPlaylists and the add-to-playlist list build these.
 */
package com.android.audio.player.playlist;

/**
 * A playlist, by its name.
 */
public class PlaybackItem {

    private String name;

    public PlaybackItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
