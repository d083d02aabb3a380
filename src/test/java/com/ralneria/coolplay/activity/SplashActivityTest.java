package com.ralneria.coolplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        Field field = PreferenceManager.class.getDeclaredField("mPreferencemManager");
        field.setAccessible(true);
        field.set(null, null);
        PreferenceManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchCachesConfigAsksConsentThenIntroOpensMain() throws Exception {
        StubServer server = StubServer.start(URI.create(Constant.BASE_URL).getPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> !PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM").isEmpty());
            assertEquals(3, JSON.parseArray(PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM")).size());

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
            dialog.findViewById(R.id.btn_confirm).performClick();
            assertFalse(PreferenceManager.getInstance().isFirstOpenApp());

            View intro = splash.findViewById(R.id.rv_introduce);
            waitFor(() -> intro.getVisibility() == View.VISIBLE);
            assertEquals(4, ((LinearLayout) splash.findViewById(R.id.ll_dot_container)).getChildCount());
            splash.findViewById(R.id.btn_continue).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void laterLaunchWithServerDownKeepsSavedConfigAndOpensMain() throws Exception {
        PreferenceManager.getInstance().setIsFirstOpenApp(false);
        PreferenceManager.getInstance().saveStringInfo("RECHARGE_ITEM", "[{\"id\":1}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[{\"id\":1}]", PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
