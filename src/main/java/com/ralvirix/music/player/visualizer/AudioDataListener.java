/*
 * Connects a TextureView's surface lifecycle and the captured audio frames to the effect held by a
 * BackgroundChangeListener. When the surface appears or changes size, the size is recorded and the
 * listener is asked to rebuild its effects. Each waveform or FFT frame goes to the current effect
 * and is then drawn at once. While there is no surface, effects still receive frames but nothing
 * is drawn.
 */
package com.ralvirix.music.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.ralvirix.music.player.FftData;
import com.ralvirix.music.player.WaveformData;

/**
 * Takes the frames that VisualizerManager captures, hands them to the current effect of the
 * BackgroundChangeListener and draws that effect on the TextureView's surface.
 */
public class AudioDataListener implements TextureView.SurfaceTextureListener {

    /**
     * Opaque fill laid down before each effect, so nothing from the previous frame shows through.
     */
    private static final int BACKGROUND = 0xFF121212;

    private final Context context;
    private BackgroundChangeListener backgroundChangeListener;
    private Surface surface;
    private int width;
    private int height;

    /**
     * @param size the bytes in each frame, half the capture size; the frames carry their own length
     */
    public AudioDataListener(Context context, int size) {
        this.context = context;
    }

    /** The effects are asked for at once when the surface's size is already known. */
    public void setBackgroundChangeListener(BackgroundChangeListener listener) {
        backgroundChangeListener = listener;
        // A listener set before the surface exists has width 0 here and is built later from
        // onSurfaceTextureSizeChanged.
        if (listener != null && width > 0 && height > 0) {
            listener.onBackgroundChange(context, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Routed through the size handler so that effects are built for the first size, then drawn
        // once so the surface is not blank until the first frame arrives.
        onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        draw(currentEffect());
    }

    /** New effects are built only for a real size that differs from the last one. */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Example: 1080x600 followed by 1080x600 again builds nothing new. A zero dimension is
        // ignored and keeps the last size.
        if (width <= 0 || height <= 0 || (width == this.width && height == this.height)) {
            return;
        }
        this.width = width;
        this.height = height;
        if (backgroundChangeListener != null) {
            backgroundChangeListener.onBackgroundChange(context, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void onWaveformData(WaveformData data) {
        // Fetched again on every frame, so an effect swapped in with setEffect is drawn from the
        // next frame on.
        Effect effect = currentEffect();
        if (effect != null) {
            effect.onWaveformData(data);
            draw(effect);
        }
    }

    public void onFftData(FftData data) {
        Effect effect = currentEffect();
        if (effect != null) {
            effect.onFftData(data);
            draw(effect);
        }
    }

    private Effect currentEffect() {
        return backgroundChangeListener == null ? null : backgroundChangeListener.getEffect();
    }

    private void draw(Effect effect) {
        if (surface == null || effect == null) {
            return;
        }
        // Locks the whole surface; every lock here is paired with unlockCanvasAndPost below.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(BACKGROUND);
        effect.draw(canvas);
        surface.unlockCanvasAndPost(canvas);
    }
}
