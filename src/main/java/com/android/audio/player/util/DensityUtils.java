/*
 * Multiplies dip by the display density, without rounding, and reports the screen width in pixels.
 */
package com.android.audio.player.util;

import android.content.Context;

public class DensityUtils {

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
