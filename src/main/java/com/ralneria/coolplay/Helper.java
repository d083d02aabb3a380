package com.ralneria.coolplay;

import com.ralneria.coolplay.utils.Utils;

/**
 * The logged-in session and what the app asks of the device.
 */
public class Helper {

    private static Helper instance;

    public static synchronized Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        return Utils.isNetworkConnected(MyApplication.applicationContext);
    }
}
