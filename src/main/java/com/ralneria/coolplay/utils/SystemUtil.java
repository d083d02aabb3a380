package com.ralneria.coolplay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class SystemUtil {

    /** The device's ANDROID_ID, stable per app signing key, user and device. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
