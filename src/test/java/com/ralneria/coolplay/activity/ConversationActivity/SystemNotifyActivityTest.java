/*
 * Exercises the system notice screen from end to end. Seven other accounts are logged in, six of
 * them invite the current user over HTTP, and the server pushes each invite as a notice. The
 * unread count is tracked through an IM listener and checked on the home tab's badge. The test
 * then opens notify conversation 4 and checks paging from five rows to six, a live seventh notice
 * landing on top, deletion by swipe and by long press, and the title bar's clear-all. The helpers
 * post invites, read a row's text, press confirm on the latest dialog, and count stored rows whose
 * conversation id is notify_4.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class SystemNotifyActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        SocketClient.getInstance().logout();
        server.stop();
    }

    /** The user with this token invites user 10001, saying its number: the server sends 10001 a notice. */
    private static void invite(String token, int number) throws Exception {
        // Spaces consecutive invites at least 5 ms apart.
        Thread.sleep(5);
        // The invite number goes into inviteMessage, which is why each row ends with that number,
        // for example "：6" for the sixth invite. tId names the receiver, 10001.
        String body = "{\"tId\":\"10001\",\"tLocation\":\"0\",\"inviteMessage\":\"" + number + "\"}";
        // execute() runs synchronously. The response body is never read and is only closed.
        new OkHttpClient().newCall(new Request.Builder().url(Constant.BASE_URL + "user/sendInviteMessage").header("token", token)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().close();
    }

    private static String rowText(RecyclerView list, int position) {
        // Throws a NullPointerException if that position has no view holder yet, so callers wait
        // for layout before calling it.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void confirm() {
        // Assumes the latest dialog is the confirmation opened by the click just before the call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private static long stored() {
        // Counts the notices kept in the device database under conversation id notify_4, so
        // deletes can be checked beyond the list.
        return DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq("notify_4")).count();
    }

    @Test
    public void noticesArriveCountUnreadPageAndDelete() throws Exception {
        List<String> others = new ArrayList<>();
        // Collects tokens for phone numbers ending in 1 to 7. Each login becomes the current user,
        // which is why the current user info is removed before the real user logs in.
        for (int i = 1; i <= 7; i++) {
            others.add(TestSupport.logIn(server, "1390000000" + i).getToken());
        }
        PreferenceManager.getInstance().removeCurrentUserInfo();
        TestSupport.logIn(server, "13800000001");
        SocketClient.getInstance().login();
        List<Integer> badge = new ArrayList<>();
        // Every unread-count update is appended, so the last element is always the latest count.
        IMSClientBootstrap.getInstance().addImListener(badge::add);
        for (int i = 1; i <= 6; i++) {
            invite(others.get(i - 1), i);
        }
        // Waiting on the last value equal to 6, rather than on the list size, allows for any
        // updates in between.
        waitFor(() -> !badge.isEmpty() && badge.get(badge.size() - 1) == 6);
        // The home tab, made after the notices came in, shows them on its bell at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted main-thread work so the badge is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge).getVisibility());
        assertEquals("6", ((TextView) main.findViewById(R.id.badge)).getText().toString());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the conversation from a bare host activity only starts an intent, and the test
        // builds the notify screen from that intent.
        SocketClient.getInstance().getConversationService().getNotifyConversation(4).openConversation(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        SystemNotifyActivity activity = Robolectric.buildActivity(SystemNotifyActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_notify);
        // Six notices exist but only five rows show, so the first page holds five. The newest,
        // from the sixth invite, is at position 0.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("用户0006请求添加您为联系人：6", rowText(list, 0));
        // Opening the screen drops the reported unread count to 0.
        assertEquals(0, (int) badge.get(badge.size() - 1));

        SmoothRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Load-more fetches the sixth stored notice, so the count goes from 5 to 6.
        refresh.autoLoadMore(true, false);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        // A notice that arrives while the screen is open goes to the top of the list, and the
        // unread count stays at 0.
        invite(others.get(6), 7);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && rowText(list, 0).equals("用户0007请求添加您为联系人：7"));
        assertEquals(0, (int) badge.get(badge.size() - 1));

        // Calls the swipe callback directly instead of a gesture. One left swipe removes the top
        // row, so 7 becomes 6.
        activity.new MyItemTouchHelperCallBack().onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(6, list.getAdapter().getItemCount());
        waitFor(() -> rowText(list, 0).startsWith("用户0006"));
        // A long press followed by confirm deletes the new top row. stored() shows the delete
        // reaches the database too, leaving 5.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, stored());

        ((MyTitleBar) activity.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // After the title bar's right button, confirming clears every notice from both the list
        // and the database.
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, stored());
    }
}
