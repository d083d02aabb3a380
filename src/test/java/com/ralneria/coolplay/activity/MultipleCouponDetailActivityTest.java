/*
 * Checks the detail screen of a group red packet. Eleven other accounts claim packet g01 first.
 * The main user then opens the packet dialog, which claims it too and starts the detail screen.
 * The detail list pages its twelve receivers ten at a time. Once all are loaded, the footer
 * becomes a NoMoreDataFooter, and opening the same packet again shows the already-claimed text.
 * Building and opening packets come from RedPacketDialogFragmentTest.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.fragment.RedPacketDialogFragment;
import com.ralneria.coolplay.fragment.RedPacketDialogFragmentTest;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MultipleCouponDetailActivityTest {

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
    public void groupPacketShowsItsReceiversPageByPage() throws Exception {
        // Logs in phone numbers 13900000010 to 13900000020 in turn, and each one claims g01 as the
        // current user.
        for (int i = 0; i < 11; i++) {
            TestSupport.logIn(server, "139000000" + (10 + i));
            RetrofitManager.getInstance().createRequest(CouponService.class)
                    .receiveMultipleCoupon(RedPacketDialogFragmentTest.packet("g01", 3, 30.0)).execute();
        }
        // Clears the last claimer's info so the next login stores the main user.
        PreferenceManager.getInstance().removeCurrentUserInfo();
        TestSupport.logIn(server, "13800000001");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opening the dialog as the main user claims the packet, which makes twelve receivers, and
        // starts the detail activity asynchronously.
        RedPacketDialogFragmentTest.open(host, RedPacketDialogFragmentTest.packet("g01", 3, 30.0));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MultipleCouponDetailActivity.class.getName(), intent.getComponent().getClassName());

        MultipleCouponDetailActivity detail = Robolectric.buildActivity(MultipleCouponDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.money_detail_list);
        TextView status = detail.findViewById(R.id.tv_money_status);
        // The first page holds ten rows while the status text mentions the total of 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && status.getText().toString().contains("12"));
        assertEquals("大家辛苦了", ((TextView) detail.findViewById(R.id.tv_greeting)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_money_use)).getText().toString().startsWith("你抢到 ￥"));

        MaterialSmoothRefreshLayout refresh = detail.findViewById(R.id.refresh_layout);
        // autoLoadMore returns true when it starts a load, and that load adds the last two
        // receivers.
        assertTrue(refresh.autoLoadMore(true));
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Runs three seconds of delayed main-thread work so the load finishes settling before the
        // footer is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(refresh.getFooterView() instanceof NoMoreDataFooter);

        // Reopens the dialog on the same host, and its greeting changes once the server reports
        // the packet already claimed.
        RedPacketDialogFragment again = RedPacketDialogFragmentTest.open(host, RedPacketDialogFragmentTest.packet("g01", 3, 30.0));
        TextView greeting = again.getDialog().findViewById(R.id.tv_greeting);
        waitFor(() -> "你已经领取了该红包".equals(greeting.getText().toString()));
    }
}
