/*
 * Tests sending a type-1 red packet to user 10002 through the single-packet screen. setUp logs in
 * the first user, sets a pay password of 123456 on the server, and sets a pay limit of 0 both
 * there and locally. pay() types an amount of 8, clicks send and enters a password in the pay
 * dialog. Each test then checks the result returned by the finishing activity, the balance, or the
 * toast for a refused payment.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.ClickUtil;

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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendSingleCouponActivityTest {

    /**
     * Every activity in a test is built from this one intent. JUnit makes a new test instance per
     * test, so each test gets a fresh copy.
     */
    private final Intent intent = new Intent().putExtra("targetUser", new User("10002")).putExtra("redPacketType", 1);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
        TestSupport.logIn(server, "13800000001");
        Map<String, Object> password = new HashMap<>();
        password.put("payPassword", "123456");
        password.put("payLimit", 0);
        // execute() runs synchronously, so the password is set on the server before any test body
        // starts. The local pay limit is then set to match the 0 sent.
        RetrofitManager.getInstance().createRequest(UserService.class).setPayPassword(password).execute();
        UserProfileManager.getInstance().setPayLimit(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsAPacketAfterThePayPasswordAndRefusesTooSmallAnAmount() throws Exception {
        SendSingleCouponActivity activity = Robolectric.buildActivity(SendSingleCouponActivity.class, intent).setup().get();
        EditText amount = activity.findViewById(R.id.et_money_amount);
        TextView send = activity.findViewById(R.id.btn_single_put_money);
        // getGlobalVisibleRect returns true only when part of the button is visible on screen.
        assertTrue(send.getGlobalVisibleRect(new Rect()));

        // An amount of 0.00 is rejected as soon as it is typed: a popup shows the input-money
        // error, and the send button is disabled.
        amount.setText("0.00");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.input_money_error), ((TextView) popup.getContentView()).getText().toString());
        assertFalse(send.isEnabled());

        pay(activity, "123456");
        // Finishing marks a completed send. The result carries a coupon of 8.0, and the balance of
        // 92 reflects the 8 paid.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Coupon coupon = shadowOf(activity).getResultIntent().getParcelableExtra("coupon");
        assertEquals(8.0, coupon.getAmount(), 0);
        assertEquals(92.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
    }

    @Test
    public void aRecreatedScreenReturnsThePacketAndALateRefusalIsShown() throws Exception {
        // recreate() destroys and rebuilds the activity as after a configuration change, so the
        // pay flow runs on the new instance and must still finish with RESULT_OK.
        SendSingleCouponActivity recreated = Robolectric.buildActivity(SendSingleCouponActivity.class, intent).setup().recreate().get();
        pay(recreated, "123456");
        waitFor(recreated::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());

        ActivityController<SendSingleCouponActivity> left = Robolectric.buildActivity(SendSingleCouponActivity.class, intent).setup();
        // The wrong-password payment is sent, and the screen destroyed, while this thread holds
        // the server object's monitor. The wait below then requires the system-busy toast, so a
        // refusal handled after the screen is gone must still be shown.
        synchronized (server) {
            pay(left.get(), "000000");
            left.pause().stop().destroy();
        }
        waitFor(() -> recreated.getString(R.string.system_busy).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types 8 and pays with the password; the fast-click guard keeps its last click across tests, on a clock that starts anew in each. */
    private static void pay(SendSingleCouponActivity activity, String password) throws Exception {
        // Setting lastClickTime to -10_000 makes the gap to the next click at least 10 seconds,
        // because the fresh clock's uptime is never negative.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -10_000L);
        ((EditText) activity.findViewById(R.id.et_money_amount)).setText("8");
        // An amount of 8 is valid, so the send button must be enabled before the click.
        assertTrue(activity.findViewById(R.id.btn_single_put_money).isEnabled());
        activity.findViewById(R.id.btn_single_put_money).performClick();
        // Idling lets the pay dialog show, so getLatestDialog returns it rather than an older one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_pay_password)).setText(password);
        pay.findViewById(R.id.btn_confirm).performClick();
    }
}
