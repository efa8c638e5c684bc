/*
 * Base of the singleton effect controllers: start() reads the saved state, builds the effect on
 * the player's current session and registers for session changes, and from then on each
 * onAudioSessionChanged releases the old effect and builds a new one. Subclasses keep their values
 * in their own fields: load fills them from EqualizerSettings, apply copies them onto each new
 * effect, and their setters store a value and push it through change(). On a device or session
 * without the effect, effect stays null and changes are only remembered.
 */
package com.android.audio.player.effect;

import android.content.Context;
import android.media.audiofx.AudioEffect;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.PreferenceUtil;
import com.ralvirix.music.player.application.App;

/**
 * One audio effect on the player's current audio session. Every new session (a new song) gets a
 * new effect with the same settings: they start as the saved ones (EqualizerSettings and the
 * "_equalizer_" switch, off by default) and follow each change made through the controller.
 */
abstract class EffectController<E extends AudioEffect> implements MusicObserver<Music> {

    /**
     * null while the current session has no effect.
     */
    protected E effect;
    /**
     * Remembered across sessions, so each new effect gets the last on/off choice.
     */
    private boolean enabled;

    /** Loads the saved settings, attaches to the current session and follows the next ones. */
    protected void start() {
        Context context = App.getInstance();
        enabled = PreferenceUtil.getInstance().getBoolean(context, "_equalizer_", false);
        EqualizerSettings settings = new EqualizerSettings();
        try {
            settings.load(context);
            // Loading comes before attach, so the first effect already gets the saved values
            // through apply().
            load(settings);
        } catch (EqualizerException e) {
            // nothing saved yet: the effect keeps its own defaults
        }
        // Attaches to the session that exists now; the registration catches every later one.
        attach(PlayerManager.getInstance().getAudioSessionId());
        PlayerListenerRegistry.getInstance().register(this);
    }

    @Override
    public void onAudioSessionChanged(int audioSessionId) {
        attach(audioSessionId);
    }

    private void attach(int audioSessionId) {
        if (effect != null) {
            // The old effect is released before a new one is built, so each song change doesn't
            // leave an effect behind on the old session.
            effect.release();
            effect = null;
        }
        try {
            // If the constructor throws, effect stays null and changes are only stored until the
            // next session.
            effect = create(audioSessionId);
        } catch (RuntimeException e) {
            // the device has no such effect for this session
            e.printStackTrace();
            return;
        }
        // The values go on first, and the on/off flag after them.
        apply();
        setEnabled(enabled);
    }

    public void setEnabled(final boolean enabled) {
        // The flag is stored before change runs, so a later session picks it up even when there is
        // no effect now.
        this.enabled = enabled;
        change(new Runnable() {
            @Override
            public void run() {
                effect.setEnabled(enabled);
            }
        });
    }

    /** Runs a change on the effect when there is one; a change that the effect refuses is lost. */
    protected void change(Runnable change) {
        if (effect == null) {
            return;
        }
        try {
            change.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Makes the effect on that audio session. */
    protected abstract E create(int audioSessionId);

    /** Takes this effect's values from the saved settings. */
    protected abstract void load(EqualizerSettings settings);

    /** Puts the values set so far on a new effect. */
    protected abstract void apply();
}
