/*
 * Keeps the latest waveform bytes from onWaveformData and draws them on every draw call as one
 * stroked path, with the samples spread evenly across the width.
 */
package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ralvirix.music.player.WaveformData;
import com.ralvirix.music.player.visualizer.Effect;

/**
 * The waveform: the captured samples (unsigned 8-bit, 128 is silence) as a line across the width,
 * silence on the middle.
 */
public class InputSoundEffect extends Effect {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private byte[] samples = new byte[0];

    public InputSoundEffect(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFFFFDD07);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onWaveformData(WaveformData data) {
        samples = data.getBytes();
    }

    @Override
    public void draw(Canvas canvas) {
        float middle = height / 2f;
        path.reset();
        path.moveTo(0, middle);
        for (int i = 0; i < samples.length; i++) {
            // The first sample sits at x 0 and the last at the full width; Math.max stops a single
            // sample from dividing by zero.
            float x = (float) width * i / Math.max(1, samples.length - 1);
            // Masking reads the signed byte as 0 to 255; since y grows downward, 255 lands near
            // the bottom and 0 at the top.
            path.lineTo(x, middle + ((samples[i] & 0xFF) - 128) * middle / 128f);
        }
        // With no samples yet, a flat line is drawn along the middle.
        if (samples.length == 0) {
            path.lineTo(width, middle);
        }
        canvas.drawPath(path, paint);
    }
}
