/*
 * Tests the settings screen against the stub server. The first test checks the cache size and
 * clearing, then the update flow: confirm dialog, download into the external cache and an install
 * intent through the file provider. In the same flow an update signed with another key is deleted,
 * an installed version code of 2 is reported as up to date, and the privacy entry opens the web
 * screen. The second test logs out through a confirm dialog and logs back in on the login screen
 * it opened. The third checks that recreating or detaching and reattaching leaves one settings
 * page.
 */
package com.ralneria.coolplay.fragment;

import static com.ralneria.coolplay.TestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
        // Glide is one per JVM and keeps the cache folder of the test that first used it.
        Glide.tearDown();
    }

    @Test
    public void clearsCacheUpdatesAndOpensPrivacy() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            // A 4096-byte file in Glide's photo cache folder gives the screen a known size to
            // measure.
            File cacheDir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
            Files.write(new File(cacheDir, "cached.0").toPath(), new byte[4096]);
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView cacheSize = settings.findViewById(R.id.tv_cache_size);
            // 4096 bytes show as "4.0KB": 4096 / 1024 = 4.0, with one decimal kept.
            assertEquals("4.0KB", cacheSize.getText().toString());
            settings.findViewById(R.id.rl_clear_cache).performClick();
            // Clearing finishes later, so the test polls; contentEquals compares the CharSequence
            // text without converting it.
            waitFor(() -> "0B".contentEquals(cacheSize.getText()));

            settings.findViewById(R.id.rl_update).performClick();
            // The update check asks the server first, and the confirm dialog appears only once it
            // reports a newer version.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ConfirmDialog notice = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals("版本更新", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
            // Confirming starts the download of the APK.
            notice.findViewById(R.id.btn_confirm).performClick();
            byte[] served;
            // The stub serves this same resource, so the download can be compared byte for byte.
            try (InputStream in = getClass().getResourceAsStream("/update/cool_play.apk")) {
                served = okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
            }
            File apk = new File(settings.getExternalCacheDir(), "cool_play.apk");
            // Waits up to 250 × 20 ms = 5 s for the file to reach full length; if it doesn't, the
            // loop just ends and the byte comparison below fails.
            for (int i = 0; i < 250 && apk.length() < served.length; i++) {
                Thread.sleep(20);
            }
            // The install intent is started once the download is complete.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent install = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is handed over through the app's FileProvider authority, and the read grant
            // lets the receiving app open that URI.
            assertEquals("com.ralneria.coolplay.fileProvider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

            // An update signed with another key is refused and deleted.
            byte[] foreign;
            try (InputStream in = getClass().getResourceAsStream("/update/foreign.apk")) {
                foreign = okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
            }
            // A PUT to the stub's bucket replaces the file at app/cool_play.apk with the foreign
            // bytes, so the next download gets them.
            new OkHttpClient().newCall(new Request.Builder().url(AliOssService.BUCKET_URL + "app/cool_play.apk")
                    .put(RequestBody.create(null, foreign)).build()).execute().close();
            // Deleting the first download means the length loop and the exists check below see
            // only the new file; assertTrue shows the first one was there.
            assertTrue(apk.delete());
            settings.findViewById(R.id.rl_update).performClick();
            // The wait needs a dialog other than the first notice, because getLatestDialog would
            // otherwise keep returning the old one.
            waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            // Same 5 s cap; a refused file may never reach full length before it is removed, so
            // the loop may simply run out.
            for (int i = 0; i < 250 && apk.length() < foreign.length; i++) {
                Thread.sleep(20);
            }
            // The foreign APK is gone and no install intent was started.
            waitFor(() -> !apk.exists());
            assertNull(shadowOf(settings).getNextStartedActivity());

            // This edits the installed package's record in place, so the next check reads version
            // code 2 and reports the app as up to date.
            PackageInfo installed = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
            installed.setLongVersionCode(2);
            settings.findViewById(R.id.rl_update).performClick();
            waitFor(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

            settings.findViewById(R.id.rl_to_privacy).performClick();
            // The intent the click started is used to build the WebActivity directly.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertEquals("《隐私政策》", ((MyTitleBar) web.findViewById(R.id.title_bar)).titleView.getText().toString());
            assertEquals("http://www.app.example/privacy_01.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void logoutAfterConfirmForgetsTheUserAndOpensLogin() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            // MainActivity is built too, so the test can check that logging out finishes it along
            // with settings.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
            SettingActivity settings = controller.get();
            Button logout = settings.findViewById(R.id.btn_logout);
            assertEquals("退出登录", logout.getText().toString());
            logout.performClick();
            // The confirm dialog is shown synchronously on the click, so it can be read without
            // waiting.
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> settings.isFinishing() && main.get().isFinishing());
            assertFalse(Helper.getInstance().isLoggedIn());
            // Logging out clears both the logged-in flag and the stored user id.
            assertNull(UserProfileManager.getInstance().getUserID());
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

            // A settings screen built after logging out labels the same button for logging in.
            SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("立即登录", ((Button) loggedOut.findViewById(R.id.btn_logout)).getText().toString());

            // The finished screens go, as the system destroys them; logging in on the login screen left goes on at home.
            controller.destroy();
            main.destroy();
            // The login screen is built from the intent logout started, with the phone and
            // password the stub accepts for this account.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            login.findViewById(R.id.tv_switch_mode).performClick();
            login.findViewById(R.id.cb_agreement).performClick();
            ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
            ((TextView) login.findViewById(R.id.et_password)).setText("123456");
            login.findViewById(R.id.btn_login).performClick();
            waitFor(login::isFinishing);
            // A successful login finishes the login screen and starts MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRecreatedOrReattachedSettingsScreenShowsOnePage() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            // recreate() destroys and rebuilds the activity while its fragments are restored, so a
            // count of 1 shows no second page was added on top.
            ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup().recreate();
            FragmentManager fragments = controller.get().getSupportFragmentManager();
            assertEquals(1, fragments.getFragments().size());
            Fragment page = fragments.getFragments().get(0);
            // Detach and attach tear down and rebuild the fragment's view; the logout label shows
            // the page still reflects the logged-in user.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
            assertEquals("退出登录", ((Button) controller.get().findViewById(R.id.btn_logout)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
