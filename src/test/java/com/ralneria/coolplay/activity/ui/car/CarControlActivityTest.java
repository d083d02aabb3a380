/*
 * A Robolectric test checks the car control screen end to end. Choices made in the settings dialog
 * are saved on confirm as JSON under "CAR_CONTROL_SETTINGS" in preferences, and a second activity
 * instance must restore them. The float button starts CarControlFloatingService, which must show
 * exactly one overlay window that follows a drag. Exiting the screen stops the service, and
 * destroying it removes the overlay and clears isStarted.
 */
package com.ralneria.coolplay.activity.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.RangeSeekBar;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarControlActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void settingsAreKeptAndTheFloatingControlDragsAndGoesWithTheScreen() throws Exception {
        Car car = new Car();
        car.setId("C0001");
        car.setTitle("红色越野车");
        car.setCameraId("CAM0001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarControlActivity.class).putExtra("car", car);
        ActivityController<CarControlActivity> first = Robolectric.buildActivity(CarControlActivity.class, intent).setup();
        // The car has a camera id, and with it the camera button is visible.
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.btn_camera).getVisibility());

        Dialog dialog = openSettings(first.get());
        dialog.findViewById(R.id.rb_connect_ble).performClick();
        dialog.findViewById(R.id.rb_control_single).performClick();
        dialog.findViewById(R.id.rb_debug_on).performClick();
        // Choosing single-hand control shows a tip that speed and direction share one controller,
        // allowed only in angle-value mode.
        assertEquals("单手控制，速度和方向在同一个控制器上，只有角度值模式下可选", ((TextView) dialog.findViewById(R.id.tv_tips_4)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tips_5)).getText().toString().startsWith("打开调试模式"));
        dialog.findViewById(R.id.rb_debug_off).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tips_5)).getText().toString().startsWith("关闭调试模式"));
        // Debug is switched off and on again so the tip is checked both ways while the saved
        // choice stays on.
        dialog.findViewById(R.id.rb_debug_on).performClick();
        ((RangeSeekBar) dialog.findViewById(R.id.range_seek_bar)).setProgress(20, 80);
        ((RangeSeekBar) dialog.findViewById(R.id.range_direction)).setProgress(10, 60);
        dialog.findViewById(R.id.sb_speed_reverse).performClick();
        // Confirm persists the dialog. The first activity is then fully destroyed, so the second
        // can only learn the settings from preferences.
        dialog.findViewById(R.id.rl_confirm).performClick();
        first.pause().stop().destroy();

        CarControlActivity second = Robolectric.buildActivity(CarControlActivity.class, intent).setup().get();
        dialog = openSettings(second);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_connect_ble)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_control_single)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_debug_on)).isChecked());
        dialog.findViewById(R.id.rl_cancel).performClick();
        // The sliders' ranges are kept as JSON: speed 20 to 80, direction max 60 from the upper
        // end of (10, 60), and speed reversed; wifiModel is false after the BLE choice.
        JSONObject kept = JSONObject.parseObject(PreferenceManager.getInstance().getStringInfo("CAR_CONTROL_SETTINGS"));
        assertEquals(20, kept.getIntValue("speedMin"));
        assertEquals(80, kept.getIntValue("speedMax"));
        assertEquals(60, kept.getIntValue("directionMax"));
        assertTrue(kept.getBooleanValue("speedReverse"));
        assertFalse(kept.getBooleanValue("wifiModel"));

        // Allowing drawing over other apps lets the float button go on to start the service.
        ShadowSettings.setCanDrawOverlays(true);
        second.findViewById(R.id.btn_float).performClick();
        Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service gets two start commands (ids 1 and 2), yet only one overlay may exist, so a
        // repeated start must not add a second window.
        ServiceController<CarControlFloatingService> service = Robolectric.buildService(CarControlFloatingService.class, floating)
                .create().startCommand(0, 1).startCommand(0, 2);
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        View overlay = overlays.get(0);
        long now = SystemClock.uptimeMillis();
        // The finger moves from (100, 100) to (130, 140), a drag of (+30, +40). After it, the
        // overlay's layout params must sit at (80, 90).
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 130, 140, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(80, params.x);
        assertEquals(90, params.y);

        // Exit finishes the activity, and after the looper idles a stop request for the floating
        // service is recorded.
        second.findViewById(R.id.btn_exit).performClick();
        assertTrue(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(floating.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // The service built by its controller is destroyed by hand, since the recorded stop
        // request does not run its lifecycle. Only then are the overlay and isStarted checked.
        service.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(CarControlFloatingService.isStarted);
    }

    /**
     * Idling lets the click's posted work show the dialog before the latest one is fetched.
     */
    private static Dialog openSettings(CarControlActivity activity) {
        activity.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only TYPE_APPLICATION_OVERLAY windows are kept, so activity and dialog windows held by the
     * shadow WindowManager are not counted.
     */
    private static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}
