/*
 * Holds one app-wide flag and formats play times for display.
 */
package com.android.audio.player.util;

import java.util.Locale;

public class UiState {

    /** Set when a song was added to a playlist, so screens showing playlists reload. */
    public static boolean playlistChanged = false;

    /** ms as m:ss, or h:mm:ss from one hour on; a negative time shows as 0:00. */
    public static String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // For example, 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown
            // as "1:02:05"; leftover ms are dropped.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
