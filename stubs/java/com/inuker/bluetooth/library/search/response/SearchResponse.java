/** Stand-in for BluetoothKit's search callback, which is not served here. */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    /** The scan ran its full length. */
    void onSearchStopped();

    /** The scan was stopped early or could not run. */
    void onSearchCanceled();
}
