/*
 * Callbacks a dial view makes when a touch starts, while it is dragged, and when it ends.
 */
package com.android.audio.player.view;

/**
 * Receives the touches on a CrollerView, each with the dial's progress (0-100).
 */
public interface CrollerListener {

    void onStartTrackingTouch(int progress);

    void onStopTrackingTouch(int progress);

    /** The dial was dragged to this progress. */
    void onProgressChanged(int progress);
}
