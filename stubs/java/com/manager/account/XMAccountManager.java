/**
 * Stand-in for the camera SDK's account manager; the SDK's cloud account service can't be had
 * here. addDev keeps the device in an in-memory list and answers onSuccess on the main Looper (or
 * onFailed when there is no device id).
 */
package com.manager.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.manager.db.XMDevInfo;

import java.util.ArrayList;
import java.util.List;

public class XMAccountManager extends BaseAccountManager {
    /** msgId given to the listener for an add-device answer (the app does not read it). */
    private static final int MSG_ADD_DEV = 1;
    /** errorId for a device without an id. */
    private static final int ERR_NO_DEV_ID = -1;

    private static XMAccountManager instance;
    private final List<XMDevInfo> devices = new ArrayList<>();

    private XMAccountManager() {
    }

    public static synchronized XMAccountManager getInstance() {
        if (instance == null) {
            instance = new XMAccountManager();
        }
        return instance;
    }

    public void addDev(final XMDevInfo devInfo, final OnAccountManagerListener listener) {
        final boolean ok = devInfo != null && !TextUtils.isEmpty(devInfo.getDevId());
        if (ok) {
            synchronized (devices) {
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devInfo.getDevId().equals(devices.get(i).getDevId())) {
                        devices.remove(i);
                    }
                }
                devices.add(devInfo);
            }
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(MSG_ADD_DEV);
                } else {
                    listener.onFailed(MSG_ADD_DEV, ERR_NO_DEV_ID);
                }
            }
        });
    }
}
