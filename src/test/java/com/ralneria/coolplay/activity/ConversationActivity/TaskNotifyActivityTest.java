/*
 * Checks the task notice screen, notify conversation 2, which is fed by messages kept locally
 * rather than pushed by the server. inviteSent builds a type 2, subtype 1 message from 10002 to
 * 10001 whose extra JSON carries an invite text and a user name, and hands it to sendLocalMessage.
 * The test opens the screen with one notice and reads its row. It then adds a later notice while
 * the screen is open and expects that one on top.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TaskNotifyActivityTest {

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

    /** A task notice kept on this device, as AddContactActivity keeps a sent invite. */
    private static void inviteSent(String id, String name, long time) {
        Message message = new Message();
        message.setId(id);
        message.setFromId("10002");
        message.setToId("10001");
        message.setType(2);
        message.setSubType(1);
        message.setExtra("{\"inviteMessage\":\"你好\",\"tId\":\"10002\",\"user\":{\"uId\":\"10002\",\"username\":\"" + name + "\"}}");
        message.setVisible(1);
        // Created times of 1000 and 2000 ms set the order, and the later notice must show first.
        message.setCreated(new Date(time));
        IMSClientBootstrap.getInstance().sendLocalMessage(message);
    }

    @Test
    public void taskNoticesListAndShowNewOnTop() throws Exception {
        TestSupport.logIn(server, "13800000001");
        // The socket client is logged in before any local message is kept, and the conversation
        // service used below is taken from it.
        SocketClient.getInstance().login();
        inviteSent("1", "玩家小李", 1000);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SocketClient.getInstance().getConversationService().getNotifyConversation(2).openConversation(home);
        TaskNotifyActivity activity = Robolectric.buildActivity(TaskNotifyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_notify);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("添加联系人 玩家小李：你好",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content)).getText().toString());

        inviteSent("2", "用户0003", 2000);
        // The count is 2 straight after sendLocalMessage, with no wait, so the open screen's list
        // grows synchronously. Only the rebinding of the top row is waited for.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_content)).getText().toString().contains("用户0003"));
    }
}
