/*
 * Tests bidding for advertisement hours on a live-room screen opened with room id 20001, against
 * the stub server. open() builds a fresh screen and waits for the room title to load. tap() sends
 * a down and an up touch at one point and runs the main looper. firstHourPrice() reads the price
 * shown in the first hourly row. One test picks a date range from the wheel dialog, places a bid,
 * and checks the deposit taken from the balance, the listed bid, and that a second screen shows
 * the same. The other test checks refusals for empty input and for a deposit above the balance.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.widget.AdvertisementDateChooseDialog;
import com.ralneria.coolplay.widget.datechoose.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PutAdvertisementActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    /**
     * Each call builds a new activity. It returns only once the title has text, which shows the
     * room's data has arrived.
     */
    private static PutAdvertisementActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PutAdvertisementActivity.class).putExtra("rId", "20001");
        PutAdvertisementActivity activity = Robolectric.buildActivity(PutAdvertisementActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_live_room_title);
        waitFor(() -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Down and up share one point and time, so the view sees a tap with no movement. Coordinates
     * are local to the view. Idling the main looper then runs any work the touch posted.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next hour's price in the hourly highest bids. */
    private static String firstHourPrice(PutAdvertisementActivity activity) {
        // The row holds child groups, and the price is the second text view of the first one. For
        // example, it reads 5 after a 5.00 bid.
        ViewGroup row = activity.findViewById(R.id.ll_hour_1);
        return ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void bidForTheNextHourHoldsTheDepositAndShowsInListAndHourlyHighest() throws Exception {
        // There is no @After in this class, so each test starts its own server and stops it in
        // finally.
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            PutAdvertisementActivity activity = open();
            assertEquals("玩家小李的直播间", ((TextView) activity.findViewById(R.id.tv_live_room_title)).getText().toString());

            // The click opens the dialog fragment. Idling lets its transaction commit before the
            // fragment is looked up by tag.
            activity.findViewById(R.id.tv_starting_date).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AdvertisementDateChooseDialog dialog =
                    (AdvertisementDateChooseDialog) activity.getSupportFragmentManager().findFragmentByTag("DateChooseDialog");
            WheelView stopDate = dialog.getDialog().findViewById(R.id.wv_date_stop);
            int defaultStopDate = stopDate.getCurrentItem();
            tap(stopDate, 10, 0); // two days back: earlier than allowed, so the wheel returns
            assertEquals(defaultStopDate, stopDate.getCurrentItem());
            // Confirming writes the chosen range into the start-date field, with 至 between the
            // start and the end.
            dialog.getDialog().findViewById(R.id.tv_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((TextView) activity.findViewById(R.id.tv_starting_date)).getText().toString().contains("至"));

            ((EditText) activity.findViewById(R.id.et_offer_amount)).setText("5.00");
            ((EditText) activity.findViewById(R.id.et_deposit)).setText("10.00");
            View offer = activity.findViewById(R.id.btn_offer);
            // Both amounts are set, so the offer button must now be enabled.
            assertTrue(offer.isEnabled());
            offer.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.rv_offer);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            // The balance reads 90 afterwards, which the test name ties to holding the 10.00
            // deposit. The 5.00 offer appears as the first hour's price, shown as 5.
            assertEquals(90.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
            assertEquals("5", firstHourPrice(activity));

            // The server keeps the bid: a fresh screen lists it with its hour's highest price.
            PutAdvertisementActivity again = open();
            RecyclerView againList = again.findViewById(R.id.rv_offer);
            waitFor(() -> againList.getAdapter().getItemCount() == 1);
            assertEquals("5", firstHourPrice(again));
        } finally {
            server.stop();
        }
    }

    @Test
    public void hoursFromTheSelectorAndADepositOverTheBalanceIsRefused() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000002");
            PutAdvertisementActivity activity = open();
            View offer = activity.findViewById(R.id.btn_offer);
            // Clicking with no hours or amounts chosen gives the input-error toast.
            offer.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.put_advertisement_input_error), ShadowToast.getTextOfLatestToast());

            View selector = activity.findViewById(R.id.time_selector);
            tap(selector, selector.getWidth() - 1, 1); // 23:00, on the day of the earliest start
            assertTrue(((TextView) activity.findViewById(R.id.tv_starting_date)).getText().toString().contains("23:00 至"));
            ((EditText) activity.findViewById(R.id.et_offer_amount)).setText("1.00");
            ((EditText) activity.findViewById(R.id.et_deposit)).setText("50.00");
            // A 50.00 deposit exceeds this user's balance, so the server replies 余额不足. No bid is
            // listed, and the balance still reads 20.
            offer.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_offer)).getAdapter().getItemCount());
            assertEquals(20.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
        } finally {
            server.stop();
        }
    }
}
