/*
 * Keeps the equalizer state as a preset plus a TreeMap of band levels, and replays them in that
 * order on each new Equalizer. usePreset wipes the stored band levels, so only levels set after
 * the preset are replayed over it. The saved settings fill only the band levels, and the preset
 * starts unset.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerSettings;

import java.util.Map;
import java.util.TreeMap;

/**
 * The equalizer on the player's audio session: the preset chosen last, then the band levels set
 * after it.
 */
public class EqualizerController extends EffectController<Equalizer> {

    private static EqualizerController instance;

    /**
     * null until usePreset is called.
     */
    private Short preset;
    /**
     * Band number to level in millibels; the TreeMap makes apply() go band 0, 1, 2 and so on.
     */
    private final Map<Short, Short> bandLevels = new TreeMap<>();

    public static EqualizerController getInstance() {
        if (instance == null) {
            synchronized (EqualizerController.class) {
                if (instance == null) {
                    instance = new EqualizerController();
                    instance.start();
                }
            }
        }
        return instance;
    }

    private EqualizerController() {
    }

    /** The equalizer of the current session, or null when the device gives none. */
    public Equalizer getEqualizer() {
        return effect;
    }

    /** Applies the preset, which sets every band level anew. */
    public void usePreset(short preset) {
        this.preset = preset;
        // Clearing matters: otherwise a new session would replay older band levels on top of the
        // preset.
        bandLevels.clear();
        applyPreset(preset);
    }

    public short getNumberOfPresets() {
        // Gives 0 without an effect, so a loop over the presets runs no times.
        return effect == null ? 0 : effect.getNumberOfPresets();
    }

    public String getPresetName(short preset) {
        return effect == null ? "" : effect.getPresetName(preset);
    }

    /** Level in millibels, within the equalizer's band level range. */
    public void setBandLevel(short band, short level) {
        bandLevels.put(band, level);
        applyBandLevel(band, level);
    }

    private void applyBandLevel(final short band, final short level) {
        change(new Runnable() {
            @Override
            public void run() {
                effect.setBandLevel(band, level);
            }
        });
    }

    private void applyPreset(final short preset) {
        change(new Runnable() {
            @Override
            public void run() {
                effect.usePreset(preset);
            }
        });
    }

    @Override
    protected Equalizer create(int audioSessionId) {
        // Priority 0 on the given session.
        return new Equalizer(0, audioSessionId);
    }

    @Override
    protected void load(EqualizerSettings settings) {
        // Runs until getBand returns null, so it covers bands 0 to n-1 of the saved list.
        for (int i = 0; settings.getBand(i) != null; i++) {
            EqualizerBand band = settings.getBand(i);
            // Level is minLevel + progress: a band with minLevel -1500 and progress 1800 gives 300
            // mB.
            bandLevels.put((short) i, (short) (band.getMinLevel() + band.getProgress()));
        }
    }

    @Override
    protected void apply() {
        // The preset goes first, so that band levels set after it override it.
        if (preset != null) {
            applyPreset(preset);
        }
        for (Map.Entry<Short, Short> entry : bandLevels.entrySet()) {
            applyBandLevel(entry.getKey(), entry.getValue());
        }
    }
}
