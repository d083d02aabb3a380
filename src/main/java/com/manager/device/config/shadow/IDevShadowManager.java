package com.manager.device.config.shadow;

import java.util.HashMap;

/**
 * Shadow-service config access for devices. Each boolean method returns true only when FunSDK
 * returned a non-negative handle; get and set results reach listeners added with
 * addDevShadowListener.
 */
public interface IDevShadowManager {


    /**
     * 通过影子服务获取设备配置
     *
     * @param devId      设备ID
     * @param fieldNames 配置项列表
     *                   注：内容可直接写入“配置项名”，也可写为 “配置项名.fieldName” 这种json名；存在某项配置在两个地方都有但意义不同的情况，则最好以后者形式输入。
     */
    boolean getDevCfgsFromShadowService(String devId, String... fieldNames);

    /**
     * 设置设备配置
     *
     * @param devId 设备ID
     * @param map   配置项
     */
    boolean setDevOffLineCfgsToShadowService(String devId, HashMap<String, Object> map);

    /**
     * 通过影子服务监听设备配置变化
     *
     * @param devId      设备ID
     * @param fieldNames 配置项列表
     *                   注：内容可直接写入“配置项名”，也可写为 “配置项名.fieldName” 这种json名；存在某项配置在两个地方都有但意义不同的情况，则最好以后者形式输入。
     */
    boolean startRealTimeDataCallback(String devId, String... fieldNames);

    /**
     * 停止影子服务监听
     *
     * @param devId 设备id
     */
    boolean stopRealTimeDataCallback(String devId);

    /**
     * 添加影子服务监听
     *
     * @param listener 影子服务监听参数
     */
    void addDevShadowListener(OnDevShadowManagerListener listener);

    /**
     * 移除影子服务监听
     *
     * @param listener 影子服务监听参数
     */
    void removeDevShadowListener(OnDevShadowManagerListener listener);

    /**
     * 释放
     */
    void release();
}
