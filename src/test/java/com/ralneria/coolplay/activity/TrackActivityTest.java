/*
 * Tests the route screen reached from my cars, through a car's drive records, to one drive's
 * track. Each step clicks a row button and builds the next activity from the intent the previous
 * one started. The route screen's private polylines and endMarkers lists are read by reflection
 * and waited on until the route is drawn. One test also checks that a record without track data
 * has a grey button that only shows a toast. The other checks what is drawn for a running drive.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.ui.car.DriveRecordActivity;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** A drive's route, opened from its record in the car's drive records. */
@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void routeFromTrackServerWithStartAndEndMarkersAndNoTrackGreysButton() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000001");
        ActivityController<PublishRecordActivity> cars = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        // These start as null, so finally destroys only the screens that were built, newest first.
        ActivityController<DriveRecordActivity> records = null;
        ActivityController<TrackActivity> track = null;
        try {
            View car = row(cars.get().findViewById(R.id.rl_live_room_list), 0);
            car.findViewById(R.id.tv_drive_record).performClick();
            // The records screen is built from the intent the click started, so it receives
            // whatever car the row passed.
            records = Robolectric.buildActivity(DriveRecordActivity.class, shadowOf(cars.get()).getNextStartedActivity()).setup();
            RecyclerView list = records.get().findViewById(R.id.rl_live_room_list);

            View noTrack = row(list, 1).findViewById(R.id.tv_track);
            // Record 1 has no track: its button uses the grey colour, and a click only toasts and
            // starts nothing.
            assertEquals(records.get().getColor(R.color.btn_gray_bg), ((GradientDrawable) noTrack.getBackground()).getColor().getDefaultColor());
            noTrack.performClick();
            assertEquals("没有定位数据", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(records.get()).getNextStartedActivity());

            View withTrack = row(list, 0).findViewById(R.id.tv_track);
            // Record 0 has a track: its button uses the primary colour and opens the route screen.
            assertEquals(records.get().getColor(R.color.colorPrimary), ((GradientDrawable) withTrack.getBackground()).getColor().getDefaultColor());
            withTrack.performClick();
            Intent open = shadowOf(records.get()).getNextStartedActivity();
            track = Robolectric.buildActivity(TrackActivity.class, open).setup();
            List<Polyline> polylines = field(track.get(), "polylines");
            // The list is the screen's own instance, so the wait sees it filled in place once the
            // route has been loaded.
            waitFor(() -> !polylines.isEmpty());

            List<LatLng> route = polylines.get(0).getPoints();
            // The route has four points, and the start and end markers must sit on the first and
            // last, index 0 and 3.
            assertEquals(4, route.size());
            assertEquals(30.2741, route.get(0).latitude, 1e-9);
            assertEquals(120.1590, route.get(3).longitude, 1e-9);
            List<Marker> markers = field(track.get(), "endMarkers");
            assertEquals(2, markers.size());
            assertEquals(route.get(0), markers.get(0).getPosition());
            assertEquals(route.get(3), markers.get(1).getPosition());
        } finally {
            if (track != null) {
                track.pause().stop().destroy();
            }
            if (records != null) {
                records.pause().stop().destroy();
            }
            // The cars screen is built before try, so it is always destroyed and the server always
            // stopped.
            cars.pause().stop().destroy();
            server.stop();
        }
    }

    @Test
    public void runningDriveDrawsEveryPointSoFar() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000002");
        try {
            PublishRecordActivity cars = Robolectric.buildActivity(PublishRecordActivity.class).setup().get();
            row(cars.findViewById(R.id.rl_live_room_list), 0).findViewById(R.id.tv_drive_record).performClick();
            DriveRecordActivity records = Robolectric.buildActivity(DriveRecordActivity.class, shadowOf(cars).getNextStartedActivity()).setup().get();
            row(records.findViewById(R.id.rl_live_room_list), 0).findViewById(R.id.tv_track).performClick();
            TrackActivity track = Robolectric.buildActivity(TrackActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
            List<Polyline> polylines = field(track, "polylines");
            waitFor(() -> !polylines.isEmpty());
            List<LatLng> route = polylines.get(0).getPoints();
            // User 2's first record yields two points drawn so far, the second at longitude
            // 116.3990.
            assertEquals(2, route.size());
            assertEquals(116.3990, route.get(1).longitude, 1e-9);
        } finally {
            server.stop();
        }
    }

    /**
     * This does not scroll, so it works only for positions already laid out, here 0 and 1.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
