/*
 * onFftData fills the 48 band magnitudes and updates each band's peak, and draw renders whatever
 * values the last onFftData left. The bar colours are worked out once in the constructor by mixing
 * each RGB channel between LOW and HIGH.
 */
package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralvirix.music.player.FftData;
import com.ralvirix.music.player.visualizer.Effect;

/**
 * Spectrum bars, coloured from blue (low) to yellow (high), each with a peak mark that falls back
 * slowly after the bar drops.
 */
public class EnhancedSpectrumEffect extends Effect {

    private static final int BANDS = 48;
    /**
     * Magnitudes run from 0 to 1 for full bar height, so a peak falls from 1 to 0 in 50 FFT
     * frames.
     */
    private static final float PEAK_FALL = 0.02f;
    private static final int LOW = 0xFF1E88E5;
    private static final int HIGH = 0xFFFFDD07;

    private final float[] magnitudes = new float[BANDS];
    private final float[] peaks = new float[BANDS];
    private final int[] colors = new int[BANDS];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint peakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EnhancedSpectrumEffect(Context context, int width, int height) {
        super(context, width, height);
        peakPaint.setColor(Color.WHITE);
        for (int i = 0; i < BANDS; i++) {
            // t runs from 0 for band 0 to 1 for band 47, so the first bar is exactly LOW and the
            // last is exactly HIGH.
            float t = (float) i / (BANDS - 1);
            colors[i] = Color.rgb(mix(Color.red(LOW), Color.red(HIGH), t),
                    mix(Color.green(LOW), Color.green(HIGH), t), mix(Color.blue(LOW), Color.blue(HIGH), t));
        }
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    @Override
    public void onFftData(FftData data) {
        data.computeMagnitudes(BANDS, magnitudes);
        for (int i = 0; i < BANDS; i++) {
            // The peak is the larger of its old value less the fall and the new magnitude: an old
            // 0.8 and a new 0.5 give 0.78.
            peaks[i] = Math.max(peaks[i] - PEAK_FALL, magnitudes[i]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float barWidth = (float) width / BANDS;
        // A magnitude of 1 or more reaches 90% of the height, which leaves the top 10% as room for
        // the peak marks.
        float top = height * 0.9f;
        for (int i = 0; i < BANDS; i++) {
            float left = i * barWidth + 1;
            float right = (i + 1) * barWidth - 1;
            barPaint.setColor(colors[i]);
            canvas.drawRect(left, height - Math.min(1f, magnitudes[i]) * top, right, height, barPaint);
            float peak = height - Math.min(1f, peaks[i]) * top;
            // The mark is a 4-pixel strip whose bottom edge sits at the peak height.
            canvas.drawRect(left, peak - 4, right, peak, peakPaint);
        }
    }
}
