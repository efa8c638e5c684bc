/*
 * An empty class with no instances; only its class object is used.
 */
package com.android.audio.player.manager;

/**
 * The lock on which the shared managers are created (VisualizerManager.getInstance locks on this
 * class).
 */
public final class ManagerLock {

    private ManagerLock() {
    }
}
