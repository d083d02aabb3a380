package com.ralneria.coolplay.im;

import android.os.Handler;
import android.os.Looper;

import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.IDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry to the messaging client: sending messages, local messages and listeners of the unread
 * count.
 */
public class IMSClientBootstrap {

    private static IMSClientBootstrap instance;
    private final List<ImListener> imListeners = new ArrayList<>();
    private int unreadCount;

    public static synchronized IMSClientBootstrap getInstance() {
        if (instance == null) {
            instance = new IMSClientBootstrap();
        }
        return instance;
    }

    /**
     * Keeps a message that only lives on this device (it is never sent to the server) and hands it
     * to its conversation.
     */
    public void sendLocalMessage(Message message) {
        ConversationService service = SocketClient.getInstance().getConversationService();
        if (service == null) {
            // Not connected: kept all the same, in the conversation it belongs to.
            service = new ConversationService(UserProfileManager.getInstance().getUserID());
        }
        service.receive(message, false);
    }

    /**
     * Sends a chat message from the logged-in user to message.getToId(): it is kept and shown in
     * its conversation, and the server delivers it. False when nobody is logged in.
     */
    public boolean sendMessage(Message message) {
        ConversationService service = SocketClient.getInstance().getConversationService();
        if (service == null) {
            return false;
        }
        message.setId(IDUtils.genOrderItemId());
        message.setFromId(UserProfileManager.getInstance().getUserID());
        message.setVisible(1);
        message.setCreated(new Date());
        service.receive(message, false);
        SocketClient.getInstance().send(message);
        return true;
    }

    /** The listener hears the current unread count at once, on the main thread, and then each change. */
    public void addImListener(ImListener listener) {
        if (!imListeners.contains(listener)) {
            imListeners.add(listener);
            new Handler(Looper.getMainLooper()).post(() -> listener.onUnreadCountChange(unreadCount));
        }
    }

    /** Tells the listeners the unread count when it has changed. */
    public void refreshUnreadCount() {
        ConversationService service = SocketClient.getInstance().getConversationService();
        int count = service == null ? 0 : service.getUnreadCount();
        if (count != unreadCount) {
            unreadCount = count;
            for (ImListener listener : new ArrayList<>(imListeners)) {
                listener.onUnreadCountChange(count);
            }
        }
    }

    public interface ImListener {
        void onUnreadCountChange(int count);
    }
}
