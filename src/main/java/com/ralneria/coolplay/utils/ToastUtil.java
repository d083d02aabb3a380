/*
 * Shows short toasts through the application context, so callers need no activity; text and string
 * resource ids both work.
 */
package com.ralneria.coolplay.utils;

import android.widget.Toast;

import com.ralneria.coolplay.MyApplication;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(MyApplication.applicationContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(MyApplication.applicationContext, resId, Toast.LENGTH_SHORT).show();
    }
}
