/** Stand-in for the AMap track service's start/end point, which is not served here: wraps a Point. */
package com.amap.api.track.query.entity;

public class TrackPoint {
    private final Point location;

    public TrackPoint(Point location) {
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }
}
