/*
 * Shows one terminal's recorded track from the last twelve hours on a map. onCreate records
 * privacy consent for the map and search SDKs, binds the TextureMapView to the activity lifecycle,
 * and queries the track service for the terminalId and trackId extras with the service id held in
 * the field. The listener callback either reports an empty or failed query in a toast or hands the
 * points to drawTrackOnMap. That method draws a blue polyline, marks start and end, and animates
 * the camera to fit the points.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.map.SimpleOnTrackListener;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrackActivity extends BaseActivity {
    private static final String TAG = "TrackActivity";
    private AMapLocationClient mlocationClient;
    private double longitude;
    private double latitude;
    private AMap aMap;
    private MyTitleBar titleBar;
    private TextView tv_address;
    private GeocodeSearch geocodeSearch;
    /**
     * 地图控件
     */
    private TextureMapView mMapView = null;
    private AMapLocation lastLocation;
    /**
     * 标记
     */
    private Marker screenMarker;
    private LatLng latLng;
    /**
     * 地址简述
     */
    private String simpleAddress;

    /**
     * Each drawn polyline and start or end marker is appended here; nothing in this class removes
     * them.
     */
    private List<Polyline> polylines=new LinkedList<>();
    private List<Marker> endMarkers=new LinkedList<>();
    // 轨迹服务 id
    private Integer serviceId=0;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent is recorded before setContentView inflates the map view and before any search or
        // track client exists.
        MapsInitializer.updatePrivacyShow(context,true,true);
        MapsInitializer.updatePrivacyAgree(context,true);
        setContentView(R.layout.trace_activity);
        ServiceSettings.updatePrivacyShow(context,true,true);
        ServiceSettings.updatePrivacyAgree(context,true);
        mMapView = findViewById(R.id.track_map);
        tv_address=findViewById(R.id.tv_address);
        // The map view gets the activity's onCreate with the saved state before getMap is called
        // or anything is drawn.
        mMapView.onCreate(savedInstanceState);
        initTitleBar();
        Intent intent = getIntent();
        // Missing extras fall back to 0 for both ids.
        Integer terminalId=intent.getIntExtra("terminalId",0);
        Integer trackId=intent.getIntExtra("trackId",0);
        // 获取地图对象
        aMap = mMapView.getMap();

        //地图加载监听
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {

            }
        });
        //获取轨迹
        getTrack(serviceId,terminalId,trackId);
    }

    void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onPause() {
        // The map view is paused before super.onPause and, below, resumed before super.onResume,
        // so its rendering follows the activity's visibility.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The location client is released only if one was created, and the map view is destroyed
        // before super.onDestroy.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * The window ends now and starts 12*60*60*1000 = 43,200,000 ms earlier; the trailing numeric
     * arguments go to the SDK as written. A new AMapTrackClient runs the query asynchronously and
     * answers through the listener below.
     */
    private void getTrack(Integer serviceId,Integer tid,Integer trid){
        //构造轨迹查询请求
        QueryTrackRequest queryTrackRequest = new QueryTrackRequest(
                //服务id
                serviceId,
                //终端id
                tid,
                //轨迹id
                trid,
                //开始时间（12小时前）
                System.currentTimeMillis()-(12*60*60*1000),
                //结束时间
                System.currentTimeMillis(),
                0,
                0,
                0,
                0,
                0,
                5000,
                1,
                1,
                100

        );
        AMapTrackClient aMapTrackClient = new AMapTrackClient(context);
        aMapTrackClient.queryTerminalTrack(queryTrackRequest, new SimpleOnTrackListener(){
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

                // A history response draws only when it holds at least one point; a null or empty
                // track and a failed query each end in a toast with nothing drawn.
                if(historyTrackResponse.isSuccess()) {
                    HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                    if (historyTrack != null && historyTrack.getCount() != 0) {
                        ArrayList<Point> points = historyTrack.getPoints();
                        drawTrackOnMap(points, historyTrack.getStartPoint(), historyTrack.getEndPoint());
                    }else{
                        Toast.makeText(context,"未获取到轨迹点",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,"查询历史轨迹点失败，"+historyTrackResponse.getErrorMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
                // A terminal query can return several tracks; only the first is drawn, with its
                // own start and end points, and an empty or failed result ends in a toast.
                if(queryTrackResponse.isSuccess()) {
                    List<Track> tracks = queryTrackResponse.getTracks();
                    if(tracks!=null&&tracks.size()!=0){
                        Track historyTrack=tracks.get(0);
                        drawTrackOnMap(historyTrack.getPoints(), historyTrack.getStartPoint(), historyTrack.getEndPoint());
                    }else{
                        Toast.makeText(context,"未获取到轨迹点",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,"查询历史轨迹点失败，"+queryTrackResponse.getErrorMsg(),Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Called once per successful callback; a second call adds another polyline and markers beside
     * the first rather than replacing them.
     */
    private void drawTrackOnMap(List<Point> pointList, TrackPoint startPoint, TrackPoint endPoint) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        // 存入轨迹的颜色
        polylineOptions.color(Color.BLUE).width(20);
        // Each marker is added only when its point and location exist, as a default pin tinted
        // green for start and blue for end; both go into endMarkers.
        if (startPoint != null&& startPoint.getLocation()!=null) {
            LatLng startLoc = new LatLng(startPoint.getLocation().getLat(), startPoint.getLocation().getLng());
            MarkerOptions markerOptions = new MarkerOptions().position(startLoc)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            endMarkers.add(mMapView.getMap().addMarker(markerOptions));
        }
        if (endPoint != null&&endPoint.getLocation()!=null) {
            LatLng endLoc = new LatLng(endPoint.getLocation().getLat(), endPoint.getLocation().getLng());
            MarkerOptions markerOptions = new MarkerOptions().position(endLoc)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            endMarkers.add(mMapView.getMap().addMarker(markerOptions));
        }
        // Each point extends both the polyline and the bounds; the markers are not added to the
        // bounds, so the camera fit rests on the track points alone.
        for (Point point : pointList) {
            LatLng gpsPointLatLng = new LatLng(point.getLat(), point.getLng());
            polylineOptions.add(gpsPointLatLng);
            builder.include(gpsPointLatLng);
        }
        Polyline polyline = mMapView.getMap().addPolyline(polylineOptions);
        polylines.add(polyline);
        // The camera animates to the bounds of all points with 30 px padding; for a single point
        // the bounds collapse to that point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 30);
        mMapView.getMap().animateCamera(cameraUpdate);
    }
}
