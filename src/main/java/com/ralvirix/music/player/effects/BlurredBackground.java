/*
 * Draws a 32-bar spectrum over a blurred, darkened picture of the current song's cover, or over a
 * bundled image when the song has none. onFftData stores the band magnitudes. draw then paints
 * them on each frame. Before painting, draw compares the player's current song with the one it
 * last loaded and rebuilds the background if they differ. The cover is decoded, scaled to the
 * effect's size and blurred once per song, not once per frame.
 */
package com.ralvirix.music.player.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.ImageLoader;
import com.ralvirix.music.player.FftData;
import com.ralvirix.music.player.R;
import com.ralvirix.music.player.visualizer.Effect;

/**
 * The player screen's effect over the cover: the spectrum's bars drawn over the current song's
 * cover, blurred (the placeholder when the song has none). The cover follows the song.
 */
public class BlurredBackground extends Effect {

    private static final int BANDS = 32;
    /**
     * Translucent black laid over every frame, including when no background could be loaded.
     */
    private static final int SHADE = 0x66000000;

    private final float[] magnitudes = new float[BANDS];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Music music;
    private Bitmap background;

    public BlurredBackground(Context context, int width, int height) {
        super(context, width, height);
        barPaint.setColor(0xCCFFFFFF);
        loadBackground(PlayerManager.getInstance().getCurrentMusic());
    }

    private void loadBackground(Music music) {
        // Stored before decoding, so a failed decode is not retried on every frame for the same
        // song.
        this.music = music;
        Bitmap cover = music == null ? null : ImageLoader.decode(context, music.getCover());
        if (cover == null) {
            cover = BitmapFactory.decodeResource(context.getResources(), R.mipmap.home_ic5_music);
        }
        // Stays null when both the cover and the fallback fail to decode, and draw then skips the
        // bitmap.
        background = cover == null ? null : ImageLoader.blur(Bitmap.createScaledBitmap(cover, width, height, true));
    }

    @Override
    public void onFftData(FftData data) {
        data.computeMagnitudes(BANDS, magnitudes);
    }

    @Override
    public void draw(Canvas canvas) {
        Music current = PlayerManager.getInstance().getCurrentMusic();
        // Reference comparison: a different Music object for the same song also triggers a reload.
        if (current != music) {
            loadBackground(current);
        }
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        canvas.drawColor(SHADE);
        float barWidth = (float) width / BANDS;
        for (int i = 0; i < BANDS; i++) {
            // Magnitudes are capped at 1 and bars reach at most 80% of the height. For example,
            // height 1000 with magnitude 0.5 gives top 1000 - 400 = 600.
            float top = height - Math.min(1f, magnitudes[i]) * height * 0.8f;
            // Leaves a one-pixel gap on each side. With width 320, barWidth is 10 and bar 0 spans
            // x = 1 to 9.
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, height, barPaint);
        }
    }
}
