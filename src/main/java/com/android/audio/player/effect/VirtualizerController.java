/*
 * A singleton that builds a Virtualizer on each audio session of the player, with its strength
 * taken from the saved virtualizer dial value in EqualizerSettings.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * The virtualizer on the player's audio session.
 */
public class VirtualizerController extends StrengthController<Virtualizer> {

    private static VirtualizerController instance;

    /**
     * The first call both creates and starts the controller inside the lock: it loads the saved
     * settings, attaches to the current session and registers for session changes.
     */
    public static VirtualizerController getInstance() {
        if (instance == null) {
            synchronized (VirtualizerController.class) {
                if (instance == null) {
                    instance = new VirtualizerController();
                    instance.start();
                }
            }
        }
        return instance;
    }

    private VirtualizerController() {
    }

    @Override
    protected Virtualizer create(int audioSessionId) {
        // Priority 0 on the given session.
        return new Virtualizer(0, audioSessionId);
    }

    @Override
    protected void setStrength(Virtualizer effect, short strength) {
        effect.setStrength(strength);
    }

    @Override
    protected int savedProgress(EqualizerSettings settings) {
        return settings.getVirtualizer();
    }
}
