/** Stand-in for BluetoothKit's write callback, which is not served here: code 0 or -1. */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
