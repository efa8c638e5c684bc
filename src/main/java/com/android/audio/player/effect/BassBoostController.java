/*
 * A singleton that builds a BassBoost on each audio session of the player, with its strength taken
 * from the saved bassBoost dial value in EqualizerSettings.
 */
package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * The bass boost on the player's audio session.
 */
public class BassBoostController extends StrengthController<BassBoost> {

    private static BassBoostController instance;

    /**
     * The first call both creates and starts the controller inside the lock: it loads the saved
     * settings, attaches to the current session and registers for session changes.
     */
    public static BassBoostController getInstance() {
        if (instance == null) {
            synchronized (BassBoostController.class) {
                if (instance == null) {
                    instance = new BassBoostController();
                    instance.start();
                }
            }
        }
        return instance;
    }

    private BassBoostController() {
    }

    @Override
    protected BassBoost create(int audioSessionId) {
        // Priority 0 on the given session.
        return new BassBoost(0, audioSessionId);
    }

    @Override
    protected void setStrength(BassBoost effect, short strength) {
        effect.setStrength(strength);
    }

    @Override
    protected int savedProgress(EqualizerSettings settings) {
        return settings.getBassBoost();
    }
}
