package com.ralneria.coolplay.im.conversation;

import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.IMSClientBootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: its id, its type, the user on the other side and the messages loaded so far.
 */
public class Conversation {

    /** The type of a chat with one user, whose id is the conversation's id. */
    public static final int TYPE_CHAT = 1;

    private final String cId;
    private final int type;
    private String toUserId;
    private User toUser;
    protected final List<Message> messages = new ArrayList<>();
    protected MessageListener messageListener;
    private int unreadCount;

    public Conversation(String cId, int type) {
        this.cId = cId;
        this.type = type;
    }

    public String getCId() {
        return cId;
    }

    public int getType() {
        return type;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /** The conversation's messages in the local database, oldest first, as its loaded list. */
    public List<Message> loadLocalMessages() {
        messages.clear();
        messages.addAll(DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(cId))
                .orderAsc(MessageDao.Properties.Created)
                .list());
        return messages;
    }

    /** A new message: added to the loaded list and shown by the listener; unread unless on screen. */
    public void receiveMessage(Message message, boolean unread) {
        messages.add(message);
        if (unread && !isOnScreen()) {
            unreadCount++;
        }
        if (messageListener != null) {
            messageListener.onReceiveMessage(message);
        }
    }

    /** True while a screen shows the conversation. */
    protected boolean isOnScreen() {
        return messageListener != null;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Counts every message read. */
    public void markRead() {
        if (unreadCount != 0) {
            unreadCount = 0;
            IMSClientBootstrap.getInstance().refreshUnreadCount();
        }
    }

    /** Deletes the conversation's messages here and in the local database. */
    public void deleteAllMessage() {
        DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(cId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        DBManager.getInstance().getDaoSession().getMessageDao().detachAll();
        messages.clear();
        unreadCount = 0;
        if (messageListener != null) {
            messageListener.onDeleteAllMessage();
        }
    }

    public interface MessageListener {
        void onReceiveMessage(Message message);

        void onPullDownLoadMoreLocalMessage(List<Message> messageList);

        void onNoMorePullDownMessage();

        void onPullUpLoadMoreLocalMessage(List<Message> messageList);

        void onMessageSendStateChange(Message message);

        void onMessageReadStateChange(Message message);

        void onTargetUserInfoRefresh(User user);

        void onMessageDelete(Message message);

        void onDeleteAllMessage();
    }
}
