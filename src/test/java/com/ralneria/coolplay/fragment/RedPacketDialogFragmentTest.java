/*
 * Tests the red packet dialog against the stub server with a logged-in user. Opening packet p01
 * starts the coupon detail screen and raises the balance to 108.0. Opening the same packet again
 * only shows the busy toast, leaves the button usable and starts nothing. A second test dismisses
 * the dialog before the claim's answer is handled and expects the credit without any new screen.
 * The two static helpers build a packet and show-and-tap the dialog, and each test uses them.
 */
package com.ralneria.coolplay.fragment;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.ClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RedPacketDialogFragmentTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own stub state and no
     * packet counts as already claimed.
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
    public void opensAOneToOnePacketOnceThenSaysItIsTaken() throws Exception {
        // 108.0 is the stub's balance for this account once the 8.0 packet is credited.
        TestSupport.logIn(server, "13800000001");
        // A bare AppCompatActivity is enough as host, since the dialog needs only its fragment
        // manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        RedPacketDialogFragment dialog = open(host, packet("p01", 1, 8.0));
        // The detail screen starts only after the claim's answer arrives, so the wait peeks
        // without consuming and the next line then takes the intent.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SingleCouponDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(108.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
        // The detail screen is built from the captured intent to check what it shows: the sender's
        // name and an amount containing "8.0".
        SingleCouponDetailActivity detail = Robolectric.buildActivity(SingleCouponDetailActivity.class, intent).setup().get();
        assertEquals("玩家小李", ((TextView) detail.findViewById(R.id.tv_money_sender)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_money_amount)).getText().toString().contains("8.0"));

        // Same id p01 a second time; the stub refuses it, so the dialog shows the busy toast
        // instead of opening anything.
        RedPacketDialogFragment again = open(host, packet("p01", 1, 8.0));
        waitFor(() -> host.getString(R.string.system_busy).equals(ShadowToast.getTextOfLatestToast()));
        // The button stays clickable, no screen starts and the balance is still 108.0, so the
        // refusal changed nothing.
        assertTrue(again.getDialog().findViewById(R.id.btn_open_money).isClickable());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(108.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
    }

    @Test
    public void aPacketClaimedAfterTheDialogClosesOpensNothing() throws Exception {
        TestSupport.logIn(server, "13800000001");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opening, dismissing and draining the main looper all happen while this thread holds the
        // server object's monitor, so any server code that synchronizes on it waits until the
        // dialog is gone.
        synchronized (server) {
            open(host, packet("p01", 1, 8.0)).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits until the claim has credited the balance, then checks that the closed dialog
        // opened no screen.
        waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 108.0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A packet as a chat message carries it: sent by 10002. */
    public static Coupon packet(String id, int type, double amount) {
        User sender = new User("10002");
        sender.setUsername("玩家小李");
        Coupon coupon = new Coupon();
        coupon.setId(id);
        coupon.setuId("10002");
        coupon.setType(type);
        coupon.setStatus(0);
        coupon.setAmount(amount);
        // The target user carries the name "玩家小李" that the detail screen shows as the sender.
        coupon.setTargetUser(sender);
        return coupon;
    }

    /** Shows the dialog and taps open; the fast-click guard keeps its last click across tests, on a clock that starts anew in each. */
    public static RedPacketDialogFragment open(AppCompatActivity host, Coupon coupon) throws Exception {
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // With the clock near zero, the gap from −10000 is at least 10000 ms, so the guard does
        // not treat the tap as a fast repeat.
        lastClick.set(null, -10_000L);
        RedPacketDialogFragment dialog = RedPacketDialogFragment.newInstance(coupon);
        dialog.show(host.getSupportFragmentManager(), "open");
        // Draining the looper runs the show transaction, so getDialog() has its views before the
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts the claim; callers wait for its outcome themselves.
        dialog.getDialog().findViewById(R.id.btn_open_money).performClick();
        return dialog;
    }
}
