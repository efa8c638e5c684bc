/*
 * Both are plain static ints that start at 0 and are read and written without locking.
 */
package com.android.audio.player.state;

/**
 * Progress and length of the current song in ms, kept current by PlayerManager while it plays, so
 * a screen that opens can show them at once.
 */
public class PlaybackState {
    public static int progress = 0;
    public static int duration = 0;
}
