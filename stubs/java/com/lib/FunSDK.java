/**
 * Stand-in for the camera SDK's FunSDK entry point; the camera, the SDK's native library and its
 * cloud (shadow service) can't be had here. Results come back the way the SDK gives them, through
 * IFunSDKResult.OnFunSDKResult posted on the main Looper, from plain in-memory state:
 * each device's shadow config is a JSON object held here, set by SetDevOffLineCfgsToShadowService
 * and read back by GetDevCfgsFromShadowService; a set also reaches receivers that asked to watch
 * the changed fields with AddShadowServiceListener. LAN detection and caching only record what
 * they are given, since there is no device on the network to look for.
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunSDK {
    /** msg.what of a shadow-config read result; DevShadowManager.OnFunSDKResult switches on 8800. */
    private static final int MSG_SHADOW_GET_CONFIG = 8800;
    /** msg.what of a shadow-config write result; DevShadowManager.OnFunSDKResult switches on 8801. */
    private static final int MSG_SHADOW_SET_CONFIG = 8801;
    /** msg.what of a watched field's change; DevShadowManager routes 8802 like 8800. */
    private static final int MSG_SHADOW_CONFIG_CHANGED = 8802;
    /** msg.arg1 of a successful result (DevShadowManager: arg1 >= 0 is success). */
    private static final int RESULT_OK = 0;
    /** Returned for a call with an unknown user id or no device id. */
    private static final int ERR_PARAM = -1;

    private static final Map<Integer, IFunSDKResult> users = new HashMap<>();
    private static int nextUserId = 1;
    private static final Map<String, JsonObject> shadowConfigs = new HashMap<>();
    /** devId -> (user id -> watched field names; empty means all fields). */
    private static final Map<String, Map<Integer, Set<String>>> shadowWatchers = new HashMap<>();
    private static final Map<String, String[]> localDevInfos = new HashMap<>();
    private static final List<byte[]> lanDevCache = new ArrayList<>();
    private static Handler mainHandler;

    /** Registers a result receiver; an id already registered keeps its number and gets the new receiver. */
    public static synchronized int GetId(int id, IFunSDKResult receiver) {
        if (id == 0 || !users.containsKey(id)) {
            id = nextUserId++;
        }
        users.put(id, receiver);
        return id;
    }

    public static synchronized void UnRegUser(int id) {
        users.remove(id);
        for (Map<Integer, Set<String>> watchers : shadowWatchers.values()) {
            watchers.remove(id);
        }
    }

    /** There is no LAN to probe; the request is accepted (0) and nothing more happens. */
    public static int DevIsDetectTCPService(byte[] devInfos, int timeout) {
        return devInfos == null ? ERR_PARAM : 0;
    }

    /** Keeps the serialized LAN device records. */
    public static synchronized int AddLANDevsToCache(byte[] devInfos, int count) {
        if (devInfos == null) {
            return ERR_PARAM;
        }
        lanDevCache.add(devInfos.clone());
        return 0;
    }

    /** Keeps the device's login details. */
    public static synchronized int DevSetDevInfoToLocal(String devId, String user, String pwd, String token) {
        if (devId == null) {
            return ERR_PARAM;
        }
        localDevInfos.put(devId, new String[]{user, pwd, token});
        return 0;
    }

    /**
     * json is {"msg":"getcfg","cfglist":[names]}; answers MSG_SHADOW_GET_CONFIG with a JSON object
     * of the held values of those names (all held values when the list is empty).
     */
    public static synchronized int GetDevCfgsFromShadowService(int user, String devId, String json, int timeout, int seq) {
        if (!users.containsKey(user) || devId == null) {
            return ERR_PARAM;
        }
        Set<String> names = names(json);
        JsonObject held = config(devId);
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : held.entrySet()) {
            if (names.isEmpty() || names.contains(e.getKey())) {
                result.add(e.getKey(), e.getValue());
            }
        }
        post(user, MSG_SHADOW_GET_CONFIG, devId, result.toString());
        return 0;
    }

    /**
     * json is {"msg":"setcfg","cfglist":{name:value,...}}; merges the values into the device's
     * config, answers MSG_SHADOW_SET_CONFIG, then sends MSG_SHADOW_CONFIG_CHANGED with the changed
     * values to each receiver watching them.
     */
    public static synchronized int SetDevOffLineCfgsToShadowService(int user, String devId, String json, int timeout, int seq) {
        if (!users.containsKey(user) || devId == null) {
            return ERR_PARAM;
        }
        JsonElement list = parse(json).get("cfglist");
        JsonObject changes = list != null && list.isJsonObject() ? list.getAsJsonObject() : new JsonObject();
        JsonObject held = config(devId);
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            held.add(e.getKey(), e.getValue());
        }
        post(user, MSG_SHADOW_SET_CONFIG, devId, changes.toString());
        Map<Integer, Set<String>> watchers = shadowWatchers.get(devId);
        if (watchers != null) {
            for (Map.Entry<Integer, Set<String>> w : watchers.entrySet()) {
                JsonObject seen = new JsonObject();
                for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                    if (w.getValue().isEmpty() || w.getValue().contains(e.getKey())) {
                        seen.add(e.getKey(), e.getValue());
                    }
                }
                if (seen.size() > 0) {
                    post(w.getKey(), MSG_SHADOW_CONFIG_CHANGED, devId, seen.toString());
                }
            }
        }
        return 0;
    }

    /** json is {"msg":"monitorcfg","cfglist":[names]}; watches those names of the device for user. */
    public static synchronized int AddShadowServiceListener(int user, String devId, String json) {
        if (!users.containsKey(user) || devId == null) {
            return ERR_PARAM;
        }
        Map<Integer, Set<String>> watchers = shadowWatchers.get(devId);
        if (watchers == null) {
            watchers = new HashMap<>();
            shadowWatchers.put(devId, watchers);
        }
        watchers.put(user, names(json));
        return 0;
    }

    public static synchronized int RemoveShadowServiceListener(String devId) {
        if (devId == null) {
            return ERR_PARAM;
        }
        shadowWatchers.remove(devId);
        return 0;
    }

    private static JsonObject config(String devId) {
        JsonObject held = shadowConfigs.get(devId);
        if (held == null) {
            held = new JsonObject();
            shadowConfigs.put(devId, held);
        }
        return held;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = json == null ? null : JsonParser.parseString(json);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Set<String> names(String json) {
        Set<String> names = new HashSet<>();
        JsonElement list = parse(json).get("cfglist");
        if (list != null && list.isJsonArray()) {
            JsonArray array = list.getAsJsonArray();
            for (JsonElement e : array) {
                if (e.isJsonPrimitive()) {
                    names.add(e.getAsString());
                }
            }
        }
        return names;
    }

    /** Delivers a result on the main Looper to the receiver registered under user at that time. */
    private static void post(final int user, final int what, final String devId, String json) {
        final byte[] text = json.getBytes(StandardCharsets.UTF_8);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IFunSDKResult receiver;
                synchronized (FunSDK.class) {
                    receiver = users.get(user);
                }
                if (receiver == null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = RESULT_OK;
                MsgContent content = new MsgContent();
                content.str = devId;
                content.pData = new byte[text.length + 1]; // zero-terminated, as G.ToString reads it
                System.arraycopy(text, 0, content.pData, 0, text.length);
                receiver.OnFunSDKResult(msg, content);
            }
        });
    }
}
