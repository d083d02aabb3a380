package com.ralneria.coolplay.activity.ConversationActivity;

/**
 * Same notice screen, opened on notify conversation 2 instead of 4.
 */
public class TaskNotifyActivity extends SystemNotifyActivity {

    public static final int REQUEST_CODE_TO_TASK_DETAIL = 2;

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(2);
        adapter = new com.ralneria.coolplay.adapter.SystemNotifyAdapter(this, notifyList, this);

    }

}
