/*
 * Checks that the about screen opens with its title and a version label of 1.0.
 */
package com.ralneria.coolplay.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        // No server or login is needed here. setup() takes the activity through create, start and
        // resume.
        IntroduceActivity about = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        assertEquals("关于我们", ((MyTitleBar) about.findViewById(R.id.title_bar)).titleView.getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
