/*
 * Tests changing the bound phone number from the profile screen. Entering the current number is
 * refused on screen. A new number with its code and the right password is saved to the profile
 * screen, the local user and the server. A wrong password leads through the reset screen, after
 * which the change ends in a refusal dialog. Each test starts its own server and stops it in
 * finally. Taps go through tap, which advances the main looper clock one second first, and
 * ClickUtil's static lastClickTime is zeroed before each test, so no tap falls within ClickUtil's
 * interval of the previous one.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.HttpEncryptUtil;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneNumberActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
        // The last click time is static and each test's clock starts again near 0.
        java.lang.reflect.Field lastClick = com.ralneria.coolplay.utils.ClickUtil.class.getDeclaredField("lastClickTime");
        // setAccessible opens the private field, and null is passed as the receiver because the
        // field is static.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /** Logs in by password (no SMS code is spent), as the password login does; null when refused. */
    private static User logInByPassword(String phone, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        // The password is encrypted with HttpEncryptUtil's public key before it goes in the
        // request body.
        body.put("password", HttpEncryptUtil.appEncrypt(password, HttpEncryptUtil.PUBLIC_KEY));
        CommonResult result = RetrofitManager.getInstance().createRequest(UserService.class).passwordLogin(body).execute().body();
        // On refusal nothing is saved, so whatever user was stored before stays stored.
        if (result.isError()) {
            return null;
        }
        User user = ((JSONObject) result.getData()).getObject("userInfo", User.class);
        PreferenceManager.getInstance().setType(0);
        UserProfileManager.getInstance().saveLoginUserInfo(user);
        return user;
    }

    /** Whether a message with the text is shown in the screen. */
    private static boolean shows(View view, String text) {
        // A matching TextView counts only when isShown is true, meaning it and all its ancestors
        // are visible. A hidden match returns false for that branch, and the depth-first search
        // over ViewGroup children goes on.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(Activity activity, int id) {
        // Moves the main looper clock ahead one second before each click, so ClickUtil's interval
        // has passed since the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** The profile's phone row, opened as a user does, and the screen it opens. */
    private static ModifyPhoneNumberActivity openPhoneRow(ProfileActivity profile) {
        // The row starts the modify screen for a result, and that intent is used so the result can
        // be handed back to the profile later.
        profile.findViewById(R.id.rl_phone_number).performClick();
        return Robolectric.buildActivity(ModifyPhoneNumberActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void enterNewPhone(StubServer server, ModifyPhoneNumberActivity modify, String phone, String password)
            throws InterruptedException {
        ((EditText) modify.findViewById(R.id.et_phone_number)).setText(phone);
        tap(modify, R.id.btn_send_mobile_code);
        // Waits until the server has issued a code for this number, then types that code.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) modify.findViewById(R.id.et_mobile_code)).setText(server.smsCode(phone));
        ((EditText) modify.findViewById(R.id.et_password)).setText(password);
        // A tap within ClickUtil's interval of the last one is ignored, as a user's double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Together with the idle above it, this gives two seconds between the code tap and the
        // save tap.
        tap(modify, R.id.btn_save);
    }

    @Test
    public void changesPhoneAndRefusesTheSameNumber() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            ModifyPhoneNumberActivity modify = openPhoneRow(profile);
            ((EditText) modify.findViewById(R.id.et_phone_number)).setText("13800000001");
            // The code is requested for the number already bound, and the refusal text is searched
            // for across the whole window.
            tap(modify, R.id.btn_send_mobile_code);
            waitFor(() -> shows(modify.getWindow().getDecorView(), "当前就是绑定的该号码,无须更换"));

            enterNewPhone(server, modify, "13800000009", "123456");
            waitFor(modify::isFinishing);
            // Activities built separately do not pass results to each other, so modify's result is
            // delivered to the profile by hand. The profile then shows the new number.
            shadowOf(profile).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
            assertEquals("13800000009", ((TextView) profile.findViewById(R.id.tv_phone_number)).getText().toString());
            assertEquals("13800000009", UserProfileManager.getInstance().getLoginUserInfo().getPhone());
            // Reads the server's own copy through ProfileActivityTest.serverUser.
            assertEquals("13800000009", ProfileActivityTest.serverUser().getString("phone"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wrongPasswordLeadsToResetAfterWhichPhoneChangeIsRefused() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            // Password login spends no SMS code. The wait on the code for 13800000001 below
            // therefore sees only the code the reset screen requests.
            logInByPassword("13800000001", "123456");
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            ModifyPhoneNumberActivity modify = openPhoneRow(profile);
            // 654321 is not this account's password, so saving shows the wrong-password text.
            enterNewPhone(server, modify, "13800000009", "654321");
            waitFor(() -> shows(modify.getWindow().getDecorView(), "登录密码错误"));

            tap(modify, R.id.tv_forget_pass_word);
            ReplacePassWordActivity reset = Robolectric.buildActivity(ReplacePassWordActivity.class,
                    shadowOf(modify).getNextStartedActivity()).setup().get();
            // The reset screen requests a code for the logged-in number without any number being
            // typed.
            tap(reset, R.id.btn_send_mobile_code);
            waitFor(() -> server.smsCode("13800000001") != null);
            ((EditText) reset.findViewById(R.id.et_mobile_code)).setText(server.smsCode("13800000001"));
            ((EditText) reset.findViewById(R.id.et_password)).setText("abcdef");
            tap(reset, R.id.btn_save);
            waitFor(reset::isFinishing);
            assertEquals("登录密码重置完成", ShadowToast.getTextOfLatestToast());
            // After the reset the old password is refused and the new one is accepted. The second
            // call also saves the user again.
            assertEquals(null, logInByPassword("13800000001", "123456"));
            assertTrue(logInByPassword("13800000001", "abcdef") != null);

            ((EditText) modify.findViewById(R.id.et_password)).setText("abcdef");
            // Even with the new, correct password, saving is refused, and the refusal shows as a
            // ConfirmDialog titled 禁止.
            tap(modify, R.id.btn_save);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            assertEquals("禁止", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
