package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Comment;

import java.util.List;

/**
 * A page of comments; next is the cursor of the following page, empty on the last one.
 */
public class CommentListData {

    public List<Comment> list;
    public String next;
}
