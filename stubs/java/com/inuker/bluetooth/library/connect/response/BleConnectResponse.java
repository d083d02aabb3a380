/** Stand-in for BluetoothKit's connect callback, which is not served here: code 0 with the discovered services, or -1 with null. */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
