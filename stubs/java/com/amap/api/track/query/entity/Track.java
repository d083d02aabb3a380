/** Stand-in for the AMap track service's track, which is not served here: the queried points in time order, start, end and length. */
package com.amap.api.track.query.entity;

import java.util.ArrayList;

public class Track {
    private final ArrayList<Point> points;
    private final TrackPoint startPoint;
    private final TrackPoint endPoint;
    private final double distance;

    public Track(ArrayList<Point> points, TrackPoint startPoint, TrackPoint endPoint, double distance) {
        this.points = points;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.distance = distance;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public TrackPoint getStartPoint() {
        return startPoint;
    }

    public TrackPoint getEndPoint() {
        return endPoint;
    }

    /** Metres along the queried points, summed between consecutive ones. */
    public double getDistance() {
        return distance;
    }
}
