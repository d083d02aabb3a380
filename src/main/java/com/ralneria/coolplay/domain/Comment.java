package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a post. type 0 is a top comment, 1 a reply to it, 2 a reply to one of its
 * replies. Replies shown under a top comment point back to it through parentComment.
 */
public class Comment {

    private String id;
    private String fromUid;
    private String fromNick;
    private String fromAvatar;
    /** Whom a type 2 reply answers. */
    private String toNick;
    private String content;
    public String createdAt;
    private Integer type;
    /** How many replies a top comment has. */
    public int childSize;

    private Comment parentComment;
    private boolean displayChildComments;
    private final List<Comment> childCommentList = new ArrayList<>();
    /** Cursor of the next page of replies; empty for the first page. */
    private String nextPage = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getToNick() {
        return toNick;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChildSize() {
        return childSize;
    }

    public void addChildSize() {
        childSize++;
    }

    @JSONField(serialize = false, deserialize = false)
    public Comment getParentComment() {
        return parentComment;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setParentComment(Comment parentComment) {
        this.parentComment = parentComment;
    }

    public boolean isDisplayChildComments() {
        return displayChildComments;
    }

    public void setDisplayChildComments(boolean displayChildComments) {
        this.displayChildComments = displayChildComments;
    }

    /** Never null: the replies loaded so far under this top comment. */
    public List<Comment> getChildCommentList() {
        return childCommentList;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
