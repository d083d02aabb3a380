/*
 * Exercises the device shadow manager singleton in a Robolectric environment. A recorder listener
 * collects config answers and set results for device CAM0001 while the wifi-mode field is watched,
 * two values are written, and values are read back. After release, getInstance returns a new
 * instance that still reads the values written before, and the old recorder hears nothing from it.
 * Answers arrive through the main looper, which the test drains with idle after each request.
 */
package com.ralneria.coolplay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.manager.device.config.shadow.DevShadowManager;
import com.manager.device.config.shadow.OnDevShadowManagerListener;
import com.manager.device.config.shadow.ShadowConfigEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevShadowManagerTest {

    /**
     * Records each config answer as the device id and JSON joined by a space, and each set result
     * as its success flag.
     */
    private static class Recorder extends OnDevShadowManagerListener {
        final List<String> configs = new ArrayList<>();
        final List<Boolean> sets = new ArrayList<>();

        @Override
        public void onDevShadowConfigResult(String devId, String jsonData, int result) {
            configs.add(devId + " " + jsonData);
        }

        @Override
        public void onSetDevShadowConfigResult(String devId, boolean operatSuccess, int result) {
            sets.add(operatSuccess);
        }
    }

    @Test
    public void getsSetsAndWatchesConfigAndWorksAgainAfterRelease() {
        String wifiMode = ShadowConfigEnum.FunEnum.SWITCH_WIFI_MODE.getFieldName();
        assertEquals("Consumer.SwitchWifiMode", wifiMode);

        DevShadowManager manager = DevShadowManager.getInstance();
        Recorder recorder = new Recorder();
        manager.addDevShadowListener(recorder);
        // Only the wifi-mode field is watched.
        assertTrue(manager.startRealTimeDataCallback("CAM0001", wifiMode));
        HashMap<String, Object> values = new HashMap<>();
        values.put(wifiMode, 1);
        values.put("bl", 80);
        // Both values are written in one call, which reports success once through the set
        // callback.
        assertTrue(manager.setDevOffLineCfgsToShadowService("CAM0001", values));
        // Callbacks are posted to the main looper, so nothing is recorded until it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.sets.size());
        assertTrue(recorder.sets.get(0));
        // The watcher hears only the watched field change.
        assertEquals(1, recorder.configs.size());
        // substring(8) cuts off "CAM0001 " (7 characters plus the space), leaving only the JSON.
        assertEquals(1, JSON.parseObject(recorder.configs.get(0).substring(8)).getIntValue(wifiMode));
        // A size of 1 shows the watcher reported wifi mode but not the "bl" value written with it.
        assertEquals(1, JSON.parseObject(recorder.configs.get(0).substring(8)).size());

        assertTrue(manager.getDevCfgsFromShadowService("CAM0001", "bl"));
        shadowOf(Looper.getMainLooper()).idle();
        // Reading "bl" alone adds a second config answer holding only that value.
        assertEquals("CAM0001 {\"bl\":80}", recorder.configs.get(1));

        manager.release();
        DevShadowManager again = DevShadowManager.getInstance();
        // release drops the singleton, so getInstance builds a new instance.
        assertNotSame(manager, again);
        Recorder second = new Recorder();
        again.addDevShadowListener(second);
        // Both values written before release are read back through the new instance, so they
        // outlive it.
        assertTrue(again.getDevCfgsFromShadowService("CAM0001", wifiMode, "bl"));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject config = JSON.parseObject(second.configs.get(0).substring(8));
        assertEquals(80, config.getIntValue("bl"));
        assertEquals(1, config.getIntValue(wifiMode));
        // The first recorder still holds 2 answers, so nothing from the new instance reached the
        // listener added to the released one.
        assertEquals(2, recorder.configs.size());
        // Released again so no instance is left over for other tests.
        again.release();
    }
}
