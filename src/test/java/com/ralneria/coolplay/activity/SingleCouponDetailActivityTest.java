/*
 * Tests the sent red packet detail screen, reached from the balance statement list or opened
 * directly with a coupon id, against the stub server that setUp starts and tearDown stops. The
 * first test filters statements by type, opens the first result, and checks the receiver and
 * status shown. The second builds and destroys the screen while holding the server's monitor, then
 * checks that its progress bar still ends up hidden.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleCouponDetailActivityTest {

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
    public void aSentPacketsStatementOpensItsDetailWithTheReceiver() throws Exception {
        TestSupport.logIn(server, "13800000001");
        BalanceStatementActivity statements = Robolectric.buildActivity(BalanceStatementActivity.class).setup().get();
        RecyclerView list = statements.findViewById(R.id.rv_statement);
        // The statement list first loads 20 rows. Choosing the sort entry at position 4 narrows it
        // to 3.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        statements.findViewById(R.id.ll_consumption_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_sort);
        sorts.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The click starts the detail screen, and the same intent is used to build it, so the
        // detail reads exactly the extras the list row put in.
        Intent intent = shadowOf(statements).getNextStartedActivity();
        assertEquals(SingleCouponDetailActivity.class.getName(), intent.getComponent().getClassName());
        SingleCouponDetailActivity detail = Robolectric.buildActivity(SingleCouponDetailActivity.class, intent).setup().get();
        TextView receiver = detail.findViewById(R.id.tv_money_to_user);
        // The receiver's name loads asynchronously. The status line then gives the amount 5.0 and
        // says the receiver has taken it.
        waitFor(() -> "玩家小李".equals(receiver.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_item).getVisibility());
        assertEquals("红包金额5.0元，对方已领取", ((TextView) detail.findViewById(R.id.tv_money_status)).getText().toString());
    }

    @Test
    public void aDetailAnsweredAfterLeavingCrashesNothing() throws Exception {
        TestSupport.logIn(server, "13800000001");
        Intent intent = new Intent().putExtra("couponId", "p01");
        ActivityController<SingleCouponDetailActivity> detail = Robolectric.buildActivity(SingleCouponDetailActivity.class, intent);
        View progress;
        // Setup and destroy run in one synchronized block on the server object, so any server code
        // locking that object waits until the screen is gone. The later wait then requires the
        // progress bar to be hidden without the test failing.
        synchronized (server) {
            progress = detail.setup().get().findViewById(R.id.progress_bar);
            detail.pause().stop().destroy();
        }
        waitFor(() -> progress.getVisibility() == View.GONE);
    }
}
