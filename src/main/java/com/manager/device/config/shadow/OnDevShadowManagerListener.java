package com.manager.device.config.shadow;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Receives shadow-service results from DevShadowManager. onFunSDKResult is called after each typed
 * callback with the raw message, and its return value is ignored.
 */
public abstract class OnDevShadowManagerListener {

    /**
     * 获取设备配置回调
     *
     * @param devId    设备id
     * @param jsonData Json格式的设备配置信息
     * @param result   结果码
     */
    public abstract void onDevShadowConfigResult(String devId, String jsonData, int result);

    /**
     * 设置设备配置回调
     *
     * @param devId         设备id
     * @param operatSuccess 是否操作成功
     * @param result        结果码
     */
    public abstract void onSetDevShadowConfigResult(String devId, boolean operatSuccess, int result);

    /**
     * 接口返回
     *
     * @param msg        消息内容
     * @param msgContent 消息实体
     */
    public int onFunSDKResult(Message msg, MsgContent msgContent) {
        // Does nothing by default, so subclasses override it only when they need the raw message.
        return 0;
    }

}
