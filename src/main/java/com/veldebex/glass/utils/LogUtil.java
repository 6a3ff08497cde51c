/*
 * Writes debug messages to the Android log under one shared tag.
 */
package com.veldebex.glass.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Glass";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
