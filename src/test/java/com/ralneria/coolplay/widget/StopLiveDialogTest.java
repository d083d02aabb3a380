/*
 * Exercises StopLiveDialog for a LiveRecord on a bare host, with a stub server and login where a
 * commit must settle. Typing a donation above the profit shows an error, and a commit then leaves
 * the balance untouched. Setting the donation through the rate seek bar lowers the shown reward,
 * and committing credits the rest to the logged-in user's balance and disables commit. A lone
 * point as the amount credits the full profit. A record without profit hides the donation row, and
 * commit only dismisses the dialog.
 */
package com.ralneria.coolplay.widget;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopLiveDialogTest {

    /** The live screen that ends a stream is not in the first commit: a bare screen hosts the dialog. */
    public static class Host extends BaseActivity {
    }

    /**
     * Clearing preferences before each test keeps stored state from an earlier test out of this
     * one.
     */
    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void settleWithADonationCreditsTheRestAndADonationOverTheProfitIsRefused() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            LiveRecord record = new LiveRecord();
            record.setId("30001");
            record.setrId("20001");
            record.setAudienceSize(128);
            // The profit of 50.0 is shown with two decimals as 50.00.
            record.setUserProfit(50.0);
            StopLiveDialog dialog = new StopLiveDialog(host, record);
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("128", ((TextView) dialog.findViewById(R.id.tv_audience_size)).getText().toString());
            TextView reward = dialog.findViewById(R.id.tv_reward_amount);
            assertEquals("50.00", reward.getText().toString());

            EditText donation = dialog.findViewById(R.id.et_donation_amount);
            View commit = dialog.findViewById(R.id.btn_commit);
            View progress = dialog.findViewById(R.id.progress_bar);
            // 60.00 is above the 50.00 profit, so the error row shows as soon as the text changes.
            donation.setText("60.00");
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_error).getVisibility());
            commit.performClick();
            // The refused commit never shows the progress bar.
            assertEquals(View.GONE, progress.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(commit.isEnabled());
            // The balance stays at 100.0 because nothing was credited.
            assertEquals(100.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);

            ((SeekBar) dialog.findViewById(R.id.sb_donation_rate)).setProgress(20);
            assertEquals("10.00", donation.getText().toString());
            assertEquals("40.00", reward.getText().toString());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.rl_error).getVisibility());
            commit.performClick();
            // The remaining 40.00 raises the balance from 100.0 to 140.0. The update arrives
            // later, so the test polls.
            waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 140.0);
            // After a successful settlement commit is disabled, unlike after the refused attempt.
            assertFalse(commit.isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLonePointSettlesWithoutADonation() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            LiveRecord record = new LiveRecord();
            record.setId("30001");
            record.setrId("20001");
            record.setUserProfit(50.0);
            StopLiveDialog dialog = new StopLiveDialog(Robolectric.buildActivity(Host.class).setup().get(), record);
            dialog.show();
            ((EditText) dialog.findViewById(R.id.et_donation_amount)).setText(".");
            dialog.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 150.0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRecordWithoutProfitHidesTheDonationAndCommitOnlyCloses() throws Exception {
        // No server runs in this test, because commit here only has to close the dialog.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LiveRecord record = new LiveRecord();
        record.setId("30003");
        record.setAudienceSize(3);
        StopLiveDialog dialog = new StopLiveDialog(host, record);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // With no profit set, the donation row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_donation).getVisibility());
        dialog.findViewById(R.id.btn_commit).performClick();
        assertFalse(dialog.isShowing());
    }
}
