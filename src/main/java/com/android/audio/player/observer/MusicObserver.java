package com.android.audio.player.observer;

/**
 * Receives the player's changes through PlayerListenerRegistry. Every event has an empty default,
 * so an observer overrides only the ones it needs.
 */
public interface MusicObserver<T> {

    /** The current song changed. */
    default void onMusicChanged(T music) {
    }

    /** The play state changed: "_player_playing_", "_player_paused_" or "_player_stopped_". */
    default void onPlayStateChanged(String state) {
    }

    /** Progress and length in ms, about once a second while playing. */
    default void onTimeUpdate(long current, long duration) {
    }

    /** The player moved to a new audio session. */
    default void onAudioSessionChanged(int audioSessionId) {
    }

    /** A playlist changed and lists showing it should refresh. */
    default void onRefresh(String type) {
    }
}
