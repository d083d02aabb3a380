/** Stand-in for BluetoothKit's advertisement parser, which is not served here: splits a scan record into its AD structures, keyed by AD type. */
package com.inuker.bluetooth.library.beacon;

import java.util.Arrays;
import java.util.HashMap;

public class Beacon {
    public HashMap<Integer, BeaconItem> mItems = new HashMap<>();

    /** Each structure is [length][type][length - 1 data bytes]; parsing stops at a zero length or the end. */
    public Beacon(byte[] scanRecord) {
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            mItems.put(type, new BeaconItem(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += 1 + length;
        }
    }
}
