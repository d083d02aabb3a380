/*
 * Builds 24 equal-width numbered cells and takes every touch on the row itself. onTouchEvent maps
 * each touch x to an hour, rebuilds selected as the span from the down hour to the current hour,
 * recolors the cells, and reports a copy of that list. downHour and wasOnlyDownHour carry the
 * gesture's state from down through move to up or cancel; onScrollStateChange brackets each
 * gesture with true, then false.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 24 hours of a day in one row. Dragging across the row selects the hours from where the
 * finger went down to where it is; a tap on the only selected hour clears the selection. The
 * listener hears the selected hours, in order, while dragging and when the finger lifts.
 */
public class TimeSelectorView extends LinearLayout {

    private static final int HOURS = 24;
    /**
     * Always a contiguous ascending run of hours, or empty.
     */
    private final List<Integer> selected = new ArrayList<>();
    private OnChangeTimeListener onChangeTimeListener;
    /**
     * -1 means no gesture is in progress; moves and ups arriving then are ignored.
     */
    private int downHour = -1;
    private boolean wasOnlyDownHour;

    public TimeSelectorView(Context context) {
        this(context, null);
    }

    public TimeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int hour = 0; hour < HOURS; hour++) {
            TextView cell = new TextView(context);
            cell.setText(String.valueOf(hour));
            cell.setTextSize(10);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshCells();
    }

    public void setOnChangeTimeListener(OnChangeTimeListener listener) {
        onChangeTimeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims every touch, so the cells never get one and all handling happens in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int hour = hourAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over a horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downHour = hour;
                // True when the finger lands on the hour that is already the sole selection; this
                // is the first half of the tap-to-clear test.
                wasOnlyDownHour = selected.size() == 1 && selected.get(0) == hour;
                if (onChangeTimeListener != null) {
                    onChangeTimeListener.onScrollStateChange(true);
                }
                select(downHour, hour, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downHour >= 0) {
                    // Once the finger leaves the down hour, the gesture can no longer clear, even
                    // if it comes back.
                    wasOnlyDownHour = wasOnlyDownHour && hour == downHour;
                    select(downHour, hour, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downHour >= 0) {
                    // Example: with only hour 5 selected, a tap on 5 selects [5] on down, then
                    // clears and reports an empty list; a drag from 5 to 8 ends with [5, 6, 7, 8].
                    if (wasOnlyDownHour && hour == downHour) {
                        selected.clear();
                        refreshCells();
                        notifyChange(false);
                    } else {
                        select(downHour, hour, false);
                    }
                    if (onChangeTimeListener != null) {
                        onChangeTimeListener.onScrollStateChange(false);
                    }
                }
                downHour = -1;
                return true;
            default:
                return true;
        }
    }

    private int hourAt(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return 0;
        }
        // Example: with a 480 px content width, x 100 gives 100 × 24 / 480 = 5; a finger dragged
        // past either edge is clamped to hour 0 or 23.
        int hour = (int) ((x - getPaddingLeft()) * HOURS / width);
        return Math.max(0, Math.min(HOURS - 1, hour));
    }

    private void select(int from, int to, boolean isScrolling) {
        selected.clear();
        for (int hour = Math.min(from, to); hour <= Math.max(from, to); hour++) {
            selected.add(hour);
        }
        refreshCells();
        notifyChange(isScrolling);
    }

    private void notifyChange(boolean isScrolling) {
        if (onChangeTimeListener != null) {
            // A copy, so the listener can keep or change the list without touching selected.
            onChangeTimeListener.onChangeTime(isScrolling, new ArrayList<>(selected));
        }
    }

    private void refreshCells() {
        for (int hour = 0; hour < getChildCount(); hour++) {
            TextView cell = (TextView) getChildAt(hour);
            boolean on = selected.contains(hour);
            cell.setBackgroundResource(on ? R.color.colorPrimary : R.color.window_background);
            cell.setTextColor(getResources().getColor(on ? R.color.white : R.color.text_dark));
        }
    }

    public interface OnChangeTimeListener {
        void onScrollStateChange(boolean isScrolling);

        void onChangeTime(boolean isScrolling, List<Integer> timeList);
    }
}
