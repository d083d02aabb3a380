/*
 * Shows a draggable 500 by 500 pixel overlay window, inflated from activity_car_control, at 50,50
 * from the top-left of the screen. onCreate builds the window parameters, onStartCommand adds the
 * view at most once, and onDestroy removes it. The touch listener moves the window by changing the
 * shared layoutParams and reapplying them. A main-thread handler, once a message 0 arrives, counts
 * imageIndex through 0 to 4 every 2 seconds.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ralneria.coolplay.R;

public class CarControlFloatingService extends Service {
    /**
     * A public static flag, true from onCreate until onDestroy.
     */
    public static boolean isStarted = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View displayView;

    private Handler changeImageHandler;
    private int imageIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;

        // 获取WindowManager服务
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 设置LayoutParams(全局变量）相关参数
        layoutParams = new WindowManager.LayoutParams();

        // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
       } else {
           layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
       }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With FLAG_NOT_FOCUSABLE, key input stays with the app underneath. With
        // FLAG_NOT_TOUCH_MODAL, touches outside the 500 by 500 area pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.width = 500;
        layoutParams.height = 500;

        layoutParams.x = 50;
        layoutParams.y = 50;

        // Runs on the main looper, so its messages are handled on the UI thread.
        changeImageHandler = new Handler(getMainLooper(), changeImageCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }


    private void showFloatingWindow() {
        // The null check stops repeated start commands from adding a second view. Without overlay
        // permission nothing is shown, and a later start command tries again.
        if (displayView == null && Settings.canDrawOverlays(this)) {
            // 获取浮动窗口布局
            displayView = LayoutInflater.from(this).inflate(R.layout.activity_car_control, null);
            displayView.setOnTouchListener(new FloatingOnTouchListener());

            windowManager.addView(displayView, layoutParams);
        }
    }


    @Override
    public void onDestroy() {
        // Only a view that was added is removed.
        if (displayView != null) {
            windowManager.removeView(displayView);
        }
        isStarted = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    private class FloatingOnTouchListener implements View.OnTouchListener {

        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // Raw screen coordinates are used because the view moves under the finger. Each move
            // shifts the window by the change since the last event. For example, a press at
            // (300,400) followed by a move to (320,390) moves the window from (50,50) to (70,40).
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    x = (int)event.getRawX();
                    y = (int)event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int)event.getRawX();
                    int nowY = (int)event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;

                    windowManager.updateViewLayout(v, layoutParams);
                    break;
            }
            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    }


    private Handler.Callback changeImageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Each message 0 advances the index and posts another one 2 seconds later. For
            // example, from 4 the index goes to 5 and wraps to 0.
            if (msg.what == 0){
                imageIndex++;

                if (imageIndex >= 5){
                    imageIndex = 0;
                }

                changeImageHandler.sendEmptyMessageDelayed(0, 2000);
            }

            return false;
        }
    };
}
