package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Post;

import java.util.List;

/**
 * A page of posts; next is the cursor of the following page, empty on the last one.
 */
public class PostListData {

    private List<Post> list;
    private String next;

    public List<Post> getList() {
        return list;
    }

    public void setList(List<Post> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
