package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * The virtualizer on the player's audio session.
 */
public class ManagerLock extends StrengthController<Virtualizer> {

    private static ManagerLock instance;

    public static ManagerLock getInstance() {
        if (instance == null) {
            synchronized (ManagerLock.class) {
                if (instance == null) {
                    instance = new ManagerLock();
                    instance.start();
                }
            }
        }
        return instance;
    }

    private ManagerLock() {
    }

    @Override
    protected Virtualizer create(int audioSessionId) {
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
