package com.android.client;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad client, which can't be had: it takes the lifecycle calls that the screens
 * make and shows no ad. getBanner gives no view.
 */
public class ClientLifecycle {

    /** The client's callback; the stand-in never calls it. */
    public static class ClientCallback {
    }

    public static void init(Activity activity, ClientCallback callback) {
    }

    public static void onCreate(Activity activity, ClientCallback callback) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused() {
    }

    public static void onActivityStarted() {
    }

    public static void onActivityStopped() {
    }

    public static View getBanner(String placement) {
        return null;
    }

    public static void showAd(String placement) {
    }
}
