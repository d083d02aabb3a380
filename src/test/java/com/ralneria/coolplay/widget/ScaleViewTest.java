/*
 * Feeds hand-built multi-touch events to a ScaleView that wraps one full-size child. A two-finger
 * pinch whose span grows from 400 to 1600 must leave the child at scale 2 on both axes. The
 * mirrored pinch must leave it at 0.5, not back at 1. A one-finger tap must still reach the child
 * with a single pointer.
 */
package com.ralneria.coolplay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleViewTest {

    /**
     * Builds an event with one pointer per x, ids counting up from 0, all at y 1000. The down time
     * and event time are both the current uptime.
     */
    private static MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 1000;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers: down at the spans given, each later span a move. */
    private static void pinch(ScaleView view, float... spans) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
        // The pointer index 1 is packed into the action bits so the event reads as the second
        // finger going down.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, spans[0]));
        for (int i = 1; i < spans.length; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, spans[i]));
        }
        // The second finger lifts at the last span before the first finger lifts.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, spans[spans.length - 1]));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0));
    }

    @Test
    public void twoFingersScaleTheChildFromThePinchStartAndOneFingerReachesIt() {
        ScaleView scaleView = new ScaleView(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        List<Integer> childTouches = new ArrayList<>();
        // Records the pointer count of each event the child sees. The lambda returns add's result,
        // true, so the child consumes them.
        child.setOnTouchListener((v, e) -> childTouches.add(e.getPointerCount()));
        scaleView.addView(child);
        // Both views span 2000 by 2000, so every event point falls inside the child.
        scaleView.layout(0, 0, 2000, 2000);
        child.layout(0, 0, 2000, 2000);

        pinch(scaleView, 400, 800, 1600);
        assertEquals(2f, child.getScaleX(), 0.01f);
        assertEquals(2f, child.getScaleY(), 0.01f);
        // Because this pinch ends at 0.5 rather than 1, it does not build on the scale of 2 the
        // first pinch left.
        pinch(scaleView, 1600, 800, 400);
        assertEquals(0.5f, child.getScaleX(), 0.01f);

        scaleView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000));
        scaleView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1000));
        // The last two child events, the tap's down and up, each carry one pointer.
        assertEquals(Arrays.asList(1, 1), childTouches.subList(childTouches.size() - 2, childTouches.size()));
    }
}
