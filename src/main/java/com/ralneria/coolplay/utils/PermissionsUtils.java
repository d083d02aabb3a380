// PLACEHOLDER: owned by account
package com.ralneria.coolplay.utils;

import android.app.Activity;

import java.util.List;

public class PermissionsUtils {
    private static PermissionsUtils instance;

    public PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void clear() {
    }

    public interface IPermissionsResult {
        void onGranted();

        void onDenied(List<String> deniedPermissions);
    }
}
