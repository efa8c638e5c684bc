/*
 * A checked exception from EqualizerSettings.load; its message says why loading failed.
 */
package com.android.audio.player.effect.model;

/**
 * Thrown when the equalizer settings can't be loaded, as before anything was saved.
 */
public class EqualizerException extends Exception {

    public EqualizerException(String message) {
        super(message);
    }
}
