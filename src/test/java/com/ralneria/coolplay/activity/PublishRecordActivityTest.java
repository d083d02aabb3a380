/*
 * Drives the my-cars screen against a stub server for one logged-in user. Setup opens the activity
 * and waits for its first page of ten rows. Each test then clicks rows, dialogs and the title bar
 * and checks toasts, the clipboard and the adapter. The list's adapter is the state every check
 * reads. row() scrolls a position into view before any child view is touched, and loadMore() waits
 * for the refresh layout to go idle before asking for another page. myCarIds() asks the server
 * directly, so assertions on it check what the server keeps rather than what the screen shows.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.ui.car.adapter.MyCarListAdapter;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.easeui.widget.MyTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** "Me" → my cars: the paged list, share, unbind, remove, and adding a shared device by id. */
@RunWith(RobolectricTestRunner.class)
public class PublishRecordActivityTest {

    /**
     * Server, controller, list and adapter are built afresh before each test, and the activity and
     * server are taken down after it.
     */
    private StubServer server;
    private ActivityController<PublishRecordActivity> controller;
    private RecyclerView list;
    private MyCarListAdapter adapter;

    @Before
    public void openMyCars() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000001");
        // setup() moves the activity through create, start, resume and visible in one call, so its
        // views can be looked up straight away.
        controller = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        list = controller.get().findViewById(R.id.rl_live_room_list);
        // The cast ties these tests to MyCarListAdapter, whose getItem and getData the assertions
        // read.
        adapter = (MyCarListAdapter) list.getAdapter();
        // Rows arrive asynchronously, so no test may read the adapter until the first page of ten
        // has been bound.
        waitFor(() -> adapter.getItemCount() == 10);
    }

    @After
    public void close() {
        // The activity's lifecycle is ended before the stub server is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void pagedListSharesUnbindsOwnCarAndRemovesSharedOne() throws Exception {
        // Row 0 is checked both as a data item and through its bound views, so a binding error in
        // profit or drive time would fail here.
        assertEquals("红色越野车", adapter.getItem(0).getTitle());
        assertEquals("22", ((TextView) row(0).findViewById(R.id.tv_total_profit)).getText().toString());
        assertEquals("110", ((TextView) row(0).findViewById(R.id.tv_total_drive_time)).getText().toString());
        // A second page takes the list from 10 to 12 rows, so position 11 is the last one.
        loadMore(12);
        assertEquals("CAR2001", adapter.getItem(11).getId());
        // CAR2001 is a shared car: its unbind button reads 删除 instead of 解绑, and its share button
        // is hidden.
        assertEquals("删除", ((TextView) row(11).findViewById(R.id.tv_unbind)).getText().toString());
        assertEquals(View.GONE, row(11).findViewById(R.id.tv_share).getVisibility());

        // Sharing copies the car id to the clipboard and shows a dialog. It is dismissed here so
        // that the next getLatestDialog() returns the unbind confirmation.
        row(0).findViewById(R.id.tv_share).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CAR1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Removing the shared car goes through a confirm dialog. After the toast the test waits
        // for 10 rows, one page, not the 11 a local removal from 12 would leave.
        row(11).findViewById(R.id.tv_unbind).performClick();
        confirm();
        waitFor(() -> "删除设备完成".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> adapter.getItemCount() == 10);

        // Row 0 is an own car, so its button reads 解绑. Unbinding it makes CAR1002 the new first
        // row.
        assertEquals("解绑", ((TextView) row(0).findViewById(R.id.tv_unbind)).getText().toString());
        row(0).findViewById(R.id.tv_unbind).performClick();
        confirm();
        waitFor(() -> "解绑完成".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "CAR1002".equals(adapter.getItem(0).getId()));

        // On the server, 12 cars less the two removed leave 10, and neither removed id is still
        // listed.
        List<String> left = myCarIds();
        assertEquals(10, left.size());
        assertFalse(left.contains("CAR1001"));
        assertFalse(left.contains("CAR2001"));
    }

    @Test
    public void addsSharedDeviceByIdOnceAndRefusesEmptyId() throws Exception {
        // This is kept by reference, and the wait below compares identity, so it passes only once
        // a new object fills row 0.
        Car firstRow = adapter.getItem(0);
        addDevice("CAR2002");
        waitFor(() -> "添加设备成功：小李的推土机".equals(ShadowToast.getTextOfLatestToast()));
        // The add reloads page 1, which replaces the list.
        waitFor(() -> adapter.getItemCount() == 10 && adapter.getItem(0) != firstRow);
        // The 12 cars plus the added one make 13 rows over two pages. The loop then counts CAR2002
        // to prove the add did not duplicate it.
        loadMore(13);
        int copies = 0;
        for (Car car : adapter.getData()) {
            copies += car.getId().equals("CAR2002") ? 1 : 0;
        }
        assertEquals(1, copies);
        // Adding a device must not start any other activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A repeat of the same id and an empty id are each refused by toast. The server still
        // lists 13 cars, so neither attempt added anything.
        addDevice("CAR2002");
        waitFor(() -> "设备已在你的列表中".equals(ShadowToast.getTextOfLatestToast()));
        addDevice("");
        waitFor(() -> "请输入设备id".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, myCarIds().size());
    }

    /**
     * Opens the add dialog from the title bar's right side, types the id and confirms. The dialog
     * must be showing before the confirm and closed after it, even for a refused id, whose refusal
     * is reported only by toast.
     */
    private void addDevice(String id) {
        ((MyTitleBar) controller.get().findViewById(R.id.title_bar)).getRightLayout().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_donation_amount)).setText(id);
        dialog.findViewById(R.id.rl_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    private SmartRefreshLayout refreshLayout() {
        return controller.get().findViewById(R.id.refresh_layout);
    }

    /**
     * The layout must be back in RefreshState.None before autoLoadMore, which has to return true.
     * rows is the total expected afterwards, for example 12 after the 10-row first page, not the
     * page size.
     */
    private void loadMore(int rows) throws InterruptedException {
        waitFor(() -> refreshLayout().getState() == RefreshState.None);
        assertTrue(refreshLayout().autoLoadMore());
        waitFor(() -> adapter.getItemCount() == rows);
    }

    /**
     * RecyclerView only has holders for laid-out positions, so the position is scrolled into view
     * before its view is read. The returned view belongs to a holder that later scrolls may rebind
     * to another position.
     */
    private View row(int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * This must follow the click that opened the confirmation, since it acts on whichever dialog
     * is latest.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Queries the server through the app's Retrofit client, bypassing the screen. Page 1 with size
     * 100 is taken to hold all the user's cars, and execute() blocks the calling thread until the
     * reply arrives.
     */
    private static List<String> myCarIds() throws Exception {
        ArrayMap<String, Object> page = new ArrayMap<>();
        page.put("page", 1);
        page.put("size", 100);
        List<Car> cars = RetrofitManager.getInstance().createRequest(CarService.class).queryMyCarList(page).execute().body().getData().getRecords();
        List<String> ids = new java.util.ArrayList<>();
        for (Car car : cars) {
            ids.add(car.getId());
        }
        return ids;
    }
}
