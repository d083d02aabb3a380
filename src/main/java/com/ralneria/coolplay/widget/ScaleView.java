/*
 * Frame layout that lets a pinch resize its first child. Touch streams with two or more pointers
 * are intercepted from the children and fed to a ScaleGestureDetector, whose listener sets the
 * child's X and Y scale. Single-finger events go to the children first, and any that reach
 * onTouchEvent are consumed.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

public class ScaleView extends FrameLayout {

    private ScaleGestureDetector scaleGestureDetector;//捏合手势 监听者
    private boolean needToHandle;//是否处理--捏合手势

    // 上次两指捏合时间
    private long lastMultiTouchTime = 0;

    public ScaleView(Context context) {
        super(context);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 将两根手指及以上的事件拦截给自己
        return event.getPointerCount() > 1;//多个手指
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多指操作时交给捏合手势处理
        if (event.getPointerCount() > 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://第一根手指按下
                    needToHandle = true;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP://第二根手指抬起
                    needToHandle = true;
                    break;
            }
            // The detector's own handled flag becomes this view's return value.
            return scaleGestureDetector.onTouchEvent(event);
        }
        // Consuming single-pointer events keeps this view receiving the stream.
        return true;
    }

    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previousSpan = detector.getPreviousSpan();
            float currentSpan = detector.getCurrentSpan();
            float scaleFactor = detector.getScaleFactor();

            View child = getChildAt(0);
            ViewHelper.setScaleX(child, scaleFactor);//多个手指同时缩放
            ViewHelper.setScaleY(child, scaleFactor);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting the begin lets onScale calls follow.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            lastMultiTouchTime = System.currentTimeMillis();
        }
    }

}
