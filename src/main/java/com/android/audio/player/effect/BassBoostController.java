package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * The bass boost on the player's audio session.
 */
public class BassBoostController extends EffectController<BassBoost> {

    private static BassBoostController instance;

    private Short strength;

    public static synchronized BassBoostController getInstance() {
        if (instance == null) {
            instance = new BassBoostController();
            instance.start();
        }
        return instance;
    }

    private BassBoostController() {
    }

    /** Strength 0-1000: the dial's progress times 10. */
    public void setStrength(final short strength) {
        this.strength = strength;
        change(new Runnable() {
            @Override
            public void run() {
                effect.setStrength(strength);
            }
        });
    }

    @Override
    protected BassBoost create(int audioSessionId) {
        return new BassBoost(0, audioSessionId);
    }

    @Override
    protected void load(EqualizerSettings settings) {
        strength = (short) (10 * settings.getBassBoost());
    }

    @Override
    protected void apply() {
        if (strength != null) {
            setStrength(strength);
        }
    }
}
