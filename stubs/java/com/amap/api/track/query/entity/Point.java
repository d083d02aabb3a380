/** Stand-in for the AMap track service's track point, which is not served here: a position and the time it was recorded. */
package com.amap.api.track.query.entity;

public class Point {
    private final double lat;
    private final double lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return time;
    }
}
