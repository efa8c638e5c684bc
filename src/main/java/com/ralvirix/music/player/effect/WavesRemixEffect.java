/*
 * Draws three translucent filled waves from the latest 16-band spectrum, reusing one Path and one
 * Paint and rebuilding every wave on each draw.
 */
package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ralvirix.music.player.FftData;
import com.ralvirix.music.player.visualizer.Effect;

/**
 * Three filled waves over each other, shaped by the spectrum: each wave reads the bands from its
 * own starting band, and its crests and troughs are as deep as those bands are loud.
 */
public class WavesRemixEffect extends Effect {

    private static final int BANDS = 16;
    private static final int[] COLORS = {0x801E88E5, 0x80FFDD07, 0x80E53935};

    private final float[] magnitudes = new float[BANDS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WavesRemixEffect(Context context, int width, int height) {
        super(context, width, height);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onFftData(FftData data) {
        data.computeMagnitudes(BANDS, magnitudes);
    }

    @Override
    public void draw(Canvas canvas) {
        float step = (float) width / BANDS;
        for (int wave = 0; wave < COLORS.length; wave++) {
            // Wave 0 is centred at 40% of the height with depth 35%; wave 2 is centred at 70% with
            // depth 17.5%.
            float middle = height * (0.4f + 0.15f * wave);
            float depth = height * 0.35f * (1f - 0.25f * wave);
            path.reset();
            path.moveTo(0, middle);
            float lastX = 0;
            float lastY = middle;
            for (int i = 0; i < BANDS; i++) {
                // The integer offset wave * 16 / 3 gives bands 0, 5 and 10, and the index wraps,
                // so wave 1 reads bands 5 to 15 and then 0 to 4.
                float level = Math.min(1f, magnitudes[(i + wave * BANDS / COLORS.length) % BANDS]);
                float x = (i + 1) * step;
                // Even points go up and odd points go down, giving alternating crests and troughs;
                // a silent band leaves its point on the middle line.
                float y = middle + (i % 2 == 0 ? -depth : depth) * level;
                // Each curve uses the previous point as control and ends halfway to the new one,
                // which smooths the corners.
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
            // The last point already sits at x = width, so these lines close the shape along the
            // bottom and the fill covers everything below the wave.
            path.lineTo(width, lastY);
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.close();
            paint.setColor(COLORS[wave]);
            canvas.drawPath(path, paint);
        }
    }
}
