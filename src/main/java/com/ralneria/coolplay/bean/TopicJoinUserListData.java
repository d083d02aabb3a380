package com.ralneria.coolplay.bean;

import java.util.List;

/**
 * A page of the users who joined a topic; next is the cursor of the following page, empty on
 * the last one.
 */
public class TopicJoinUserListData {

    private List<UserData> list;
    private String next;

    public List<UserData> getList() {
        return list;
    }

    public void setList(List<UserData> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
