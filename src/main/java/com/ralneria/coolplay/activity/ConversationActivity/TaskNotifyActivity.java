/*
 * Shows task notifications with the same list, listeners and delete behaviour as
 * SystemNotifyActivity, binding the task-type notify conversation in initConversation instead.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.adapter.SystemNotifyAdapter;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;

public class TaskNotifyActivity extends SystemNotifyActivity {

    public static final int REQUEST_CODE_TO_TASK_DETAIL = 2;

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(SystemNotifyConversation.TYPE_TASK);
        adapter = new SystemNotifyAdapter(this, notifyList, this);

    }

}
