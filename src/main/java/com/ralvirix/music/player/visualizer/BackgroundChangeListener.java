/*
 * Subclasses build effects in onBackgroundChange and choose one with setEffect. AudioDataListener
 * reads getEffect on every frame, so a switch shows on the next frame.
 */
package com.ralvirix.music.player.visualizer;

import android.content.Context;

/**
 * Builds the effects for a surface of a given size and holds the one that AudioDataListener draws.
 * onBackgroundChange is called once the size is known and again each time it changes.
 */
public abstract class BackgroundChangeListener {

    private Effect effect;

    public abstract void onBackgroundChange(Context context, int width, int height);

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public Effect getEffect() {
        return effect;
    }
}
