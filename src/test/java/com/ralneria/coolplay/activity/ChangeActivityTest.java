/*
 * Tests the wallet screen ChangeActivity and the flows it starts: balance and deposit display,
 * pull-to-refresh sync, binding Alipay before a withdrawal, the pay password and its limit,
 * resetting the password through RetrievePayPasswordActivity, and recharge. setUp and tearDown
 * reset two static fields by reflection, ClickUtil.lastClickTime and PayTask.paid, so clicks and
 * payment state from one test do not carry into the next. Most steps click a real view and then
 * poll with waitFor or advance the looper, because results arrive asynchronously from the stub
 * server. Starting balances differ by phone: the tests expect 20 for 13800000002 and 100 for
 * 13800000001.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

    /**
     * One stub server per test, stopped in tearDown after payment is reset.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
        // The fast-click guard keeps its last click across tests, on a clock that starts anew in each.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // A negative value puts the last click before the new clock's zero.
        lastClick.set(null, -10_000L);
    }

    @After
    public void tearDown() throws Exception {
        // Turns payment back to unpaid after each test, since the flag is static and the recharge
        // test sets it.
        setPaid(false);
        server.stop();
    }

    @Test
    public void walletShowsBalanceAndDepositMasksAndPullDownSyncs() throws Exception {
        TestSupport.logIn(server, "13800000002");
        ChangeActivity activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        // The balance 20.0 and the deposit 30.00 are shown at once. The withdraw button is polled
        // because it becomes enabled later.
        assertTrue(balance.getText().toString().startsWith("20.0"));
        assertEquals("保证金 30.00", ((TextView) activity.findViewById(R.id.tv_deposit)).getText().toString());
        waitFor(() -> activity.findViewById(R.id.tv_withdraw).isEnabled());

        // iv_show masks the balance with a password transformation, and iv_hide removes the mask.
        activity.findViewById(R.id.iv_show).performClick();
        assertTrue(balance.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.iv_hide).performClick();
        assertFalse(balance.getTransformationMethod() instanceof PasswordTransformationMethod);

        Map<String, String> withdraw = new HashMap<>();
        withdraw.put("amount", "5");
        withdraw.put("aliAccount", "2088000000000002");
        // Withdraws 5 through the service directly, not through the screen, so only the refresh
        // can bring the label to 20 - 5 = 15.
        RetrofitManager.getInstance().createRequest(AliService.class).withdraw(withdraw).execute();
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        waitFor(() -> balance.getText().toString().startsWith("15.0"));
        // Waiting for RefreshState.None makes sure the header has closed. The stored user must
        // hold 15 as well.
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(15.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
    }

    @Test
    public void aSyncAnsweredAfterTheWalletClosesStillUnlocksWithdraw() throws Exception {
        TestSupport.logIn(server, "13800000002");
        ActivityController<ChangeActivity> wallet = Robolectric.buildActivity(ChangeActivity.class);
        View withdraw;
        // Builds and destroys the wallet inside a block synchronized on the server. The withdraw
        // view, kept from before destroy, must still become enabled.
        synchronized (server) {
            withdraw = wallet.setup().get().findViewById(R.id.tv_withdraw);
            wallet.pause().stop().destroy();
        }
        waitFor(withdraw::isEnabled);
    }

    @Test
    public void withdrawBindsAlipayFirstRefusesMoreThanTheBalanceAndLowersIt() throws Exception {
        TestSupport.logIn(server, "13800000001");
        ChangeActivity activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        View withdraw = activity.findViewById(R.id.tv_withdraw);
        waitFor(withdraw::isEnabled);
        // With no Alipay bound, withdraw first shows a prompt. Its positive button binds Alipay,
        // and AccountSettingActivity then shows 解绑 and 支付宝用户 followed by the account's last four
        // characters.
        withdraw.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getAliPayInfo() != null);
        String account = UserProfileManager.getInstance().getLoginUserInfo().getAliAccount();
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals("解绑", ((TextView) settings.findViewById(R.id.tv_ali_auth)).getText().toString());
        assertEquals("支付宝用户" + account.substring(account.length() - 4), ((TextView) settings.findViewById(R.id.tv_ali_account)).getText().toString());

        withdraw.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The withdraw dialog is a DialogFragment tagged withdraw, found after the looper has run
        // for a second. Its account field is prefilled with the bound account.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("withdraw")).getView();
        assertEquals(account, ((EditText) dialog.findViewById(R.id.et_ali_account)).getText().toString());
        EditText amount = dialog.findViewById(R.id.et_transfer_money);
        // 500 is more than the balance of 100, so the field shows an error and transfer is
        // disabled. A transfer of 30 leaves 100 - 30 = 70 in both the stored user and the label.
        amount.setText("500");
        assertNotNull(amount.getError());
        assertFalse(dialog.findViewById(R.id.btn_transfer).isEnabled());
        amount.setText("30");
        dialog.findViewById(R.id.btn_transfer).performClick();
        waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 70.0);
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_change_balance)).getText().toString().startsWith("70.0"));
    }

    @Test
    public void payPasswordIsSetChangedLimitedAndResetThroughTheLoginPassword() throws Exception {
        TestSupport.logIn(server, "13800000001");
        ChangeActivity activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        TextView manage = activity.findViewById(R.id.tv_manage_pay_pwd);
        View limitRow = activity.findViewById(R.id.tv_manage_pay_limit);
        // With no pay password yet, the button reads 设置支付密码 and the limit row is hidden.
        assertEquals("设置支付密码", manage.getText().toString());
        assertEquals(View.GONE, limitRow.getVisibility());

        manage.performClick();
        // Sets password 123456 with limit 50. The limit row then shows, while the user id stays
        // 10001 and the balance stays 100.
        confirmPayDialog("123456", "50");
        waitFor(() -> Integer.valueOf(50).equals(UserProfileManager.getInstance().getPayLimit()));
        assertEquals("10001", UserProfileManager.getInstance().getUserID());
        assertEquals(100.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);
        assertEquals(View.VISIBLE, limitRow.getVisibility());

        manage.performClick();
        // Changing the password takes two dialogs: first the old password alone, then the new
        // password 654321 with the limit.
        confirmPayDialog("123456", null);
        confirmPayDialog("654321", "50");
        waitFor(() -> "修改支付密码完成".equals(ShadowToast.getTextOfLatestToast()));

        limitRow.performClick();
        // A limit change with the old password 123456 is refused with a toast. With 654321 the
        // limit becomes 80.
        confirmPayDialog("123456", "80");
        waitFor(() -> "修改失败,支付密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        limitRow.performClick();
        confirmPayDialog("654321", "80");
        waitFor(() -> Integer.valueOf(80).equals(UserProfileManager.getInstance().getPayLimit()));

        activity.findViewById(R.id.tv_retrieve_pay_password).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        RetrievePayPasswordActivity retrieve = Robolectric.buildActivity(RetrievePayPasswordActivity.class, next).setup().get();
        EditText password = retrieve.findViewById(R.id.et_password);
        // The commit button must be on screen, that is, it must have a visible rect.
        assertTrue(retrieve.findViewById(R.id.btn_commit).getGlobalVisibleRect(new Rect()));
        password.setText("000000");
        retrieve.findViewById(R.id.btn_commit).performClick();
        // The wrong login password 000000 gives a dialog that counts the remaining tries. The
        // right one, 123456, leads to a pay-password dialog where 111222 is set.
        waitFor(() -> "登录密码错误，还可以尝试4次".equals(latestDialogText()));
        password.setText("123456");
        retrieve.findViewById(R.id.btn_commit).performClick();
        confirmPayDialog("111222", "80");
        waitFor(() -> "支付密码重置完成".equals(latestDialogText()));
        // After the reset, no PayPasswordDialog may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof PayPasswordDialog && shown.isShowing());
        }
    }

    @Test
    public void rechargeStaysUnpaidUntilThePaymentGoesThrough() throws Exception {
        TestSupport.logIn(server, "13800000001");
        ChangeActivity activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tv_withdraw).isEnabled());
        activity.findViewById(R.id.tv_recharge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment empty = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("recharge");
        View pay = empty.getView().findViewById(R.id.btn_transfer);
        // With no recharge items saved, pressing pay in the recharge dialog must leave the button
        // enabled.
        pay.performClick();
        assertTrue(pay.isEnabled());
        empty.dismiss();

        JSONObject config = RetrofitManager.getInstance().createRequest(UserService.class).getConfig().execute().body().getData();
        // Saves the server config's recharge_item under RECHARGE_ITEM before the dialog is opened
        // again, so the list has items.
        PreferenceManager.getInstance().saveStringInfo("RECHARGE_ITEM", config.getString("recharge_item"));
        activity.findViewById(R.id.tv_recharge).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("recharge")).getView();
        RecyclerView items = dialog.findViewById(R.id.rl_recharge);
        // Picks the item at position 1 and pays. While PayTask.paid is false the button is enabled
        // again, and a second later the balance is still 100.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        View payNow = dialog.findViewById(R.id.btn_transfer);
        payNow.performClick();
        waitFor(payNow::isEnabled);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100.0, UserProfileManager.getInstance().getLoginUserInfo().getBalance(), 0.001);

        setPaid(true);
        payNow.performClick();
        // With payment now going through, the same button raises the balance to 150, so the item
        // at position 1 adds 50.
        waitFor(() -> UserProfileManager.getInstance().getLoginUserInfo().getBalance() == 150.0);
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_change_balance)).getText().toString().startsWith("150.0"));
    }

    private static void confirmPayDialog(String password, String limit) throws InterruptedException {
        // Waits until the latest dialog is a showing PayPasswordDialog, so a dialog left from the
        // previous step is not filled in. A null limit leaves the limit field untouched.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pay_password)).setText(password);
        if (limit != null) {
            ((EditText) dialog.findViewById(R.id.et_pay_limit)).setText(limit);
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or no tv_content in it, so waitFor can poll before
        // such a dialog exists.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_content);
        return content == null ? null : content.getText().toString();
    }

    private static void setPaid(boolean paid) throws Exception {
        Field field = PayTask.class.getDeclaredField("paid");
        field.setAccessible(true);
        // Writes PayTask's static paid field by reflection. The tests treat it as deciding whether
        // a payment goes through.
        field.set(null, paid);
    }
}
