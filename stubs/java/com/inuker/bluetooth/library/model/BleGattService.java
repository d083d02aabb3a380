/** Stand-in for BluetoothKit's GATT service model, which is not served here. */
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattService {
    private final UUID uuid;

    public BleGattService(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
