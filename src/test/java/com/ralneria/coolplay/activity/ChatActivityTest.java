/*
 * Runs the customer-service chat flow under Robolectric against a server started for each test.
 * The test logs in, opens the socket client, taps the contact row in settings, then types and
 * sends a message in the chat screen that opens. Each test starts from fresh preferences and a new
 * server. Teardown logs the shared SocketClient instance out before stopping the server. A sent
 * message is checked in three places: the chat list, the emptied input field, and the server's
 * pending queue for the receiver.
 */
package com.ralneria.coolplay.activity;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Logging out before the server stops keeps the shared SocketClient instance from carrying
        // a live session into the next test.
        SocketClient.getInstance().logout();
        server.stop();
    }

    @Test
    public void contactCustomerServiceAndSendMessage() throws Exception {
        TestSupport.logIn(server, "13800000001");
        // The socket client is logged in after the account login, so the send at the end has a
        // connection to go out on.
        SocketClient.getInstance().login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_contact).performClick();
        // The click starts the chat screen asynchronously. The test polls with
        // peekNextStartedActivity, which leaves the intent in place, and only then takes it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // Opening the contact keeps account "10000" in the local user table, and its stored type
        // is checked as -1.
        User stored = DBManager.getInstance().getDaoSession().getUserDao().load("10000");
        assertEquals(-1, (int) stored.getType());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertEquals("客服小酷", ((MyTitleBar) chat.findViewById(R.id.title_bar)).titleView.getText().toString());
        ((EditText) chat.findViewById(R.id.et_content)).setText("车怎么绑定？");
        chat.findViewById(R.id.btn_send).performClick();
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // The count is 1 right after the click, with no wait, so the message enters the list
        // locally on send rather than after a server reply.
        assertEquals(1, list.getAdapter().getItemCount());
        // A view holder exists only after layout has run, so the test waits for it before reading
        // the row's text.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("车怎么绑定？", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());

        // Delivery is asynchronous, so the test waits for it. pending("10000") holds what is
        // queued for user 10000, and fromId 10001 is the account logged in with the first phone
        // number.
        waitFor(() -> !server.messages.pending("10000").isEmpty());
        List<JSONObject> delivered = server.messages.pending("10000");
        assertEquals("10001", delivered.get(0).getString("fromId"));
        assertEquals("车怎么绑定？", delivered.get(0).getString("content"));
    }
}
