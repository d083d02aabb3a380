/*
 * Groups the two interfaces of a view/presenter pair for a live device monitoring screen. The
 * presenter side takes commands such as login, play, record, intercom, stream switching, pan-tilt,
 * presets, lights, feeding and capture. The view side receives the results as callbacks. Most
 * presenter methods take a channel ID that names the video channel they act on. A few device-wide
 * calls, such as login, pan-tilt, presets and light control, take none.
 */
package com.ralneria.coolplay.activity.ui.car.contract;

import android.content.Context;
import android.view.ViewGroup;

import com.lib.sdk.bean.ElectCapacityBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.xm.linke.face.FaceFeature;

public class DevMonitorContract {

    /**
     * Implemented by the screen that shows the video. Each on-prefixed method is a result
     * callback, and getContext exposes the screen's Android context to the presenter side.
     */
    public interface IDevMonitorView {
        /**
         * 上下文信息
         */
        Context getContext();

        /**
         * 设备登录结果回调
         */
        void onLoginResult(boolean success, int errCode);

        /**
         * 实时播放状态回调
         */
        void onPlayState(int channelId, int playType, int error);

        /**
         * Wi-Fi信号等级回调
         */
        void onWiFiSignalLevelResult(WifiRouteInfo info);

        /**
         * 清晰度回调
         */
        void onVideoRateResult(String result);

        /**
         * 人脸识别框绘制回调
         */
        void onUpdateFaceFrameView(FaceFeature[] faceFeatures, int width, int height);

        /**
         * 灯控相关信息
         */
        void onLightCtrlResult(String result);

        /**
         * 电量
         */
        void onElectCapacityResult(ElectCapacityBean result);

        /**
         * 喂食结果
         */
        void onFeedResult(boolean success, byte[] data, String msg);
    }


    /**
     * Commands the screen sends to its presenter. changeStream, getStreamType and getPlayState
     * return plain ints whose values are defined by the implementing class, not here.
     */
    public interface IDevMonitorPresenter {
        /**
         * 初始化
         */
        void initMonitor(int channelId, ViewGroup viewGroup);

        /**
         * 登录设备
         */
        void loginDev();

        /**
         * 开始播放实时监视
         */
        void startMonitor(int channelId);

        /**
        * 开始播放实时监视
        */
        void startMonitor(int channelId,String devId , String devPassword);

        /**
         * 停止播放实时监视
         */
        void stopMonitor(int channelId);

        /**
         * 销毁实时监视
         */
        void destroyMonitor(int channelId);

        /**
         * 抓图
         */
        void capture(int channelId);

        /**
         * 开始录像
         */
        void startRecord(int channelId);

        /**
         * 停止录像
         */
        void stopRecord(int channelId);

        /**
         * 开始双向对讲
         */
        void startDoubleIntercom(int channelId);

        /**
         * 开始单独对讲
         */
        void startSingleIntercomAndSpeak(int channelId);

        /**
         * 当前是单独对讲，此时选择单独听
         */
        void stopSingleIntercomAndHear(int channelId);

        /**
         * 停止对讲
         */
        void stopIntercom(int channelId);

        /**
         * 切换码流
         */
        int changeStream(int channelId);

        /**
         * 获取码流
         */
        int getStreamType(int channelId);

        /**
         * 获取播放状态
         */
        int getPlayState(int channelId);

        /**
         * 是否只支持垂直方向
         */
        boolean isOnlyVertically();

        /**
         * 是否只支持水平方向
         */
        boolean isOnlyHorizontal();

        /**
         * 打开语音
         */
        void openVoice(int channelId);

        /**
         * 关闭语音
         */
        void closeVoice(int channelId);

        /**
         * 是否正在录像
         */
        boolean isRecording(int channelId);

        /**
         * Reports whether the given channel is currently shown full screen; it pairs with
         * setVideoFullScreen below.
         */
        boolean isVideoFullScreen(int channelId);

        /**
         * 是否正在对讲
         */
        boolean isTalking(int channelId);

        /**
         * 云台控制
         */
        void devicePTZControl(int duration, int ptzCmd, boolean rotate);

        /**
         * 预制点操作
         */
        void addPreset(int duration, int presetId);

        /**
         * 预制点操作
         */
        void turnToPreset(int duration, int presetId);

        /**
         * Turns full-screen display on or off for one channel, and isVideoFullScreen reads that
         * state back.
         */
        void setVideoFullScreen(int channelId, boolean isFull);

        /**
         * 设置声音播放模式
         */
        void setSpeakerType(int channelId, int speakerType);

        /**
         * 设置实时数据接收权限
         */
        void setRealTimeEnable(boolean enable);

        /**
         * 翻转视频
         */
        void setVideoFlip(int channelId);

        /**
         * 获取灯控配置
         */
        void getLightCtrlConfig();

        /**
         * 实时喂食
         */
        void feeding(int channelId);

        /**
         * 是否支持灯控
         */
        boolean isSupportLightCtrl();


        /**
         * Hands the presenter a channel ID outside any single command, separately from the channel
         * argument that the other methods take.
         */
        void setChannelId(int channelId);

        /**
         * Declared alongside capture, and like it takes only a channel ID. Its name adds saving
         * the picture taken from the device.
         */
        void capturePicFromDevAndSave(int channelId);
    }

}
