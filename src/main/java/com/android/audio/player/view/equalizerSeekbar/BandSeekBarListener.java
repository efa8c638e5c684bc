/*
 * Callbacks from an equalizer band bar; unlike CrollerListener, the start of a touch carries no
 * progress while its end does.
 */
package com.android.audio.player.view.equalizerSeekbar;

/**
 * Receives the changes of a CustomEqualizerSeekBar: drags report through onProgressChanged,
 * a progress set by code through onValueSelected.
 */
public interface BandSeekBarListener {

    /** The progress was set by code, not by a drag. */
    void onValueSelected(int progress);

    void onStartTrackingTouch();

    /** The bar was dragged to this progress. */
    void onProgressChanged(int progress);

    void onStopTrackingTouch(int progress);
}
