/*
 * Global click throttle: one static timestamp means an accepted click anywhere blocks all callers
 * for the interval.
 */
package com.velvenia.wdhwsdk.utils;

import android.os.SystemClock;

public class NoMultiClick {
    private static final long MIN_INTERVAL = 800;
    /**
     * Starting at -800 makes the first call pass, since now - (-800) is at least 800.
     */
    private static long lastClick = -MIN_INTERVAL;

    /**
     * 可以响应点击时为true，距上次点击太近时为false
     */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return false;
        }
        // Only accepted clicks move the window: clicks at 1000 and 1500 ms give true then false,
        // and a click at 1900 passes because 900 ≥ 800.
        lastClick = now;
        return true;
    }
}
