/*
 * Moves the equalizer screen's values to and from one JSON string kept under
 * "_equalizer_settings_" through PreferenceUtil. The JSON holds bassBoost, virtualizer, an
 * optional preset and a bands array of objects with minLevel, maxLevel, max, progress and an
 * optional label. save writes every field. load reads them back, and throws EqualizerException
 * when the string is missing or a required field can't be read. saveBand builds the band list by
 * label, and getBand reads it by position.
 */
package com.android.audio.player.effect.model;

import android.content.Context;

import com.android.audio.player.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer screen's settings: bass boost and virtualizer as dial progress (0-100), the chosen
 * preset (its lower-case name) and the bands in the system's order. Saved as JSON in the app's
 * preferences.
 */
public class EqualizerSettings {

    private static final String KEY = "_equalizer_settings_";

    private int bassBoost;
    private int virtualizer;
    private String preset;
    /**
     * A band's position here is its band number; EqualizerController.load uses the index as the
     * band.
     */
    private final List<EqualizerBand> bands = new ArrayList<>();

    /** Reads the saved settings; throws when nothing is saved yet or it can't be read. */
    public void load(Context context) throws EqualizerException {
        String json = PreferenceUtil.getInstance().getString(context, KEY, null);
        if (json == null) {
            // EffectController.start catches this and leaves the effects at their defaults.
            throw new EqualizerException("No equalizer settings saved yet");
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("bands");
            // Bands are parsed into a separate list and replace the held ones only after bassBoost
            // and virtualizer are also read, so a bad bands array leaves the old bands in place.
            List<EqualizerBand> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EqualizerBand band = new EqualizerBand();
                band.setMinLevel(item.getInt("minLevel"));
                band.setMaxLevel(item.getInt("maxLevel"));
                band.setMax(item.getInt("max"));
                band.setProgress(item.getInt("progress"));
                // An absent label reads as null.
                band.setLabel(item.optString("label", null));
                loaded.add(band);
            }
            bassBoost = object.getInt("bassBoost");
            virtualizer = object.getInt("virtualizer");
            // An absent preset reads as null.
            preset = object.optString("preset", null);
            bands.clear();
            bands.addAll(loaded);
        } catch (JSONException e) {
            // Any missing key or wrong type in the JSON ends up here.
            throw new EqualizerException("Equalizer settings unreadable: " + e.getMessage());
        }
    }

    public void save(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (EqualizerBand band : bands) {
                JSONObject item = new JSONObject();
                item.put("minLevel", band.getMinLevel());
                item.put("maxLevel", band.getMaxLevel());
                item.put("max", band.getMax());
                item.put("progress", band.getProgress());
                // org.json drops a key put with a null value, so a null label or preset is left
                // out of the JSON, and load's optString gives null back.
                item.put("label", band.getLabel());
                array.put(item);
            }
            JSONObject object = new JSONObject();
            object.put("bassBoost", bassBoost);
            object.put("virtualizer", virtualizer);
            object.put("preset", preset);
            object.put("bands", array);
            // The whole object is stored as one string, replacing the previous one.
            PreferenceUtil.getInstance().put(context, KEY, object.toString());
        } catch (JSONException e) {
            // A failure here is only logged, and nothing is stored.
            e.printStackTrace();
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    /** The band at that position in the system's order, or null when there is none. */
    public EqualizerBand getBand(int index) {
        // Negative or too large indexes give null, which is what ends EqualizerController's load
        // loop.
        return index >= 0 && index < bands.size() ? bands.get(index) : null;
    }

    /**
     * Keeps the band. Bands come in the system's order and each has its own center frequency, so
     * a band with a label already held replaces that one and any other is added after the rest.
     */
    public void saveBand(EqualizerBand band) {
        for (int i = 0; i < bands.size(); i++) {
            String label = bands.get(i).getLabel();
            // Two null labels count as equal.
            if (label == null ? band.getLabel() == null : label.equals(band.getLabel())) {
                // For example, with labels "60Hz" and "230Hz" held, a band labelled "230Hz"
                // replaces index 1, while "910Hz" is added as index 2.
                bands.set(i, band);
                return;
            }
        }
        bands.add(band);
    }
}
