package com.ralneria.coolplay.im;

import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's conversations.
 */
public class ConversationService {

    private final Map<Integer, SystemNotifyConversation> notifyConversations = new HashMap<>();

    /** The notice conversation of this type, made on first use. */
    public SystemNotifyConversation getNotifyConversation(int type) {
        SystemNotifyConversation conversation = notifyConversations.get(type);
        if (conversation == null) {
            conversation = new SystemNotifyConversation(type);
            notifyConversations.put(type, conversation);
        }
        return conversation;
    }

    /** Deletes all messages of the conversation; its listener hears onDeleteAllMessage. */
    public void deleteConversation(Conversation conversation) {
        conversation.deleteAllMessage();
    }
}
