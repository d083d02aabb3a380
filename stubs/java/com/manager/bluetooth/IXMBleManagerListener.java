/**
 * Stand-in for the camera SDK's Bluetooth-manager listener; the SDK can't be had here. A class
 * with do-nothing callbacks, so callers override only what they need (XMBleManager creates it with
 * new and calls super).
 */
package com.manager.bluetooth;

import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.sdk.bean.bluetooth.XMBleInfo;

public class IXMBleManagerListener {
    public void onBleScanResult(XMBleInfo xmBleInfo) {
    }

    public void onConnectBleResult(String mac, int code) {
    }

    public void onWriteBleResult(String mac, int code) {
    }

    public void onConnectWiFiResult(String mac, int code) {
    }

    public void onResponse(String mac, XMBleData xmBleData, int code) {
    }
}
