/*
 * Robolectric tests drive the user profile screen against a stub server that TestSupport starts.
 * The first test builds the profile for a user passed in the "chatTargetInfo" extra and waits for
 * its post list. It clicks posts, turns each started intent into a PostDetailActivity through
 * open, and checks text, counts and pictures there, then logs in and deletes a post by long press.
 * The second test uploads a blue PNG avatar through the OSS service and stores its URL as the
 * login user's avatar. It then checks that the user's own home page shows the name and a blue
 * image. Each test stops its server in finally.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.ui.topic.PostDetailActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics makes bitmaps hold real pixels, so the second test can read the loaded avatar's
 * centre pixel and compare it with Color.BLUE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // Runs before each test, so each test starts from the preferences TestSupport prepares
        // rather than from the login an earlier test left behind.
        TestSupport.freshPreferences();
    }

    @Test
    public void homePageListsPostsAndEachOpensItsDetail() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            User owner = new User("10001");
            owner.setUsername("车主小王");
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("chatTargetInfo", owner)).setup().get();
            RecyclerView posts = profile.findViewById(R.id.rv_posts);
            // Both conditions are needed: the adapter may already count two posts before the rows
            // are laid out, and findViewHolderForAdapterPosition returns null for rows not yet
            // attached.
            waitFor(() -> posts.getAdapter().getItemCount() == 2 && posts.getChildCount() == 2);

            // The older post has pictures and a long text.
            posts.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Position 1 is the older post, so the intent the click started must carry post id
            // "p1".
            PostDetailActivity detail = open(profile, "p1");
            TextView content = detail.findViewById(R.id.tv_content);
            // The detail loads its post asynchronously; waiting for the author's name means the
            // like and comment counts below are already filled in.
            waitFor(() -> "车主小王".contentEquals(((TextView) detail.findViewById(R.id.tv_username)).getText()));
            assertEquals("1", ((TextView) detail.findViewById(R.id.tv_like_count)).getText().toString());
            assertEquals("评论 2", ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());
            // Before the expand arrow is clicked the content is capped at 4 lines, and after the
            // click it is unlimited (Integer.MAX_VALUE).
            waitFor(() -> detail.findViewById(R.id.iv_content_more).getVisibility() == View.VISIBLE);
            assertEquals(4, content.getMaxLines());
            detail.findViewById(R.id.iv_content_more).performClick();
            assertEquals(Integer.MAX_VALUE, content.getMaxLines());

            TextView count = detail.findViewById(R.id.tv_picture_count);
            // The counter reads current index plus one over the total. It starts at "1/3" for
            // three pictures, and setCurrentItem(2, false) jumps without animation, so it reads
            // "3/3" at once.
            assertEquals("1/3", count.getText().toString());
            ViewPager pictures = detail.findViewById(R.id.rv_picture);
            pictures.setCurrentItem(2, false);
            assertEquals("3/3", count.getText().toString());
            View bigPictures = detail.findViewById(R.id.big_picture_page_view);
            assertEquals(View.GONE, bigPictures.getVisibility());
            // The last child view of the pager is clicked, and that click must reveal the
            // full-screen picture page that was GONE before.
            pictures.getChildAt(pictures.getChildCount() - 1).performClick();
            assertEquals(View.VISIBLE, bigPictures.getVisibility());

            // A post without pictures opens too.
            posts.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Position 0 is the newer post, "p2", which has no pictures, so its picture area stays
            // GONE.
            PostDetailActivity plain = open(profile, "p2");
            waitFor(() -> "新电池到了，明天试车。".contentEquals(((TextView) plain.findViewById(R.id.tv_content)).getText()));
            assertEquals(View.GONE, plain.findViewById(R.id.rl_pictures).getVisibility());

            // The author deletes a post of their own by long press.
            TestSupport.logIn(server, "13800000001");
            // Logging in as the author first lets the long press offer deletion, and btn_confirm
            // in the dialog that pops up confirms it.
            posts.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> posts.getAdapter().getItemCount() == 1);
            // Reads the post list back from the stub server itself, so the test does not rest only
            // on the adapter's count of one.
            assertEquals("p1", RetrofitManager.getInstance().createRequest(PostService.class)
                    .getPostList(new ArrayMap<>()).execute().body().getData().getList().get(1).id);
        } finally {
            // Stopping in finally frees the stub server even when an assertion fails midway.
            server.stop();
        }
    }

    /**
     * Idles the main looper so work the click posted runs, then takes the next started intent.
     * getNextStartedActivity consumes it, so each call sees the intent from the latest click. It
     * checks the target and the "post_id" extra, and builds the detail from that same intent.
     */
    private static PostDetailActivity open(UserProfileActivity profile, String postId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(postId, next.getStringExtra("post_id"));
        return Robolectric.buildActivity(PostDetailActivity.class, next).setup().get();
    }

    @Test
    public void ownHomePageShowsAvatarAndName() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            // The avatar is written as a real 64×64 PNG file in the cache directory because
            // uploadUserAvatar is given a file path.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
            Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(png)) {
                blue.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A one-element array lets the anonymous listener hand the URL back, since locals
            // captured by it must be effectively final.
            String[] stored = new String[1];
            AliOssService.getInstance().uploadUserAvatar("10001.png", png.getPath(), new AliOssService.OssListener() {
                public void onSuccess(String url) {
                    stored[0] = url;
                }

                public void onProgressChange(int progress) {
                }

                public void onFailure(String clientException, String serviceException) {
                }
            });
            // The upload reports asynchronously, so the test polls until onSuccess has filled in
            // the URL.
            waitFor(() -> stored[0] != null);
            // Storing the URL on the login profile makes getLoginUserInfo, passed to the home page
            // below, carry this avatar.
            UserProfileManager.getInstance().setUserAvatar(stored[0]);

            // What the "Me" tab's user row starts.
            UserProfileActivity home = Robolectric.buildActivity(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    UserProfileActivity.class).putExtra("chatTargetInfo", UserProfileManager.getInstance().getLoginUserInfo())).setup().get();
            assertEquals("车主小王", ((TextView) home.findViewById(R.id.tv_user_nick)).getText().toString());
            ImageView avatar = home.findViewById(R.id.img_icon);
            // The image loads asynchronously, so this polls until the ImageView holds a
            // BitmapDrawable whose centre pixel is pure blue, e.g. (32, 32) when the bitmap keeps
            // its 64×64 size.
            waitFor(() -> {
                Drawable d = avatar.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(
                        ((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2) == Color.BLUE;
            });
        } finally {
            server.stop();
        }
    }
}
