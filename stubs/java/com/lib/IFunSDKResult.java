/**
 * Stand-in for the camera SDK's result-callback interface; the SDK's native side, which normally
 * delivers these results, can't be had here, so the FunSDK stand-in calls it on the main Looper.
 */
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent msgContent);
}
