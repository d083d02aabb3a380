package com.ralneria.coolplay.domain;

/**
 * A contact invite: what is sent to add a user, and what the server answers with.
 */
public class Contact {

    /** "1" when the user shares their location with the new contact, else "0". */
    private String tLocation;
    private String inviteMessage;
    /** The invited user's id. */
    private String tId;
    private User user;

    public Contact() {
    }

    public String getTLocation() {
        return tLocation;
    }

    public void setTLocation(String tLocation) {
        this.tLocation = tLocation;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
