/**
 * Stand-in for the camera SDK's string helper; the SDK can't be had here. Only the check the app
 * calls.
 */
package com.lib.sdk.bean;

public class StringUtils {
    /** True for null or "". */
    public static boolean isStringNULL(String s) {
        return s == null || s.isEmpty();
    }
}
