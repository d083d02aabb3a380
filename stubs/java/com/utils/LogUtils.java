/**
 * Stand-in for the camera SDK's logging helper; the SDK can't be had here. Writes to android.util.Log.
 */
package com.utils;

import android.util.Log;

public class LogUtils {
    public static void debugInfo(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
