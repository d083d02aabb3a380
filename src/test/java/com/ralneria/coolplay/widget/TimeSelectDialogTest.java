/*
 * Shows a TimeSelectDialog fragment on a bare host and drags across a selector treated as 24 equal
 * hour cells. The chosen hours are then read from the text field. A drag selects every hour
 * between its ends in ascending order, whichever way it runs, and replaces the earlier selection.
 * Confirm is clickable only while some hour is selected, and confirming passes the hours to the
 * listener and removes the dialog.
 */
package com.ralneria.coolplay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeSelectDialogTest {

    public static class Host extends BaseActivity {
    }

    /** A finger going down on one hour and up on another, as on the screen. */
    private static void drag(View selector, int fromHour, int toHour) {
        // Each hour is one 24th of the selector's width, and events land at a cell's centre, so
        // hour 8 is at 8.5 cells.
        float cell = selector.getWidth() / 24f;
        long now = SystemClock.uptimeMillis();
        // The down, one move and the up all share one timestamp, and together they form the drag.
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (fromHour + 0.5f) * cell, 1, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (toHour + 0.5f) * cell, 1, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (toHour + 0.5f) * cell, 1, 0));
    }

    @Test
    public void confirmsTheDraggedHoursAndBlocksConfirmWhenTheSelectionIsCleared() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TimeSelectDialog dialog = TimeSelectDialog.newInstance("投放时段");
        List<List<Integer>> confirmed = new ArrayList<>();
        dialog.setConfirmListener(confirmed::add);
        dialog.show(host.getSupportFragmentManager(), "time");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        View selector = root.findViewById(R.id.time_selector);
        View confirm = root.findViewById(R.id.rl_confirm);
        // With nothing selected yet, confirm is not clickable.
        assertFalse(confirm.isClickable());

        drag(selector, 8, 10);
        assertEquals("[8, 9, 10]", ((EditText) root.findViewById(R.id.et_donation_amount)).getText().toString());
        // Dragging from 20 back to 18 still gives ascending hours and drops the 8 to 10 selection.
        drag(selector, 20, 18);
        assertEquals("[18, 19, 20]", ((EditText) root.findViewById(R.id.et_donation_amount)).getText().toString());
        // This first tap selects hour 5 alone.
        drag(selector, 5, 5);
        drag(selector, 5, 5); // a tap on the only selected hour clears it
        assertEquals("", ((EditText) root.findViewById(R.id.et_donation_amount)).getText().toString());
        // Once the selection is empty, confirm is not clickable again.
        assertFalse(confirm.isClickable());

        drag(selector, 3, 4);
        assertTrue(confirm.isClickable());
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener received exactly one list, holding hours 3 and 4.
        assertEquals(Arrays.asList(Arrays.asList(3, 4)), confirmed);
        // Confirming dismisses the dialog, so it is no longer added.
        assertFalse(dialog.isAdded());
    }
}
