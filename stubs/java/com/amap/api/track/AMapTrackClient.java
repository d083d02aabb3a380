/**
 * Stand-in for the AMap track service client, which is not served here. There is no server: points
 * are kept in memory, keyed by terminal and track, and a caller (a test) adds them with addPoint.
 * queryTerminalTrack answers from that store on the main thread, with distances computed between
 * consecutive points.
 */
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AMapTrackClient {
    /** terminal id -> track id -> points. */
    private static final Map<Long, Map<Long, List<Point>>> STORE = new TreeMap<>();

    public AMapTrackClient(Context context) {
    }

    public static synchronized void addPoint(long terminalId, long trackId, Point point) {
        Map<Long, List<Point>> tracks = STORE.get(terminalId);
        if (tracks == null) {
            tracks = new TreeMap<>();
            STORE.put(terminalId, tracks);
        }
        List<Point> points = tracks.get(trackId);
        if (points == null) {
            points = new ArrayList<>();
            tracks.put(trackId, points);
        }
        points.add(point);
    }

    public void queryTerminalTrack(QueryTrackRequest request, final OnTrackListener listener) {
        final QueryTrackResponse response = query(request);
        new Handler(Looper.getMainLooper()).post(() -> listener.onQueryTrackCallback(response));
    }

    private static synchronized QueryTrackResponse query(QueryTrackRequest request) {
        Map<Long, List<Point>> tracks = STORE.get(request.terminalId);
        if (tracks == null) {
            return new QueryTrackResponse("terminal " + request.terminalId + " not found", null);
        }
        List<Track> result = new ArrayList<>();
        for (Map.Entry<Long, List<Point>> entry : tracks.entrySet()) {
            if (request.trackId != 0 && request.trackId != entry.getKey()) {
                continue;
            }
            ArrayList<Point> span = new ArrayList<>();
            for (Point p : entry.getValue()) {
                if (p.getTime() >= request.startTime && p.getTime() <= request.endTime) {
                    span.add(p);
                }
            }
            if (span.isEmpty()) {
                continue;
            }
            span.sort(Comparator.comparingLong(Point::getTime));
            double distance = 0;
            float[] metres = new float[1];
            for (int i = 1; i < span.size(); i++) {
                Location.distanceBetween(span.get(i - 1).getLat(), span.get(i - 1).getLng(),
                        span.get(i).getLat(), span.get(i).getLng(), metres);
                distance += metres[0];
            }
            ArrayList<Point> page = new ArrayList<>();
            if (request.ispoints == 1) {
                int from = Math.max(0, (request.page - 1) * request.pageSize);
                for (int i = from; i < span.size() && i < from + request.pageSize; i++) {
                    page.add(span.get(i));
                }
            }
            result.add(new Track(page, new TrackPoint(span.get(0)),
                    new TrackPoint(span.get(span.size() - 1)), distance));
        }
        return new QueryTrackResponse(null, result);
    }
}
