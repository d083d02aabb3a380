/** Stand-in for the AMap track service's history track, which is not served here: points of a terminal over a time span. */
package com.amap.api.track.query.entity;

import java.util.ArrayList;

public class HistoryTrack {
    private final ArrayList<Point> points;
    private final TrackPoint startPoint;
    private final TrackPoint endPoint;

    public HistoryTrack(ArrayList<Point> points, TrackPoint startPoint, TrackPoint endPoint) {
        this.points = points;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public int getCount() {
        return points.size();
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
}
