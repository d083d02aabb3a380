/*
 * Tests the balance-statement list: paging, filtering by type through a dialog, opening a
 * recharge's detail, deleting by long press, and a load-more after an offline refresh. Requests
 * answer asynchronously, so the tests poll item counts with waitFor. The filter and row helpers
 * advance the looper before touching views, so pending layout and clicks have been handled. The
 * counts in the first test build on each other: 20 rows in total, 4 in each checked filter, 3
 * after one row is deleted, and 19 once filter 0 is chosen again.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class BalanceStatementActivityTest {

    /**
     * One stub server per test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statementsPageFilterOpenTheirDetailAndDelete() throws Exception {
        TestSupport.logIn(server, "13800000001");
        ChangeActivity wallet = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        // Opens the statement screen from the wallet's button and builds it with the Intent that
        // click started.
        wallet.findViewById(R.id.tv_balance_statement).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        BalanceStatementActivity activity = Robolectric.buildActivity(BalanceStatementActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_statement);
        // The first page holds 20 rows, and row 0 has view type 0.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getAdapter().getItemViewType(0) == 0);

        MaterialSmoothRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // autoLoadMore must start a load. Once the footer becomes NoMoreDataFooter, the count
        // stays 20 and row 0 keeps its type.
        assertTrue(refresh.autoLoadMore(true));
        waitFor(() -> refresh.getFooterView() instanceof NoMoreDataFooter);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));

        filter(activity, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Under filter 3, none of the four rows opens another screen when clicked.
        for (int i = 0; i < 4; i++) {
            row(list, i).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        filter(activity, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Under filter 1, the first row opens RechargeDetailActivity, whose text must include
        // 10.00 and t01.
        row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeDetailActivity.class.getName(), detail.getComponent().getClassName());
        RechargeDetailActivity recharge = Robolectric.buildActivity(RechargeDetailActivity.class, detail).setup().get();
        TextView text = recharge.findViewById(R.id.tv_detail);
        waitFor(() -> text.getText().toString().contains("10.00") && text.getText().toString().contains("t01"));

        // A long press brings up a confirmation. Confirming removes the row, so the filtered list
        // drops from 4 to 3 and the full list from 20 to 19.
        row(list, 0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        filter(activity, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 19);
    }

    @Test
    public void aLoadMoreAfterAnOfflineRefreshDoesNotRepeatPageOne() throws Exception {
        TestSupport.logIn(server, "13800000001");
        BalanceStatementActivity activity = Robolectric.buildActivity(BalanceStatementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_statement);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // Keeps the original network info so it can be restored before the load-more.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MaterialSmoothRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoRefresh(true));
        waitFor(() -> !refresh.isRefreshing());
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(refresh.autoLoadMore(true));
        waitFor(() -> !refresh.isLoadingMore());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    /**
     * Opens the type picker and idles so the dialog is built, then clicks the sort row at the
     * given position. It sleeps and advances the looper 200 ms so the reload request has time to
     * start and its callbacks can run.
     */
    private static void filter(BalanceStatementActivity activity, int position) throws InterruptedException {
        activity.findViewById(R.id.ll_consumption_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_sort);
        sorts.findViewHolderForAdapterPosition(position).itemView.performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Idles 100 ms first so the rows are laid out. findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, and this line would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
