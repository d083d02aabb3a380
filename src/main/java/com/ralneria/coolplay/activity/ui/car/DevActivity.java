/*
 * Plays the live video feed of one car's camera in a single-window layout. The car arrives as a
 * Parcelable intent extra, and its camera id plus channel 0 configure a DevMonitorPresenter. The
 * presenter then follows the activity lifecycle: init in onCreate, start in onResume, stop in
 * onStop, and destroy and release in onDestroy. Sound is turned on three seconds after creation.
 * Of the view callbacks, only onPlayState does anything, and it just logs the state.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.sdk.bean.ElectCapacityBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.car.contract.DevMonitorContract;
import com.ralneria.coolplay.activity.ui.car.contract.DevMonitorPresenter;
import com.ralneria.coolplay.domain.Car;
import com.xm.linke.face.FaceFeature;
import com.xm.ui.media.MultiWinLayout;

/**
 * 设备实时预览
 *
 */
public class DevActivity extends AppCompatActivity implements DevMonitorContract.IDevMonitorView {
    /**
     * setViewCount(1) on this layout returns the single play window used here.
     */
    private MultiWinLayout playWndLayout;
    private ViewGroup[] playViews;

    protected DevMonitorPresenter presenter;
    private String cameraId= "";
    //当前游玩的车
    private Car car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev);
        presenter = new DevMonitorPresenter(this);

        playWndLayout = findViewById(R.id.layoutPlayWnd);
        playViews = playWndLayout.setViewCount(1);
        // The intent must carry a Car under the key car, as start() supplies it, because the next
        // line reads from it.
        car = getIntent().getParcelableExtra("car");
        cameraId = car.getCameraId();

        presenter.setDevId(cameraId);
        // Channel 0 matches the 0 passed to initMonitor, startMonitor, stopMonitor and
        // destroyMonitor.
        presenter.setChannelId(0);
        presenter.initMonitor(0, playViews[0]);
        //延时3秒开声音
        playWndLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Voice is opened on whichever window the layout reports as selected.
                presenter.openVoice(playWndLayout.getSelectedId());
            }
        }, 3000);
    }

    @Override
    public void onPlayState(int channelId, int state, int error) {
        Log.i("onPlayState", "onPlayState: state"+state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts on every resume and stops on every stop.
        presenter.startMonitor(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stopMonitor(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The monitor is destroyed before the presenter is released.
        presenter.destroyMonitor(0);
        presenter.release();
    }

    /**
     * 码流
     *
     * @param rate 码流值
     */
    @Override
    public void onVideoRateResult(String rate) {

    }

    /**
     * 灯光控制
     *
     * @param result 灯光结果
     */
    @Override
    public void onLightCtrlResult(String result) {

    }

    /**
     * WiFi信号强度
     *
     * @param result 结果
     */
    @Override
    public void onWiFiSignalLevelResult(WifiRouteInfo result) {

    }

    /**
     * 设备的电量值
     *
     * @param result 结果
     */
    @Override
    public void onElectCapacityResult(ElectCapacityBean result) {

    }

    /**
     * 人脸帧
     *
     * @param faceFeatures 提取出的FaceFeature
     * @param width        原图宽
     * @param height       原图高
     */
    @Override
    public void onUpdateFaceFrameView(FaceFeature[] faceFeatures, int width, int height) {

    }

    /**
     * 反馈结果
     *
     * @param success 是否成功
     * @param tip     提示
     * @param jsonStr 原始字符串
     */
    @Override
    public void onFeedResult(boolean success, byte[] tip, String jsonStr) {

    }

    /**
     * 登陆结果
     *
     * @param success 是否成功
     * @param errCode 状态码
     */
    @Override
    public void onLoginResult(boolean success, int errCode) {

    }

    /**
     * Entry point that packs the car under the same key that onCreate reads.
     */
    public static void start(Context context, Car car) {
        Intent intent = new Intent(context, DevActivity.class);
        intent.putExtra("car", car);
        context.startActivity(intent);
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
