/*
 * Wraps the FunSDK shadow-service calls that read, write and watch device configuration, and
 * passes their asynchronous results on to registered listeners. One lazily created instance
 * registers itself with FunSDK for the user id that each request carries, so replies arrive in
 * OnFunSDKResult. That method routes them by message code to the get or set dispatcher. Request
 * methods return at once, reporting only whether FunSDK accepted the call. release undoes the
 * registration and drops the instance, so the next getInstance starts fresh.
 */
package com.manager.device.config.shadow;

import android.os.Message;

import com.basic.G;
import com.google.gson.Gson;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DevShadowManager implements IDevShadowManager, IFunSDKResult {
    private int userId;
    /**
     * Keyed by listener hashCode, so adding one listener twice keeps a single entry, and two
     * listeners with equal hashCode replace each other.
     */
    private Map<Integer, OnDevShadowManagerListener> devShadowManagerListenerMap;
    private static DevShadowManager devShadowManager;

    private DevShadowManager() {
        // The returned id, obtained with this instance as the result target, is what routes
        // replies back to OnFunSDKResult.
        userId = FunSDK.GetId(userId, this);
        devShadowManagerListenerMap = new HashMap<>();
    }

    public static synchronized DevShadowManager getInstance() {
        if (devShadowManager == null) {
            devShadowManager = new DevShadowManager();
        }
        return devShadowManager;
    }

    /**
     * Gson turns the map into {"msg":"getcfg","cfglist":[...]}, with the varargs array as a JSON
     * array; true means only a non-negative FunSDK return, and the data arrives later through
     * onDevShadowConfigResult.
     */
    @Override
    public boolean getDevCfgsFromShadowService(String devId, String... fieldNames) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", "getcfg");
        map.put("cfglist", fieldNames);
        int resultHandle = FunSDK.GetDevCfgsFromShadowService(userId, devId, new Gson().toJson(map), 5000, 0);
        return resultHandle >= 0;
    }

    /**
     * Same request shape with msg "setcfg", but cfglist is the caller's map serialized as a JSON
     * object.
     */
    @Override
    public boolean setDevOffLineCfgsToShadowService(String devId, HashMap<String, Object> map) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("msg", "setcfg");
        data.put("cfglist", map);
        int resultHandle = FunSDK.SetDevOffLineCfgsToShadowService(userId, devId, new Gson().toJson(data), 5000, 0);
        return resultHandle >= 0;
    }

    @Override
    public boolean startRealTimeDataCallback(String devId, String... fieldNames) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", "monitorcfg");
        map.put("cfglist", fieldNames);
        int resultHandle = FunSDK.AddShadowServiceListener(userId, devId, new Gson().toJson(map));
        return resultHandle >= 0;
    }

    @Override
    public boolean stopRealTimeDataCallback(String devId) {
        int resultHandle = FunSDK.RemoveShadowServiceListener(devId);
        return resultHandle >= 0;
    }

    @Override
    public void addDevShadowListener(OnDevShadowManagerListener listener) {
        if (devShadowManagerListenerMap != null && listener != null) {
            devShadowManagerListenerMap.put(listener.hashCode(), listener);
        }
    }

    @Override
    public void removeDevShadowListener(OnDevShadowManagerListener listener) {
        if (devShadowManagerListenerMap != null && listener != null) {
            devShadowManagerListenerMap.remove(listener.hashCode());
        }
    }

    /**
     * Afterwards add and remove calls on this object do nothing because the map is null, and
     * getInstance builds a new instance with a new id.
     */
    @Override
    public void release() {
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
        if (devShadowManagerListenerMap != null) {
            devShadowManagerListenerMap.clear();
            devShadowManagerListenerMap = null;
        }
        devShadowManager = null;
    }


    private void dealWithGetConfigCallback(Message msg, MsgContent msgContent) {
        String devId = msgContent.str;
        if (devShadowManagerListenerMap != null) {
            Set<Map.Entry<Integer, OnDevShadowManagerListener>> entries = devShadowManagerListenerMap.entrySet();
            for (Map.Entry<Integer, OnDevShadowManagerListener> entry : entries) {
                if (entry != null && entry.getValue() != null) {
                    // Each listener gets the typed callback first and then the raw message; a null
                    // pData gives a null jsonData.
                    entry.getValue().onDevShadowConfigResult(devId, msgContent.pData == null ? null : G.ToString(msgContent.pData), msg.arg1);
                    entry.getValue().onFunSDKResult(msg, msgContent);
                }
            }
        }
    }

    private void dealWithSetConfigCallback(Message msg, MsgContent msgContent) {
        String devId = msgContent.str;
        if (devShadowManagerListenerMap != null) {
            Set<Map.Entry<Integer, OnDevShadowManagerListener>> entries = devShadowManagerListenerMap.entrySet();
            for (Map.Entry<Integer, OnDevShadowManagerListener> entry : entries) {
                if (entry != null && entry.getValue() != null) {
                    // Success comes from the sign of msg.arg1: -1 gives false, 0 gives true.
                    entry.getValue().onSetDevShadowConfigResult(devId, msg.arg1 >= 0, msg.arg1);
                    entry.getValue().onFunSDKResult(msg, msgContent);
                }
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 8800://影子服务获取设备配置
            // 8802 shares the 8800 handler; any other code is ignored, and 0 is returned either
            // way.
            case 8802:
                dealWithGetConfigCallback(msg, msgContent);
                break;
            case 8801://影子服务设置设备配置
                dealWithSetConfigCallback(msg, msgContent);
                break;
        }
        return 0;
    }
}
