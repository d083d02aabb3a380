/**
 * Stand-in for the AMap track service client, which is not served here. The track server's part is
 * played by the replacement server (Constant.BASE_URL, GET track/terminal/points?tid=), which holds
 * the positions of the drives it knows; points a caller adds with addPoint are kept in memory, keyed
 * by terminal and track. queryTerminalTrack asks the replacement server off the main thread and
 * answers from both on the main thread, with distances computed between consecutive points.
 */
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.ralneria.coolplay.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike the AMap SDK, whose queries go to AMap's track service, this stub answers from the
 * replacement server plus points added in memory. It does the time filtering, sorting, distance
 * sums and paging itself, and the denoise, map-matching and other corrections are never applied.
 */
public class AMapTrackClient {
    /** terminal id -> track id -> points. */
    private static final Map<Long, Map<Long, List<Point>>> STORE = new TreeMap<>();

    /**
     * The context is ignored here, unlike the SDK client, which needs it to reach the service.
     */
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
        new Thread(() -> {
            QueryTrackResponse response;
            try {
                response = query(request, served(request.terminalId, request.endTime));
            } catch (IOException e) {
                response = new QueryTrackResponse(e.toString(), null);
            }
            final QueryTrackResponse answer = response;
            new Handler(Looper.getMainLooper()).post(() -> listener.onQueryTrackCallback(answer));
        }).start();
    }

    /** The terminal's points the replacement server holds up to the end time asked, by track id. */
    private static Map<Long, List<Point>> served(long terminalId, long endTime) throws IOException {
        Request request = new Request.Builder().url(Constant.BASE_URL + "track/terminal/points?tid=" + terminalId + "&endtime=" + endTime).build();
        Map<Long, List<Point>> tracks = new TreeMap<>();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject answer = JSONObject.parseObject(response.body().string());
            if (answer.getIntValue("code") != 200) {
                throw new IOException(answer.getString("msg"));
            }
            JSONArray served = answer.getJSONArray("data");
            for (int i = 0; i < served.size(); i++) {
                JSONArray points = served.getJSONObject(i).getJSONArray("points");
                List<Point> track = new ArrayList<>();
                for (int j = 0; j < points.size(); j++) {
                    JSONObject point = points.getJSONObject(j);
                    track.add(new Point(point.getDoubleValue("lat"), point.getDoubleValue("lng"), point.getLongValue("time")));
                }
                tracks.put(served.getJSONObject(i).getLongValue("trid"), track);
            }
        }
        return tracks;
    }

    private static synchronized QueryTrackResponse query(QueryTrackRequest request, Map<Long, List<Point>> tracks) {
        if (STORE.containsKey(request.terminalId)) {
            for (Map.Entry<Long, List<Point>> added : STORE.get(request.terminalId).entrySet()) {
                List<Point> track = tracks.get(added.getKey());
                if (track == null) {
                    track = new ArrayList<>();
                    tracks.put(added.getKey(), track);
                }
                track.addAll(added.getValue());
            }
        }
        if (tracks.isEmpty()) {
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
