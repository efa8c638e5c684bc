/*
 * A plain holder that EqualizerSettings saves and loads. No setter ties the fields together, so
 * callers keep max and progress in line with the level range.
 */
package com.android.audio.player.effect.model;

/**
 * One equalizer band as its seek bar shows it: the level range in millibels, the seek bar's max
 * (maxLevel - minLevel) and progress (level - minLevel), and the label (its center frequency).
 */
public class EqualizerBand {

    /**
     * For example, minLevel -1500 and maxLevel 1500 give max 3000, and level 0 gives progress
     * 1500; all fields start at 0.
     */
    private int minLevel;
    private int maxLevel;
    private int max;
    private int progress;
    /**
     * Besides being shown, the label is the key by which EqualizerSettings.saveBand matches bands.
     */
    private String label;

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
