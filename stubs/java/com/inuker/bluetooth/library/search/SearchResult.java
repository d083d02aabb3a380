/** Stand-in for BluetoothKit's search result, which is not served here: a found device's name, address and raw scan record. */
package com.inuker.bluetooth.library.search;

public class SearchResult {
    public final byte[] scanRecord;
    private final String name;
    private final String address;

    public SearchResult(String name, String address, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
