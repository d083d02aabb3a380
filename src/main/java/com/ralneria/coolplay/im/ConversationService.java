package com.ralneria.coolplay.im;

import android.text.TextUtils;

import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's conversations: notices by type (4 system, 2 task) and chats by the other
 * user's id. Every message that reaches the user is kept in the local database and handed to its
 * conversation here.
 */
public class ConversationService {

    private final String userId;
    private final Map<Integer, SystemNotifyConversation> notifyConversations = new HashMap<>();
    private final Map<String, Conversation> chatConversations = new HashMap<>();

    public ConversationService(String userId) {
        this.userId = userId;
    }

    /** The notice conversation of this type, made on first use. */
    public SystemNotifyConversation getNotifyConversation(int type) {
        SystemNotifyConversation conversation = notifyConversations.get(type);
        if (conversation == null) {
            conversation = new SystemNotifyConversation(type);
            notifyConversations.put(type, conversation);
        }
        return conversation;
    }

    /** The chat with this user, made on first use. */
    public Conversation getConversation(User user) {
        Conversation conversation = chatConversations.get(user.getuId());
        if (conversation == null) {
            conversation = new Conversation(user.getuId(), Conversation.TYPE_CHAT);
            conversation.setToUserId(user.getuId());
            chatConversations.put(user.getuId(), conversation);
        }
        conversation.setToUser(user);
        return conversation;
    }

    /** Deletes all messages of the conversation; its listener hears onDeleteAllMessage. */
    public void deleteConversation(Conversation conversation) {
        conversation.deleteAllMessage();
        IMSClientBootstrap.getInstance().refreshUnreadCount();
    }

    /**
     * Keeps the message and hands it to its conversation. An unread message counts as unread while
     * its conversation is not on screen.
     */
    public void receive(Message message, boolean unread) {
        Conversation conversation;
        if (message.getType() == SystemNotifyConversation.TYPE_SYSTEM || message.getType() == SystemNotifyConversation.TYPE_TASK) {
            conversation = getNotifyConversation(message.getType());
        } else {
            String otherId = TextUtils.equals(message.getFromId(), userId) ? message.getToId() : message.getFromId();
            conversation = chatConversations.get(otherId);
            if (conversation == null) {
                User user = DBManager.getInstance().getDaoSession().getUserDao().load(otherId);
                conversation = getConversation(user != null ? user : new User(otherId));
            }
        }
        message.setcId(conversation.getCId());
        DBManager.getInstance().getDaoSession().getMessageDao().insertOrReplace(message);
        conversation.receiveMessage(message, unread);
        if (unread) {
            IMSClientBootstrap.getInstance().refreshUnreadCount();
        }
    }

    /** Unread messages of all conversations. */
    public int getUnreadCount() {
        int count = 0;
        for (Conversation conversation : notifyConversations.values()) {
            count += conversation.getUnreadCount();
        }
        for (Conversation conversation : chatConversations.values()) {
            count += conversation.getUnreadCount();
        }
        return count;
    }
}
