package com.ralneria.coolplay.im;

/**
 * The messaging client of the logged-in user.
 */
public class SocketClient {

    private static SocketClient instance;
    private ConversationService conversationService;

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void login() {
        conversationService = new ConversationService();
    }

    public void logout() {
        conversationService = null;
    }

    /** Null while nobody is logged in. */
    public ConversationService getConversationService() {
        return conversationService;
    }
}
