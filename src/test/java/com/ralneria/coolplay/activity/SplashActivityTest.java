/*
 * Tests the splash screen's first and later launches and the cleanup of its countdown. On a first
 * launch with the server up, it caches the recharge items and shows a consent dialog that an
 * outside touch cannot close. After confirm it shows an intro with four dots whose continue button
 * opens main. A later launch with no server keeps the saved recharge items and still opens main.
 * The third test shortens the static sleepTime, cycles the screen through stop and restart, and
 * counts threads named Timer- to check that one countdown runs and none is left after destroy.
 */
package com.ralneria.coolplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void firstLaunchCachesConfigAsksConsentThenIntroOpensMain() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The config arrives in the background. The saved string becomes non-empty once it
            // lands, and it then holds 3 items.
            waitFor(() -> !PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM").isEmpty());
            assertEquals(3, JSON.parseArray(PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM")).size());

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
            dialog.findViewById(R.id.btn_confirm).performClick();
            // Confirming consent clears the first-open flag, so the next launch skips the dialog.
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
        // With the first-open flag cleared and no stub server running, the splash must still
        // finish into main and leave the saved value exactly as written.
        PreferenceManager.getInstance().setIsFirstOpenApp(false);
        PreferenceManager.getInstance().saveStringInfo("RECHARGE_ITEM", "[{\"id\":1}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is not a first open, so no consent dialog may be shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[{\"id\":1}]", PreferenceManager.getInstance().getStringInfo("RECHARGE_ITEM"));
    }

    @Test
    public void aCountdownStoppedByLeavingAndByDestroyLeavesNoTimerThread() throws Exception {
        PreferenceManager.getInstance().setIsFirstOpenApp(false);
        // sleepTime is static and outlives this test, so the old value is restored in finally. It
        // is set to 60 while the lifecycle is cycled.
        int sleepTime = ReflectionHelpers.getStaticField(SplashActivity.class, "sleepTime");
        ReflectionHelpers.setStaticField(SplashActivity.class, "sleepTime", 60);
        try {
            // Timer threads that are already alive are recorded, so only the ones this screen
            // starts are counted.
            Set<Thread> before = timerThreads();
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // There are two leave-and-return cycles. Exactly one new Timer- thread after both
            // shows that no earlier countdown is still running beside the current one.
            splash.pause().stop().restart().resume();
            splash.pause().stop().restart().resume();
            waitFor(() -> { Set<Thread> now = timerThreads(); now.removeAll(before); return now.size() == 1; });
            splash.pause().stop().destroy();
            // After destroy, every Timer- thread must be one that existed before. The screen not
            // finishing shows the countdown never reached its end.
            waitFor(() -> before.containsAll(timerThreads()));
            assertFalse(splash.get().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(SplashActivity.class, "sleepTime", sleepTime);
        }
    }

    /**
     * java.util.Timer names its thread Timer- followed by a number when no name is given, which
     * this prefix relies on.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }
}
