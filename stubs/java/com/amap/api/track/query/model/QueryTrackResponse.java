/** Stand-in for the AMap track service's track-query answer, which is not served here. */
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.Track;

import java.util.List;

public class QueryTrackResponse {
    private final String errorMsg;
    private final List<Track> tracks;

    /** errorMsg null means success. */
    public QueryTrackResponse(String errorMsg, List<Track> tracks) {
        this.errorMsg = errorMsg;
        this.tracks = tracks;
    }

    public boolean isSuccess() {
        return errorMsg == null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
