/*
 * Draws a picker wheel as a vertical stack of visibleItems child views, with texts from an
 * AbstractWheelTextAdapter and the current item in the middle slot. The wheel handles every touch
 * itself: a drag turns finger travel into whole steps through setCurrentItem, and a tap makes the
 * tapped slot current. Each change refills the slots through rebuild and notifies the changing
 * listeners, and scroll listeners hear one start and one finish for each drag or tap.
 */
package com.ralneria.coolplay.widget.datechoose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralneria.coolplay.widget.datechoose.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the visible items around the current one, which sits in the middle.
 * Dragging moves the current item one step per item height; a tap on an item makes it current.
 * A cyclic wheel runs from the last item to the first.
 */
public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * touchSlop is the distance in pixels the finger must move from the down point before the
     * gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    /**
     * downY is where the gesture began and is used for the drag threshold. lastY is the point the
     * last whole step was counted from, so travel shorter than one item height carries over into
     * the next move.
     */
    private float downY;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The old children are dropped because rebuild reuses children by slot and only adds
        // missing ones; without this, a smaller count would leave extra slots behind.
        removeAllViews();
        rebuild();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Example with 12 items: index -1 becomes 11 on a cyclic wheel and 0 on a plain one, and
        // index 14 becomes 2 or 11.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        // Listeners are called on a copy of the list, so a listener may add listeners while it is
        // being notified.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Fills the slots from the top: the current item is in the middle one. */
    private void rebuild() {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // With 5 slots, half is 2, so current item 0 gives indexes -2 to 2. A cyclic wheel of 12
        // maps -2 and -1 to 10 and 11. A plain wheel fills those slots with item 0 and hides them,
        // which keeps their space so the current item stays in the middle.
        int half = visibleItems / 2;
        for (int slot = 0; slot < visibleItems; slot++) {
            int index = currentItem - half + slot;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            View cached = slot < getChildCount() ? getChildAt(slot) : null;
            boolean inRange = index >= 0 && index < count;
            View item = adapter.getItem(inRange ? index : 0, cached, this);
            item.setVisibility(inRange ? VISIBLE : INVISIBLE);
            if (cached == null) {
                addView(item);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true here means the wheel takes every touch, so its item views never receive
        // one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over a gesture that began on the
                    // wheel. Returning true then delivers the rest of the gesture here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    notifyScrollingStarted();
                }
                if (scrolling) {
                    int itemHeight = itemHeight();
                    // A finger moving up gives positive steps, which advance to later items. With
                    // items 40 pixels high, moving from 200 to 115 gives 2 steps, lastY becomes
                    // 120, and the remaining 5 pixels count toward the next step.
                    int steps = (int) ((lastY - event.getY()) / itemHeight);
                    if (steps != 0) {
                        lastY -= steps * itemHeight;
                        setCurrentItem(currentItem + steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling) {
                    notifyScrollingStarted();
                    // This is a tap, so the slot under the finger becomes current. With 5 slots of
                    // 40 pixels, a tap at 170 falls in slot 4, two items after the current one.
                    // The start is sent first so listeners still get a start and finish pair.
                    int slot = (int) (event.getY() / itemHeight());
                    setCurrentItem(currentItem + slot - visibleItems / 2);
                }
                scrolling = false;
                notifyScrollingFinished();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still sends its finish, while a cancelled tap sends nothing.
                if (scrolling) {
                    scrolling = false;
                    notifyScrollingFinished();
                }
                return true;
            default:
                return true;
        }
    }

    private int itemHeight() {
        int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        // The height is at least 1 so the step and slot divisions never divide by zero before
        // layout.
        return Math.max(1, height);
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
