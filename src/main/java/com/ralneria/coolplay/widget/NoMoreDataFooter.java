/*
 * Builds a fixed footer view: a gray, centered no-more-data label in a frame whose height it
 * reports to SmoothRefreshLayout. It has no refresh animation, so every refresh and position
 * callback is left empty and the view looks the same in every state.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * A SmoothRefreshLayout footer that only says there is no more data.
 */
public class NoMoreDataFooter extends FrameLayout implements IRefreshView<IIndicator> {

    private final int height;

    public NoMoreDataFooter(Context context) {
        super(context);
        // 48 dp converted to pixels, e.g. 96 at density 2; returned from getCustomHeight as the
        // footer's height.
        height = (int) (48 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setText(R.string.no_more_data);
        textView.setTextColor(getResources().getColor(R.color.gray));
        textView.setTextSize(13);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public int getType() {
        // Marks this view as a footer, not a header, for the layout.
        return TYPE_FOOTER;
    }

    @Override
    public int getStyle() {
        return STYLE_DEFAULT;
    }

    @Override
    public int getCustomHeight() {
        return height;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Nothing moves or changes text here, so the gesture and refresh hooks below do nothing.
     */
    @Override
    public void onFingerUp(SmoothRefreshLayout layout, IIndicator indicator) {
    }

    @Override
    public void onReset(SmoothRefreshLayout layout) {
    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout layout) {
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator) {
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
    }

    @Override
    public void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
    }
}
