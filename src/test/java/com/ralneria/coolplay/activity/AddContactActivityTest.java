/*
 * Tests finding another user by phone in AddContactActivity and sending a contact invite, against
 * the stub server and the socket client. The helpers reach the search field, the search button and
 * the add button by child position inside their layouts, and find snackbar text by walking the
 * window's view tree. Sent and received notices are checked in the local message database by
 * conversation id. Each test logs in through TestSupport.logIn first, and tearDown logs the socket
 * out before stopping the server.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    /**
     * One stub server per test, started in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Logs the socket out first, so the client's session closes while the server is still up.
        SocketClient.getInstance().logout();
        server.stop();
    }

    private static void search(AddContactActivity activity, String phone) {
        // Takes the search view's first child as the text field and its second child as the
        // button. Reordering that layout breaks this helper.
        ViewGroup searchView = activity.findViewById(R.id.search_view);
        ((EditText) searchView.getChildAt(0)).setText(phone);
        searchView.getChildAt(1).performClick();
    }

    private static void waitForUser(AddContactActivity activity, String name) throws InterruptedException {
        // Waits until the user card is visible and shows the expected nickname, so a card left
        // over from an earlier search is not taken for the result.
        waitFor(() -> activity.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE
                && name.equals(((TextView) activity.findViewById(R.id.tv_nick)).getText().toString()));
    }

    private static void add(AddContactActivity activity) {
        ViewGroup user = activity.findViewById(R.id.ll_user);
        // Takes the card's last child to be the add button.
        user.getChildAt(user.getChildCount() - 1).performClick();
    }

    /** True when a snackbar on the screen says the text. */
    private static boolean says(View view, String text) {
        // Searches depth first for the Material snackbar text id with exactly this text, and stops
        // at the first match.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (says(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Message> kept(String cId) {
        // Lists every stored message whose conversation id equals cId, such as the notify_2 and
        // notify_4 ids the tests check.
        return DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(cId)).list();
    }

    @Test
    public void findUserByPhoneAndInviteReachesThemAsNotice() throws Exception {
        TestSupport.logIn(server, "13800000002");
        // The sender connects the socket before opening the screen.
        SocketClient.getInstance().login();
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        search(activity, "13800000001");
        // The progress dialog is showing as soon as the search starts, and it is hidden again once
        // the user card arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForUser(activity, "车主小王");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) activity.findViewById(R.id.et_reason)).setText("一起玩车");
        add(activity);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> says(root, activity.getString(R.string.send_invite_message_seccess)));
        // After the invite, the first notify_2 record holds 10001 as its sender id.
        assertEquals("10001", kept("notify_2").get(0).getFromId());

        // Switches accounts: logs the socket out and clears the current user before logging in as
        // the invited user, then reconnects so the pending notice can arrive.
        SocketClient.getInstance().logout();
        PreferenceManager.getInstance().removeCurrentUserInfo();
        TestSupport.logIn(server, "13800000001");
        SocketClient.getInstance().login();
        waitFor(() -> kept("notify_4").size() == 1);
        // Exactly one notify_4 message must arrive. Its content includes the sender's nickname and
        // the reason typed into et_reason.
        assertEquals("玩家小李请求添加您为联系人：一起玩车", kept("notify_4").get(0).getContent());
    }

    @Test
    public void shortNumberRefusedInviteAndRepeatedInviteSendNothing() throws Exception {
        // Logs 13900000009 in once and clears it before the real login, so that number has logged
        // in before it is searched below.
        TestSupport.logIn(server, "13900000009");
        PreferenceManager.getInstance().removeCurrentUserInfo();
        TestSupport.logIn(server, "13800000001");
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        search(activity, "1380000000");
        // A 10-digit number is rejected locally: after one idle the toast asks for 11 digits, and
        // no progress dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        search(activity, "13800000002");
        waitForUser(activity, "玩家小李");
        add(activity);
        // For this pair the invite is answered with a refusal shown in a snackbar.
        waitFor(() -> says(root, "对方已经拒绝您的添加联系人请求,4天后可再次添加"));

        search(activity, "13900000009");
        waitForUser(activity, "用户0009");
        add(activity);
        waitFor(() -> says(root, activity.getString(R.string.send_invite_message_seccess)));
        // A second invite to the same user is answered with the already-sent message, and notify_2
        // still holds only one record.
        add(activity);
        waitFor(() -> says(root, "已发送过添加请求，请等待对方验证"));
        assertEquals(1, kept("notify_2").size());
    }
}
