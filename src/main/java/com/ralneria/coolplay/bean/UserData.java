/*
 * Plain holder of one user's uid, nickname and avatar URL. TopicJoinUserAdapter shows the nickname
 * as text and loads the avatar as a circle picture.
 */
package com.ralneria.coolplay.bean;

/**
 * A user in the list of those who joined a topic.
 */
public class UserData {

    private String uid;
    private String nickname;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
