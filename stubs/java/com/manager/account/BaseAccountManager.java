/**
 * Stand-in for the camera SDK's account-manager base class; the SDK's cloud account service can't
 * be had here. Only the listener interface the app implements.
 */
package com.manager.account;

import android.os.Message;

import com.lib.MsgContent;

public abstract class BaseAccountManager {

    public interface OnAccountManagerListener {
        void onSuccess(int msgId);

        void onFailed(int msgId, int errorId);

        void onFunSDKResult(Message msg, MsgContent msgContent);
    }
}
