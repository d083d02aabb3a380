/** Stand-in for BluetoothKit's search request, which is not served here: one BLE scan of a given length. */
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    /** Scan length in milliseconds. */
    public final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public static class Builder {
        private int duration = 10000;

        public Builder searchBluetoothLeDevice(int duration) {
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
