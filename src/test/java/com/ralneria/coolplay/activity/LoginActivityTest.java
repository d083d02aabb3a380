/*
 * Drives three login paths through the UI against a server started per test: SMS code login from
 * the me tab, one-key login falling back to a login dialog, and password login followed by Alipay
 * login. SMS codes are read back with server.smsCode, so a null there means no code was issued for
 * that number. Each path ends by checking the stored user id and Helper's logged-in flag. The
 * first path also checks that the me tab refreshes to show the nickname. Teardown only stops the
 * server, since these tests never open the socket client.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.OneKeyLoginManager;
import com.ralneria.coolplay.widget.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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

    /**
     * Works on any root view, so it serves both activity windows and dialog windows.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void meTabLoginPromptOpensLoginWhereSmsCodeLoginShowsTheUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Idling lets the tab switch finish before tv_login is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View prompt = main.findViewById(R.id.tv_login);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView();
        // Ten digits fail the phone check: an error toast shows and the server holds no code for
        // the number.
        type(root, R.id.et_phone, "1380000000");
        login.findViewById(R.id.tv_sent_code).performClick();
        assertEquals(login.getString(R.string.phone_number_type_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1380000000"));

        type(root, R.id.et_phone, "13800000002");
        login.findViewById(R.id.tv_sent_code).performClick();
        waitFor(() -> server.smsCode("13800000002") != null);
        type(root, R.id.et_code, server.smsCode("13800000002"));
        // This first login tap is refused because the protocol has not been accepted. Tapping
        // ll_protocol then lets the second tap through.
        login.findViewById(R.id.btn_login).performClick();
        assertFalse(Helper.getInstance().isLoggedIn());
        login.findViewById(R.id.ll_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the activity, and waiting on isFinishing covers the
        // asynchronous request.
        waitFor(login::isFinishing);

        // The new number is expected to get user id 10002.
        assertEquals("10002", UserProfileManager.getInstance().getUserID());
        assertTrue(Helper.getInstance().isLoggedIn());
        // The main activity built earlier refreshes itself after login: the nickname becomes
        // visible and the login prompt is hidden.
        TextView name = main.findViewById(R.id.tv_user_nick);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("玩家小李", name.getText().toString());
        assertEquals(View.GONE, prompt.getVisibility());
        main.findViewById(R.id.rl_user_info).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyLoginFailsOverToLoginDialogWhichLogsInBySmsCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // init is expected to give way to a LoginDialog here, and the test waits until that dialog
        // is the latest one shown.
        new OneKeyLoginManager().init(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800000001");
        dialog.findViewById(R.id.tv_sent_code).performClick();
        waitFor(() -> server.smsCode("13800000001") != null);
        // In the dialog, the SMS code is typed into the field whose id is password.
        type(root, R.id.password, server.smsCode("13800000001"));
        dialog.findViewById(R.id.cb_agreement).performClick();
        dialog.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("10001", UserProfileManager.getInstance().getUserID());
        assertTrue(Helper.getInstance().isLoggedIn());
    }

    @Test
    public void passwordLoginRefusesWrongPasswordThenLogsInAndAlipayLoginMakesAnAccount() throws Exception {
        // Creates an account for 13900000007 by SMS code and logs it out, so that account exists
        // with no password set.
        TestSupport.logIn(server, "13900000007");
        Helper.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // Switches to password mode. The agreement is ticked up front, so any refusal afterwards
        // comes from the server.
        login.findViewById(R.id.tv_switch_mode).performClick();
        login.findViewById(R.id.cb_agreement).performClick();
        type(root, R.id.et_phone, "13800000001");
        type(root, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password shows the error toast and leaves the login button enabled for another
        // try.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(Helper.getInstance().isLoggedIn());
        // An account made by SMS code has no password: any password is wrong for it.
        type(root, R.id.et_phone, "13900000007");
        login.findViewById(R.id.btn_login).performClick();
        // The toast text is the same as before, so the count of 2 is what tells this refusal apart
        // from the first.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.et_phone, "13800000001");
        // 123456 is the password this test expects account 10001 to accept.
        type(root, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", UserProfileManager.getInstance().getUserID());

        Helper.getInstance().logout();
        LoginActivity alipay = Robolectric.buildActivity(LoginActivity.class).setup().get();
        alipay.findViewById(R.id.cb_agreement).performClick();
        // Alipay login with no existing account makes a new one. The test checks only that the
        // Alipay user id starts with 2088 and that the new uId is at least 20000.
        alipay.findViewById(R.id.tv_alipay_login).performClick();
        waitFor(alipay::isFinishing);
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        assertTrue(Helper.getInstance().isLoggedIn());
        assertTrue(user.getAliPayInfo().getUser_id().startsWith("2088"));
        assertTrue(Integer.parseInt(user.getuId()) >= 20000);
    }
}
