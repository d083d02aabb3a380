package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions and reports the outcome to one listener at a time. The screen
 * passes its onRequestPermissionsResult on to this class.
 */
public class PermissionsUtils {

    private static final int REQUEST_CODE = 1001;
    private static PermissionsUtils instance;
    private IPermissionsResult result;

    public PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /** Reports onGranted at once when every permission is held, else asks for the missing ones. */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        this.result = result;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length > 0 && denied.isEmpty()) {
            result.onGranted();
        } else {
            result.onDenied(denied);
        }
    }

    /** Forgets the listener, so a finished screen is not called back. */
    public void clear() {
        result = null;
    }

    public interface IPermissionsResult {
        void onGranted();

        void onDenied(List<String> permissions);
    }
}
