/** Stand-in for BluetoothKit's notify callback, which is not served here: the subscription result (0 or -1), then each notified value. */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
