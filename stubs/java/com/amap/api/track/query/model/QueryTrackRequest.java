/**
 * Stand-in for the AMap track service's track query, which is not served here. The in-memory client
 * uses the terminal and track ids, the time span, ispoints and paging; denoise, mapmatch, threshold, drivingMode, recoup
 * and gap ask the server (serviceId names the server's service) for corrections it cannot make here, so they are accepted and dropped.
 */
package com.amap.api.track.query.model;

public class QueryTrackRequest {
    public final long terminalId;
    /** 0 means every track of the terminal. */
    public final long trackId;
    public final long startTime;
    public final long endTime;
    /** 1 to return the points, 0 for start, end and distance only. */
    public final int ispoints;
    /** 1-based page of points. */
    public final int page;
    public final int pageSize;

    public QueryTrackRequest(long serviceId, long terminalId, long trackId, long startTime, long endTime,
                             int denoise, int mapmatch, int threshold, int drivingMode, int recoup, int gap,
                             int ispoints, int page, int pageSize) {
        this.terminalId = terminalId;
        this.trackId = trackId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ispoints = ispoints;
        this.page = page;
        this.pageSize = pageSize;
    }
}
