/** Stand-in for BluetoothKit's MTU callback, which is not served here: code 0 or -1, and the MTU in use. */
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer data);
}
