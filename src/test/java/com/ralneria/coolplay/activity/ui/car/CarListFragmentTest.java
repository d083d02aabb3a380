/*
 * Drives the home car list against a local stub server under Robolectric: paging and reloading,
 * the city picker, and tapping rows that end in a refusal toast, a pay-password dialog or a free
 * guest view. Each test starts from cleared preferences and its own server, so balances and car
 * states changed by one test never reach the next. Screens are built with Robolectric and
 * background replies are awaited with waitFor. The server's own view of a car is read back through
 * the app's Retrofit service to check what the taps changed. Private state of the fragment and of
 * the refresh layout is reached by reflection.
 */
package com.ralneria.coolplay.activity.ui.car;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.activity.BalanceStatementActivity;
import com.ralneria.coolplay.activity.ChangeActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarListFragmentTest {

    /**
     * Started before and stopped after every test, so each test sees the stub's starting data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Clears stored preferences, so a test begins logged out unless it calls logIn.
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeTabPagesReloadsOnPullAndShowsThePickedCity() throws Exception {
        // setup() takes the activity through create, start, resume and visible before the list is
        // read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedList(main);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);

        // The kernel has no header or footer here, so its own gestures never reach loading: the
        // listeners the fragment gave it are called as a finished pull would call them.
        ((OnLoadMoreListener) field(refresh, "mLoadMoreListener")).onLoadMore(refresh);
        // The second page adds two rows to the first ten, and, being short, it sets the
        // no-more-data flag checked next.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertTrue((Boolean) field(refresh, "mFooterNoMoreData"));
        ((OnRefreshListener) field(refresh, "mRefreshListener")).onRefresh(refresh);
        // A refresh replaces the twelve rows with page 1 again and sets the next page to ask for
        // back to 2.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && nextPage(main) == 2);

        main.findViewById(R.id.ll_address_select).performClick();
        // The picker is taken to be the most recent dialog Robolectric saw.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_province)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wv_city)).setCurrentItem(1);
        // Wheel indexes 2 and 1 pick a province and a city; confirm writes that city into tv_city.
        picker.findViewById(R.id.tv_confirm).performClick();
        // Runs the work posted by the confirm click before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("宁波市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void drivingAnotherUsersCarChargesCountsDownAndEndsOnLeaving() throws Exception {
        // The paying user, given a pay password with a free amount of 0, so the charge below asks
        // for it.
        TestSupport.logIn(server, "13800000002");
        setPayPassword("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedList(main);

        // Row 1 is refused with a toast, and no pay dialog opens.
        tapRow(list, 1);
        assertEquals("处于离线状态不能使用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Row 0 is another user's car, so the pay dialog opens.
        tapRow(list, 0);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_pay_password)).setText("654321");
        pay.findViewById(R.id.btn_confirm).performClick();
        // The wrong-password toast comes after a round trip, hence waitFor; the car's server
        // status stays 0.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverCar("C0001").getStatus().intValue());

        // A second tap opens a fresh dialog, which is now the latest one.
        tapRow(list, 0);
        pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_pay_password)).setText("123456");
        pay.findViewById(R.id.btn_confirm).performClick();
        // peekNextStartedActivity waits for the intent without taking it, so
        // getNextStartedActivity below still finds it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarControlActivity.class.getName(), intent.getComponent().getClassName());
        // guest false marks a paid drive, unlike the own-car case in the last test.
        assertFalse(intent.getBooleanExtra("guest", false));
        assertTrue(PreferenceManager.getInstance().getStringInfo("CAR_RECORD_INFO").contains("C0001"));
        // From 20.0 to 15.0: a 5.00 charge, the same sum the payer's statement shows below.
        waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 15.0);
        // Status 1 on the server marks the car as in use.
        assertEquals(1, serverCar("C0001").getStatus().intValue());

        // The controller is kept so the test can destroy the screen later.
        ActivityController<CarControlActivity> control = Robolectric.buildActivity(CarControlActivity.class, intent).setup();
        TextView time = control.get().findViewById(R.id.tv_time);
        // The countdown starts just under ten minutes; the last digit is left free since seconds
        // may pass before the text is read, and one minute of looper time later it reads 08:5x.
        assertTrue(time.getText().toString(), time.getText().toString().matches("剩余时间 09:5\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(time.getText().toString(), time.getText().toString().matches("剩余时间 08:5\\d"));

        // Leaving ends the drive: after exit and destroy the server puts the car back to status 0.
        control.get().findViewById(R.id.btn_exit).performClick();
        control.destroy();
        waitFor(() -> serverCar("C0001").getStatus() == 0);
        // The payer's newest statement row shows the 5.00 charge.
        View paid = newestStatement();
        assertEquals("[驾驶支出]", ((TextView) paid.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("-5.00", ((TextView) paid.findViewById(R.id.tv_item_money_amount)).getText().toString());

        // The drive is a record of the car, which its owner sees in my cars, and pays the owner.
        Helper.getInstance().logout();
        // The car's owner, who should receive the 5.00 the driver paid.
        TestSupport.logIn(server, "13800000003");
        assertEquals(55.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0);
        View profit = newestStatement();
        assertEquals("[小车收益]", ((TextView) profit.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("+5.00", ((TextView) profit.findViewById(R.id.tv_item_money_amount)).getText().toString());
        // In my cars, row 0's total profit shows the 5 just earned, and its drive-record button
        // opens the records screen.
        ActivityController<PublishRecordActivity> cars = Robolectric.buildActivity(PublishRecordActivity.class).setup();
        RecyclerView mine = cars.get().findViewById(R.id.rl_live_room_list);
        waitFor(() -> mine.findViewHolderForAdapterPosition(0) != null);
        assertEquals("5", ((TextView) mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_total_profit)).getText().toString());
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_drive_record).performClick();
        // Builds the records screen from the intent the button started.
        DriveRecordActivity records = Robolectric.buildActivity(DriveRecordActivity.class, shadowOf(cars.get()).getNextStartedActivity()).setup().get();
        RecyclerView drives = records.findViewById(R.id.rl_live_room_list);
        waitFor(() -> drives.findViewHolderForAdapterPosition(0) != null);
        // Exactly one drive on this car, shown under the driver's nickname.
        assertEquals(1, drives.getAdapter().getItemCount());
        assertEquals("玩家小李", ((TextView) drives.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void drivingYourOwnCarOpensItAsGuestWithoutCharge() throws Exception {
        TestSupport.logIn(server, "13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedList(main);

        // Row 2 is the logged-in user's own car: no pay dialog, and the control screen opens as
        // guest.
        tapRow(list, 2);
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("guest", false));
        CarControlActivity control = Robolectric.buildActivity(CarControlActivity.class, intent).setup().get();
        // In guest mode the timer slot shows a fixed label instead of a countdown.
        assertEquals("观看中", ((TextView) control.findViewById(R.id.tv_time)).getText().toString());
        // Nothing changed on the server: status 0, drive count 0, and the balance is still 20.0.
        Car car = serverCar("C0003");
        assertEquals(0, car.getStatus().intValue());
        assertEquals(0, car.getCount());
        assertEquals(20.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0);
    }

    /** The home list once its first page is in; the failed IP lookup may load page 1 again, so settle first. */
    private static RecyclerView loadedList(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.rl_live_room_list);
        // At least the first page has arrived.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        // A fixed pause, so a repeat load started by the lookup lands before the forced refresh
        // rather than after it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        ((OnRefreshListener) field(refresh, "mRefreshListener")).onRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && nextPage(main) == 2);
        return list;
    }

    /** The page the home list asks for next: 2 once a reload has come in. */
    private static int nextPage(MainActivity main) {
        try {
            // Reads the fragment's private page counter, taking the fragment to be the first one
            // the activity's manager holds.
            Field field = CarListFragment.class.getDeclaredField("page");
            field.setAccessible(true);
            return field.getInt(main.getSupportFragmentManager().getFragments().get(0));
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of being passed over.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a private field of SmartRefreshLayout by name, such as a listener or the no-more-data
     * flag; a renamed field throws NoSuchFieldException.
     */
    private static Object field(SmartRefreshLayout refresh, String name) throws ReflectiveOperationException {
        Field field = SmartRefreshLayout.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(refresh);
    }

    private static void tapRow(RecyclerView list, int position) {
        // Runs pending layout first, so the scroll works on the current adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling lays the row out, so findViewHolderForAdapterPosition returns a holder rather
        // than null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's posted work, such as a dialog or toast, run before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest row of the login user's statements, opened from the wallet. */
    private static View newestStatement() throws Exception {
        // Opens the wallet and follows its statement entry, building the started screen from the
        // captured intent.
        ChangeActivity wallet = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        wallet.findViewById(R.id.tv_balance_statement).performClick();
        BalanceStatementActivity statements = Robolectric.buildActivity(BalanceStatementActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        RecyclerView list = statements.findViewById(R.id.rv_statement);
        // Waits until row 0 is bound and has view type 0, so the returned view is a statement item
        // and not another kind of row.
        waitFor(() -> list.getAdapter().getItemViewType(0) == 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The car as the public list on the server shows it now. */
    private static Car serverCar(String id) {
        // Page 1 with size 20 is larger than the 12 rows the home list loads in all.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", 1);
        params.put("size", 20);
        try {
            // A blocking call to the service the app uses, so the answer is the server's current
            // state rather than what the UI shows.
            for (Car car : RetrofitManager.getInstance().createRequest(CarService.class).queryCarList(params).execute().body().getData().getRecords()) {
                if (car.getId().equals(id)) {
                    return car;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // An id not found on page 1 fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    /** Sets the login user's pay password, with no password-free amount, as the wallet does. */
    private static void setPayPassword(String payPassword) throws Exception {
        // payLimit 0 leaves no amount payable without the password.
        JSONObject body = new JSONObject().fluentPut("payPassword", payPassword).fluentPut("payLimit", 0);
        RetrofitManager.getInstance().createRequest(UserService.class).setPayPassword(body).execute();
        // Refreshes the cached user, then waits for its pay limit to read 0, so the pay dialog
        // sees the new setting.
        Helper.getInstance().syncUserInfo();
        waitFor(() -> Integer.valueOf(0).equals(UserProfileManager.getInstance().getPayLimit()));
    }
}
