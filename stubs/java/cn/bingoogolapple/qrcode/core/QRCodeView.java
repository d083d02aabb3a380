/**
 * Stand-in for BGAQRCode's scanning view, which is not served here. There is no camera: the view only
 * holds the scan box and the spotting state, and a caller (a test) hands it decoded text through
 * onScanText, which reaches the delegate while spotting is on.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** No camera to open; the preview is this view itself. */
    public void startCamera() {
    }

    public void startSpotAndShowRect() {
        spotting = true;
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void stopCamera() {
        spotting = false;
        scanBoxView.setVisibility(View.GONE);
    }

    /** No torch without a camera. */
    public void openFlashlight() {
    }

    /** No torch without a camera. */
    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Hands in text as if it had been decoded from the camera; returns whether it reached the delegate. */
    public boolean onScanText(String text) {
        if (!spotting || delegate == null) {
            return false;
        }
        delegate.onScanQRCodeSuccess(text);
        return true;
    }
}
