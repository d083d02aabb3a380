/** Stand-in for BluetoothKit's byte utilities, which are not served here. */
package com.inuker.bluetooth.library.utils;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** Upper-case hex, two characters per byte; "" for null. */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
