/*
 * Wraps one PowerManager wake lock per instance, named by the tag. Callers pair acquire with
 * release.
 */
package com.veldebex.library.base.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while held.
 */
public class WakeLockUtils {
    private final PowerManager.WakeLock mWakeLock;

    public WakeLockUtils(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE lets the screen stay lit briefly after release instead of going dark at
        // once.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
    }

    public void acquire() {
        // Wake locks count acquisitions by default. The isHeld check keeps a second acquire from
        // needing a second release.
        if (!mWakeLock.isHeld()) mWakeLock.acquire();
    }

    public void release() {
        if (mWakeLock.isHeld()) mWakeLock.release();
    }
}
