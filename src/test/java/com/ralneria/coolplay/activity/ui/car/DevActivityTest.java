/*
 * Follows the camera button from the car control screen to the live-view screen and checks that
 * the player follows the activity's life. The control screen gets only a Car extra and starts
 * DevActivity, and the test builds that screen from the captured intent. The presenter's
 * per-channel player map, read by reflection, shows the device id, the play view inside the window
 * layout, the play state and the voice. Voice is off at first and on after three seconds of looper
 * time. Playback stops on stop, plays again on restart, and destroy frees the player and empties
 * the map.
 */
package com.ralneria.coolplay.activity.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import com.manager.device.media.monitor.MonitorManager;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.ui.car.contract.DevMonitorPresenter;
import com.ralneria.coolplay.domain.Car;
import com.xm.ui.media.MultiWinLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // Only preferences are reset here; this test starts no server, so the car comes solely
        // from the intent extra.
        TestSupport.freshPreferences();
    }

    @Test
    public void cameraButtonOpensLiveViewWithVoiceAndLeavingStopsAndDestroysIt() throws Exception {
        Car car = new Car();
        car.setId("C0001");
        car.setTitle("红色越野车");
        car.setCameraId("CAM0001");
        Intent control = new Intent(RuntimeEnvironment.getApplication(), CarControlActivity.class).putExtra("car", car);
        CarControlActivity controlScreen = Robolectric.buildActivity(CarControlActivity.class, control).setup().get();
        controlScreen.findViewById(R.id.btn_camera).performClick();
        // The intent the camera button started, used below to build the live-view screen.
        Intent opened = shadowOf(controlScreen).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<DevActivity> live = Robolectric.buildActivity(DevActivity.class, opened).setup();
        // presenter is read as a field, reachable from this package.
        DevMonitorPresenter presenter = live.get().presenter;
        MonitorManager player = player(presenter, 0);
        assertEquals("CAM0001", player.getDevId());
        // The player draws into the first child of the window layout.
        assertSame(((MultiWinLayout) live.get().findViewById(R.id.layoutPlayWnd)).getChildAt(0), player.getPlayView());
        assertEquals(MonitorManager.STATE_PLAYING, presenter.getPlayState(0));
        assertFalse(player.isVoiceOpen());
        // Three seconds of main-looper time turn the voice on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isVoiceOpen());

        // Pause and stop halt playback and close the voice; restart through resume plays again.
        live.pause().stop();
        assertEquals(MonitorManager.STATE_STOP, player.getPlayState());
        assertFalse(player.isVoiceOpen());
        live.restart().start().resume();
        assertEquals(MonitorManager.STATE_PLAYING, player.getPlayState());
        // Destroy frees the player and empties the presenter's map.
        live.pause().stop().destroy();
        assertEquals(MonitorManager.STATE_DESTROYED, player.getPlayState());
        assertEquals(0, players(presenter).size());
    }

    private static MonitorManager player(DevMonitorPresenter presenter, int channel) throws Exception {
        return players(presenter).get(channel);
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<MonitorManager> players(DevMonitorPresenter presenter) throws Exception {
        // Reads the presenter's private SparseArray of players keyed by channel; the cast is
        // unchecked, hence the suppression.
        Field f = DevMonitorPresenter.class.getDeclaredField("players");
        f.setAccessible(true);
        return (SparseArray<MonitorManager>) f.get(presenter);
    }
}
