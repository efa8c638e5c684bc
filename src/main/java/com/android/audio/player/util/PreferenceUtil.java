/*
 * Each call looks up the private "music_player" file afresh from the given Context, so the
 * singleton holds no state and any context of the app works. put chooses the typed setter from the
 * value's runtime class and saves with apply, which writes to disk later but makes the value
 * visible at once to later reads in this process.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    public static PreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("music_player", Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defaultValue) {
        // SharedPreferences throws ClassCastException when a key holds another type, so a key put
        // as a Long or a String must not be read here.
        return preferences(context).getInt(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /** Saves an Integer, Long, Float or Boolean as itself and anything else as its string. */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Everything else is stored as text: a Double 1.5 becomes "1.5", and null becomes
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
