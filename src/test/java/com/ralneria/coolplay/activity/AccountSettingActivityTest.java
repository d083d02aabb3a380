/*
 * Drives one account-settings journey end to end against the stub server: an Alipay login through
 * LoginActivity, binding a phone in UpdateUserInfoActivity, unbinding and rebinding Alipay, and
 * deleting the account. Each step clicks real views and then polls with waitFor, because the
 * server answers off the main thread and callbacks run only when the looper advances. Later steps
 * depend on state left by earlier ones in the same test: the stored login user, the SMS codes the
 * server recorded, and the uid read right after login.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric, so activities, dialogs and toasts can be built and inspected on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // Rebinds the preference singleton to this test's application before anything reads or
        // writes preferences.
        TestSupport.freshPreferences();
    }

    @Test
    public void bindPhoneUnbindAndRebindAlipayThenDeleteTheAccount() throws Exception {
        // The server is stopped in the finally block, so a failed assertion still frees the port
        // for the next test.
        StubServer server = TestSupport.startServer();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Ticks the agreement check box before clicking the Alipay login.
            login.findViewById(R.id.cb_agreement).performClick();
            login.findViewById(R.id.tv_alipay_login).performClick();
            // Login counts as done once LoginActivity finishes itself. The uid is read only after
            // that and is kept for the server check at the end.
            waitFor(login::isFinishing);
            String uid = UserProfileManager.getInstance().getUserID();

            AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
            // Its page comes back from the back stack with a new view, still hearing the account's changes.
            Fragment page = account.getSupportFragmentManager().getFragments().get(0);
            // commitNow runs both transactions at once, so the fragment's view is destroyed and
            // rebuilt before the lookups below.
            account.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            account.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
            TextView setPhone = account.findViewById(R.id.tv_set_phone);
            TextView aliAuth = account.findViewById(R.id.tv_ali_auth);
            // After the Alipay login, the rebuilt view must show 绑定 on the phone row and 解绑 on the
            // Alipay row.
            assertEquals("绑定", setPhone.getText().toString());
            assertEquals("解绑", aliAuth.getText().toString());

            setPhone.performClick();
            Intent next = shadowOf(account).getNextStartedActivity();
            // The bind screen is built from the exact Intent the click started, so its extras
            // reach UpdateUserInfoActivity.
            UpdateUserInfoActivity bind = Robolectric.buildActivity(UpdateUserInfoActivity.class, next).setup().get();
            Uri picked = Uri.parse("content://media/external/images/media/7");
            // Feeds a picked image back under request code 9527 and checks that its Uri is passed
            // on as the crop screen's input.
            bind.onActivityResult(9527, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, shadowOf(bind).getNextStartedActivity().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            EditText phone = bind.findViewById(R.id.et_phone);
            phone.setText("13800000001");
            bind.findViewById(R.id.btn_send_mobile_code).performClick();
            // For 13800000001 the test expects a refusal: the field's text turns red and the
            // server records no SMS code for that number.
            waitFor(() -> phone.getCurrentTextColor() == Color.RED);
            assertNull(server.smsCode("13800000001"));
            phone.setText("13900000009");
            bind.findViewById(R.id.btn_send_mobile_code).performClick();
            // The second number is accepted. The code the server recorded is typed back in, as a
            // user would copy it from the SMS.
            waitFor(() -> server.smsCode("13900000009") != null);
            ((EditText) bind.findViewById(R.id.et_mobile_code)).setText(server.smsCode("13900000009"));
            bind.findViewById(R.id.btn_register).performClick();
            waitFor(bind::isFinishing);
            // The bind screen must finish with RESULT_OK. The settings screen and the stored login
            // user must then both hold the new phone.
            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            waitFor(() -> "13900000009".equals(((TextView) account.findViewById(R.id.tv_phone)).getText().toString()));
            assertEquals("13900000009", UserProfileManager.getInstance().getLoginUserInfo().getPhone());

            aliAuth.performClick();
            // The unbind goes through the confirm button of the latest dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> "绑定".equals(aliAuth.getText().toString()));
            assertEquals("解绑支付宝完成", ShadowToast.getTextOfLatestToast());
            // The stored user is polled on its own, because a changed row label alone does not
            // show that the saved profile lost its Alipay info.
            waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getAliPayInfo() == null);
            // A second click, on the row now reading 绑定, rebinds without any dialog being clicked.
            aliAuth.performClick();
            waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getAliPayInfo() != null);
            assertEquals("解绑", aliAuth.getText().toString());

            account.findViewById(R.id.tv_clear_account).performClick();
            // Deleting the account is also confirmed through a dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> !Helper.getInstance().isLoggedIn());
            assertTrue(account.isFinishing());
            // After deletion the screen finishes and starts LoginActivity with
            // FLAG_ACTIVITY_CLEAR_TASK, so the old task is dropped.
            Intent relogin = shadowOf(account).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
            assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // Asks the server directly for the deleted uid. A result that is not OK shows the
            // account is gone on the server, not only logged out locally.
            assertFalse(RetrofitManager.getInstance().createRequest(UserService.class)
                    .getUserInfo(Integer.valueOf(uid)).execute().body().isOK());
        } finally {
            server.stop();
        }
    }
}
