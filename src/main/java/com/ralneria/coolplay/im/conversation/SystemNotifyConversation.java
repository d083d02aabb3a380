package com.ralneria.coolplay.im.conversation;

import android.content.Context;

/**
 * A conversation of notices: type 4 system notices, 2 task notices.
 */
public class SystemNotifyConversation {

    private final int type;

    public SystemNotifyConversation(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void openConversation(Context context) {
    }
}
