/** Stand-in for the AMap track service's query listener, which is not served here: only the two answers the app handles. */
package com.amap.api.track.query.model;

public interface OnTrackListener {
    void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse);

    void onQueryTrackCallback(QueryTrackResponse queryTrackResponse);
}
