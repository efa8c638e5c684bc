/*
 * Base for audio-driven drawings. Both data hooks default to doing nothing, so subclasses override
 * only the data they use. AudioDataListener calls a hook and then draw.
 */
package com.ralvirix.music.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;

import com.ralvirix.music.player.FftData;
import com.ralvirix.music.player.WaveformData;

/**
 * A picture drawn from the captured audio on a surface of width x height. It keeps what it needs of
 * the frames it is given and draws them on each call of draw.
 */
public abstract class Effect {

    protected final Context context;
    /**
     * Fixed for the effect's life; a resized surface gets new effects through
     * BackgroundChangeListener.
     */
    protected final int width;
    protected final int height;

    protected Effect(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void onWaveformData(WaveformData data) {
    }

    public void onFftData(FftData data) {
    }

    public abstract void draw(Canvas canvas);
}
