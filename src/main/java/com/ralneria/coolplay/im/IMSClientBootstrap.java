package com.ralneria.coolplay.im;

import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the messaging client: local messages and listeners of the unread count.
 */
public class IMSClientBootstrap {

    private static IMSClientBootstrap instance;
    private final List<ImListener> imListeners = new ArrayList<>();

    public static synchronized IMSClientBootstrap getInstance() {
        if (instance == null) {
            instance = new IMSClientBootstrap();
        }
        return instance;
    }

    /** Keeps a message that only lives on this device (it is never sent to the server). */
    public void sendLocalMessage(Message message) {
        DBManager.getInstance().getDaoSession().getMessageDao().insertOrReplace(message);
    }

    public void addImListener(ImListener listener) {
        if (!imListeners.contains(listener)) {
            imListeners.add(listener);
        }
    }

    public interface ImListener {
        void onUnreadCountChange(int count);
    }
}
