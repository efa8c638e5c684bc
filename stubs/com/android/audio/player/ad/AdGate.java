package com.android.audio.player.ad;

/**
 * Stand-in for the ad client's gate: the ad client can't be had, so no ad is ever allowed.
 */
public class AdGate {

    public static boolean isAllowed() {
        return false;
    }
}
