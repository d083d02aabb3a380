/*
 * Logs in to a stub server and opens UserDetailsDialog for user 10002 on a bare host. It checks
 * the profile fields the dialog loads. Following from the card raises the fans count on the server
 * and flips the button text, and a freshly opened card must show the new count. Unfollowing
 * reverses both. The message and profile buttons must start ChatActivity and UserProfileActivity,
 * each with that user under the chatTargetInfo extra.
 */
package com.ralneria.coolplay.widget;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsDialogTest {

    /** The live room that shows user cards is not in the first commit: a bare screen hosts the card. */
    public static class Host extends BaseActivity {
    }

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    /**
     * Shows a new card and waits until the loaded nickname appears, so callers read fields only
     * after the user data has arrived.
     */
    private static UserDetailsDialog open(Host host) throws InterruptedException {
        UserDetailsDialog dialog = new UserDetailsDialog(host, "10002");
        dialog.show();
        waitFor(() -> "玩家小李".equals(text(dialog, R.id.tv_anchor_nick)));
        return dialog;
    }

    private static String text(UserDetailsDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs pending main-looper work after the click so its immediate effects are applied before
     * the next check.
     */
    private static void click(UserDetailsDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followAndUnfollowChangeTheFansOnTheServerAndTheButtonsOpenChatAndHomePage() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            UserDetailsDialog dialog = open(host);
            assertEquals("女", text(dialog, R.id.tv_gender));
            assertEquals("北京", text(dialog, R.id.tv_area));
            assertEquals("0", text(dialog, R.id.tv_follow_num));
            assertEquals("1", text(dialog, R.id.tv_fans_num));
            // The donation amount is shown with two decimals.
            assertEquals("5.50", text(dialog, R.id.tv_donation_amount));
            assertEquals("关注", text(dialog, R.id.tx_follow));

            click(dialog, R.id.ll_follow);
            // Following raises the fans count from 1 to 2. The new count shows later, so the test
            // polls.
            waitFor(() -> "2".equals(text(dialog, R.id.tv_fans_num)));
            assertEquals("已关注", text(dialog, R.id.tx_follow));
            dialog.dismiss();
            // A new card loads the user again, so its count of 2 shows the follow was kept on the
            // server, not only in the first card.
            UserDetailsDialog again = open(host);
            assertEquals("2", text(again, R.id.tv_fans_num));
            click(again, R.id.ll_follow);
            // Unfollowing brings the count back from 2 to 1.
            waitFor(() -> "1".equals(text(again, R.id.tv_fans_num)));
            assertEquals("关注", text(again, R.id.tx_follow));

            click(again, R.id.rl_message);
            // Robolectric records the intent the host tried to start instead of launching the
            // activity.
            Intent chat = shadowOf(host).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The target user is passed as a parcelable under chatTargetInfo, as it is for the
            // profile screen below.
            assertEquals("10002", ((User) chat.getParcelableExtra("chatTargetInfo")).getuId());
            // A fresh card is opened just for the profile button.
            click(open(host), R.id.rl_to_user_profile);
            Intent home = shadowOf(host).getNextStartedActivity();
            assertEquals(UserProfileActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("10002", ((User) home.getParcelableExtra("chatTargetInfo")).getuId());
        } finally {
            server.stop();
        }
    }
}
