/*
 * Runs a ZBar camera scanner and returns the first decoded code to the caller. onStart starts the
 * preview and recognition, onStop stops the camera, and onDestroy releases the view. A successful
 * scan sets RESULT_OK with the text under "data" and closes. A camera error sets RESULT_CANCELED.
 * While scanning, a low-light hint is added to or removed from the scan box tip as brightness
 * changes, and a button toggles the flashlight.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.ToastUtil;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = "ScanActivity";

    private ZBarView mZBarView;
    /**
     * Tracks the flashlight state for the toggle button; it starts off, and its icon shows the
     * action the next tap will take.
     */
    private boolean openFlash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        mZBarView = findViewById(R.id.zbarview);
        mZBarView.setDelegate(this);

        ImageView flashSwitch = findViewById(R.id.iv_light_switch);
        flashSwitch.setOnClickListener(v -> {
            if (!openFlash) {
                openFlash = true;
                mZBarView.openFlashlight();
                flashSwitch.setImageResource(R.drawable.ic_flash_off);
            } else {
                openFlash = false;
                mZBarView.closeFlashlight();
                flashSwitch.setImageResource(R.drawable.ic_flash_on);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZBarView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZBarView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZBarView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "onScanQRCodeSuccess: " + result);
        // The decoded text goes back under the "data" extra, and finish ends scanning after the
        // first result.
        setResult(RESULT_OK, new Intent().putExtra("data", result));
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZBarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The brightness callback can fire many times, and the contains check stops the hint
            // from being appended more than once.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cutting at the hint's first index restores the tip text as it was before the
                // hint was added.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.show("扫描失败");
        setResult(RESULT_CANCELED);
        finish();
    }
}
