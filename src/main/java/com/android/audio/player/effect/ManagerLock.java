package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * The virtualizer on the player's audio session.
 */
public class ManagerLock extends EffectController<Virtualizer> {

    private static ManagerLock instance;

    private Short strength;

    public static synchronized ManagerLock getInstance() {
        if (instance == null) {
            instance = new ManagerLock();
            instance.start();
        }
        return instance;
    }

    private ManagerLock() {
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
    protected Virtualizer create(int audioSessionId) {
        return new Virtualizer(0, audioSessionId);
    }

    @Override
    protected void load(EqualizerSettings settings) {
        strength = (short) (10 * settings.getVirtualizer());
    }

    @Override
    protected void apply() {
        if (strength != null) {
            setStrength(strength);
        }
    }
}
