/*
 * Keeps one strength value for a BassBoost or Virtualizer and replays it on each new effect
 * through the public setStrength. Subclasses supply only the call on the effect and the saved dial
 * value.
 */
package com.android.audio.player.effect;

import android.media.audiofx.AudioEffect;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * An effect with one strength, 0-1000: its dial's progress times 10.
 */
abstract class StrengthController<E extends AudioEffect> extends EffectController<E> {

    /**
     * null until loaded or set; apply() then skips it and the effect keeps its own default.
     */
    private Short strength;

    public void setStrength(final short strength) {
        this.strength = strength;
        change(new Runnable() {
            @Override
            public void run() {
                // Calls the abstract two-argument overload on the current effect, not this method
                // again.
                setStrength(effect, strength);
            }
        });
    }

    /** Sets the strength on the effect itself. */
    protected abstract void setStrength(E effect, short strength);

    /** This effect's saved dial progress, 0-100. */
    protected abstract int savedProgress(EqualizerSettings settings);

    @Override
    protected void load(EqualizerSettings settings) {
        // A saved progress of 65 becomes strength 650.
        strength = (short) (10 * savedProgress(settings));
    }

    @Override
    protected void apply() {
        if (strength != null) {
            // Goes through the public setter, which stores the same value again and applies it to
            // the new effect.
            setStrength(strength);
        }
    }
}
