/*
 * Shows RightMenuPopupWindow as a drop-down from a bare BaseActivity host. With two labels, it
 * must render one row per label. Clicking a row must hand the listener a view tagged with that
 * row's label. Built through the three-argument constructor with a null list and 0, the popup must
 * still show, with no rows.
 */
package com.ralneria.coolplay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class RightMenuPopupWindowTest {

    /**
     * An empty subclass, so Robolectric can build a BaseActivity to host the popup.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void showsEachItemAndTellsTheListenerWhichOneWasTapped() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RightMenuPopupWindow menu = new RightMenuPopupWindow(host, Arrays.asList("分享", "举报"));
        List<Object> tapped = new ArrayList<>();
        menu.setOnClickListener(view -> tapped.add(view.getTag()));
        menu.showAsDropDown(host.getWindow().getDecorView());
        // Runs pending main-looper work so the popup and its list are laid out before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isShowing());

        RecyclerView list = menu.getContentView().findViewById(R.id.rv_menu_list);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("举报", ((TextView) second.findViewById(R.id.tv_dialog_item)).getText().toString());
        // Clicking the second row before the first shows that tags reach the listener in click
        // order, not list order.
        second.performClick();
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("举报", "分享"), tapped);
    }

    @Test
    public void aMenuBuiltFromAStyleShowsEmpty() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // With a null item list, the popup still shows, with an empty list.
        RightMenuPopupWindow menu = new RightMenuPopupWindow(host, null, 0);
        menu.showAsDropDown(host.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isShowing());
        assertEquals(0, ((RecyclerView) menu.getContentView().findViewById(R.id.rv_menu_list)).getChildCount());
    }
}
