/*
 * Writes three small PNG files to the cache directory and wraps each path in a Message. It hands
 * these to a ChatFileShowPageView that starts hidden. Showing from position 1 must make the view
 * visible, with a three-page pager on that page. The first back press reports position 1 to
 * onGetImageRectInfo and hides the view. A second back press, once the view is gone, returns true.
 */
package com.ralneria.coolplay.widget;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFileShowPageViewTest {

    @Test
    public void showsTheMessagesPicturesFromTheTappedOneAndBackHidesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Real files are needed because each message's content is the picture's file path.
            File file = new File(activity.getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Message message = new Message();
            message.setId("p" + i);
            message.setContent(file.getPath());
            pictures.add(message);
        }
        ChatFileShowPageView view = new ChatFileShowPageView(activity, null);
        // Starting hidden lets the later visibility check show that showBigPictures made the view
        // visible.
        view.setVisibility(View.GONE);
        activity.setContentView(view);
        List<Integer> closedAt = new ArrayList<>();
        view.init(pictures, false, new ChatFileShowPageView.InteractionListener() {
            @Override
            public Info onGetImageRectInfo(int position) {
                closedAt.add(position);
                // With no rect returned, the view is still expected to reach GONE.
                return null;
            }

            @Override
            public void onPageChange(int position) {
            }
        });

        view.showBigPictures(1, null);
        ViewPager pager = view.findViewById(R.id.pager_big_picture);
        // The pager's pages are not present at once, so the test polls until all three children
        // exist.
        waitFor(() -> pager.getChildCount() == 3);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, view.getCurrentItem());
        assertTrue(pager.getChildAt(0) instanceof ImageView);

        // While the pictures are open, the first press returns false and asks the listener for the
        // rect of the current position.
        assertFalse(view.onBackPressed());
        assertEquals(1, (int) closedAt.get(0));
        waitFor(() -> view.getVisibility() == View.GONE);
        // With the view already hidden, back returns true.
        assertTrue(view.onBackPressed());
    }
}
