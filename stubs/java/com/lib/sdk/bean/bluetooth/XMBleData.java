/**
 * Stand-in for the camera SDK's bean for one Bluetooth LE notification from a camera; the SDK
 * can't be had here. XMBleManager only checks parseData's answer and passes the bean on, so this
 * keeps the payload and rejects an empty one; getContentData gives it as the hex text that
 * XMBleManager.parseBleWiFiConfigResult reads.
 */
package com.lib.sdk.bean.bluetooth;

public class XMBleData {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private byte[] data;

    /** Keeps a copy of value; false (and nothing kept) for null or empty. */
    public boolean parseData(byte[] value) {
        if (value == null || value.length == 0) {
            data = null;
            return false;
        }
        data = value.clone();
        return true;
    }

    /** The payload as upper-case hex, two characters a byte; null before a successful parseData. */
    public String getContentData() {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
