/** Stand-in for the AMap track service's history-track answer, which is not served here. */
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.HistoryTrack;

public class HistoryTrackResponse {
    private final String errorMsg;
    private final HistoryTrack historyTrack;

    /** errorMsg null means success. */
    public HistoryTrackResponse(String errorMsg, HistoryTrack historyTrack) {
        this.errorMsg = errorMsg;
        this.historyTrack = historyTrack;
    }

    public boolean isSuccess() {
        return errorMsg == null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public HistoryTrack getHistoryTrack() {
        return historyTrack;
    }
}
