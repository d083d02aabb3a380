/*
 * Checks the screen that lists one car's drives, opened from the first row of my cars for a
 * logged-in owner. It shows a first page of 10 rows with name, profit and state, and appends an
 * eleventh on load-more. It reloads page 1 when a publish-success event is posted on the default
 * EventBus. When a refresh fails because the server is down, it ends the spinner and keeps its
 * rows. Both screens and, if still running, the server are torn down in finally whatever the
 * outcome.
 */
package com.ralneria.coolplay.activity.ui.car;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.ui.car.adapter.DriverRecordAdapter;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.stub.StubServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A car's drive records, opened from the car's row in my cars. */
@RunWith(RobolectricTestRunner.class)
public class DriveRecordActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // Clears preferences before each test; the server is started inside the test so it can be
        // stopped part-way.
        TestSupport.freshPreferences();
    }

    @Test
    public void pagedRecordsReloadAfterChangeAndFailedLoadStopsSpinner() throws Exception {
        // Local, so the test can stop it early and set it to null to tell finally it is gone.
        StubServer server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000001");
        // My cars for the logged-in owner; the records screen opens from its first row.
        ActivityController<PublishRecordActivity> cars = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        // Null until built, so finally knows whether there is a records screen to tear down.
        ActivityController<DriveRecordActivity> records = null;
        try {
            RecyclerView carList = cars.get().findViewById(R.id.rl_live_room_list);
            waitFor(() -> carList.findViewHolderForAdapterPosition(0) != null);
            carList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_drive_record).performClick();
            Intent open = shadowOf(cars.get()).getNextStartedActivity();
            records = Robolectric.buildActivity(DriveRecordActivity.class, open).setup();

            RecyclerView list = records.get().findViewById(R.id.rl_live_room_list);
            DriverRecordAdapter adapter = (DriverRecordAdapter) list.getAdapter();
            SmartRefreshLayout refreshLayout = records.get().findViewById(R.id.refresh_layout);
            // Row 0 being bound means the first page has arrived.
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            assertEquals(10, adapter.getItemCount());
            assertEquals("玩家小李", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name)).getText().toString());
            assertEquals("收益：2金币", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_total_profit)).getText().toString());
            assertEquals("状态：已结束", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString());

            // autoLoadMore returns true when it starts a load; the wait then needs both the
            // eleventh row and the spinner back at None.
            assertTrue(refreshLayout.autoLoadMore());
            waitFor(() -> adapter.getItemCount() == 11 && refreshLayout.getState() == RefreshState.None);
            // The appended row, at index 10, is R11.
            assertEquals("R11", adapter.getItem(10).getId());

            // The posted event makes the screen reload from page 1, back to 10 rows with R1 first.
            EventBus.getDefault().post(new TopicPublishSuccessEvent());
            waitFor(() -> adapter.getItemCount() == 10);
            assertEquals("R1", adapter.getItem(0).getId());

            // With the server gone the refresh has to fail; nulling server keeps finally from
            // stopping it twice.
            server.stop();
            server = null;
            assertTrue(refreshLayout.autoRefresh());
            // Waits first for the refresh to start, so the next wait can't pass on the state from
            // before it began.
            waitFor(() -> refreshLayout.getState() != RefreshState.None);
            waitFor(() -> refreshLayout.getState() == RefreshState.None);
            // The failed load leaves the 10 rows in place.
            assertEquals(10, adapter.getItemCount());
        } finally {
            // Runs even when an assertion fails; the records screen exists only if it was built.
            if (records != null) {
                records.pause().stop().destroy();
            }
            cars.pause().stop().destroy();
            if (server != null) {
                server.stop();
            }
        }
    }
}
