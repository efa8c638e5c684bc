/*
 * A callback with no arguments: the listener learns only that the action has finished.
 */
package com.android.audio.player.adapter;

/**
 * Told when an adapter has carried out a row's action.
 */
public interface ActionListener {

    void onAction();
}
