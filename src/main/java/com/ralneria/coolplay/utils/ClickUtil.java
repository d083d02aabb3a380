package com.ralneria.coolplay.utils;

import android.os.SystemClock;

public class ClickUtil {

    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;

    /** True for a click that comes too soon after the one before. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClickTime && now - lastClickTime < MIN_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
