package com.ralneria.coolplay.fragment;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void logoutAfterConfirmForgetsTheUserAndOpensLogin() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Button logout = settings.findViewById(R.id.btn_logout);
            assertEquals("退出登录", logout.getText().toString());
            logout.performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_confirm).performClick();
            waitFor(settings::isFinishing);
            assertFalse(Helper.getInstance().isLoggedIn());
            assertNull(UserProfileManager.getInstance().getUserID());
            assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

            SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("立即登录", ((Button) loggedOut.findViewById(R.id.btn_logout)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
