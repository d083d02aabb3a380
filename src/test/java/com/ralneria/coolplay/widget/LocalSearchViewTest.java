/*
 * Checks LocalSearchView against locally seeded data. Two users are stored directly through the
 * DAO, and chat messages are sent through IMSClientBootstrap after logging in to a stub server,
 * plus one local notice. Searching a character shared by both names lists both users. Searching a
 * character found in message contents lists one row per chat partner: a count when several
 * messages match, or the message itself when one does. setUp clears preferences and starts the
 * server, and tearDown logs the socket client out and stops the server.
 */
package com.ralneria.coolplay.widget;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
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
public class LocalSearchViewTest {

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

    private static void send(String toId, int type, String content) throws InterruptedException {
        // Spaces the sends a few milliseconds apart so successive messages do not share a clock
        // time.
        Thread.sleep(5);
        Message message = new Message();
        message.setToId(toId);
        message.setType(type);
        message.setContent(content);
        IMSClientBootstrap.getInstance().sendMessage(message);
    }

    /**
     * Reads the text of one view in the row at an adapter position. The holder is null until that
     * row is laid out, so callers wait for it first.
     */
    private static String row(LocalSearchView view, int position, int id) {
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void findsStoredUsersByNameAndChatMessagesByContent() throws Exception {
        TestSupport.logIn(server, "13800000001");
        SocketClient.getInstance().login();
        User service = new User("10000");
        service.setUsername("客服小酷");
        service.setType(-1);
        service.setCreatedAt(new Date(2000));
        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(service);
        User player = new User("10002");
        player.setUsername("玩家小李");
        player.setType(0);
        player.setCreatedAt(new Date(1000));
        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(player);
        send("10000", 1, "车怎么绑定");
        send("10002", 1, "明天一起开车");
        send("10002", 1, "车停在门口");
        // This message has no 车, so only two of the player's three messages match the later
        // search.
        send("10002", 1, "好的");
        Message notice = new Message();
        notice.setId("n1");
        notice.setType(4);
        notice.setSubType(1);
        notice.setContent("车主小王请求添加您为联系人");
        // The notice contains both search characters, yet it appears in neither result list, which
        // each hold exactly two rows.
        IMSClientBootstrap.getInstance().sendLocalMessage(notice);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchView view = new LocalSearchView(activity);
        activity.setContentView(view);

        view.search("小");
        // Waiting for position 1 makes sure both rows are bound before they are read.
        waitFor(() -> view.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, view.getAdapter().getItemCount());
        // The service account, created at 2000 ms against the player's 1000 ms, is listed first
        // here.
        assertEquals("客服小酷", row(view, 0, R.id.tv_name));
        assertEquals("玩家小李", row(view, 1, R.id.tv_name));

        view.search("车");
        waitFor(() -> view.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, view.getAdapter().getItemCount());
        // For the content search, the player, whose messages were sent last, is listed above the
        // service account.
        assertEquals("玩家小李", row(view, 0, R.id.tv_name));
        assertEquals("2条相关聊天记录", row(view, 0, R.id.tv_content));
        assertEquals("客服小酷", row(view, 1, R.id.tv_name));
        assertEquals("车怎么绑定", row(view, 1, R.id.tv_content));
    }
}
