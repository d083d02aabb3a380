package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.activity.ConversationActivity.SystemNotifyActivity;
import com.ralneria.coolplay.activity.ConversationActivity.TaskNotifyActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.greendao.MessageDao;

import java.util.List;

/**
 * A conversation of notices: type 4 system notices, 2 task notices. Its messages are read from
 * the local database, newest first, a page at a time.
 */
public class SystemNotifyConversation extends Conversation {

    public static final int TYPE_SYSTEM = 4;
    public static final int TYPE_TASK = 2;

    private int pageSize = 5;
    private boolean activityInBackstage = true;
    private SystemNotifyListener systemNotifyListener;

    public SystemNotifyConversation(int type) {
        super("notify_" + type, type);
    }

    /** The newest count messages; later pages follow them. */
    public List<Message> firstLoadMessage(int count) {
        pageSize = count;
        messages.clear();
        List<Message> page = loadPage(0, count);
        messages.addAll(page);
        return page;
    }

    /** The page of older messages, given to the listener. */
    public void pullDownLoadMoreMessage() {
        List<Message> page = loadPage(messages.size(), pageSize);
        messages.addAll(page);
        if (messageListener == null) {
            return;
        }
        if (page.isEmpty()) {
            messageListener.onNoMorePullDownMessage();
        } else {
            messageListener.onPullDownLoadMoreLocalMessage(page);
        }
    }

    private List<Message> loadPage(int offset, int count) {
        return DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(getCId()))
                .orderDesc(MessageDao.Properties.Created)
                .offset(offset).limit(count)
                .list();
    }

    public void deleteMessage(Message message) {
        DBManager.getInstance().getDaoSession().getMessageDao().delete(message);
        messages.remove(message);
        if (messageListener != null) {
            messageListener.onMessageDelete(message);
        }
    }

    /** Forgets the loaded messages and the screen's listeners when the screen closes. */
    public void clear() {
        messages.clear();
        messageListener = null;
        systemNotifyListener = null;
        activityInBackstage = true;
    }

    /** The notice screen shows (false) or left (true) the conversation; showing reads every notice. */
    public void setActivityInBackstage(boolean activityInBackstage) {
        this.activityInBackstage = activityInBackstage;
        if (!activityInBackstage) {
            markRead();
        }
    }

    @Override
    protected boolean isOnScreen() {
        return !activityInBackstage;
    }

    public boolean isActivityInBackstage() {
        return activityInBackstage;
    }

    public void setSystemNotifyListener(SystemNotifyListener systemNotifyListener) {
        this.systemNotifyListener = systemNotifyListener;
    }

    /** Opens the notice screen of this conversation. */
    public void openConversation(Context context) {
        Class<?> screen = getType() == TYPE_TASK ? TaskNotifyActivity.class : SystemNotifyActivity.class;
        Intent intent = new Intent(context, screen);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface SystemNotifyListener {
        void onMessageChange(Message message);
    }
}
