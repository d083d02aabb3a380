/** Stand-in for BluetoothKit's advertisement item, which is not served here: the data bytes of one AD structure (without length and type). */
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    public final byte[] bytes;

    public BeaconItem(byte[] bytes) {
        this.bytes = bytes;
    }
}
