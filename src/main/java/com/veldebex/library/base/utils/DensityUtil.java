/*
 * Each value is read fresh from the context's resources, so it follows the current configuration,
 * such as the width after a rotation.
 */
package com.veldebex.library.base.utils;

import android.content.Context;

/**
 * The screen's size in pixels, its density and its dpi.
 */
public class DensityUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Density is the scale from dp to pixels: at 2.0, one dp is two pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
