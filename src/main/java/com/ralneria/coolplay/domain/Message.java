package com.ralneria.coolplay.domain;

import android.text.TextUtils;

import java.util.Date;

/**
 * One chat or notice message, as the IM layer sends it and as the app keeps it in the local
 * database (keyed by id). Two messages are equal when they are the same object or share an id.
 */
public class Message {

    private String id;
    /** The conversation the message belongs to. */
    private String cId;
    private String fromId;
    private String toId;
    private int type;
    /** 0 plain chat text, 37 topic verification notice. */
    private int subType;
    private String content;
    /** Extra data of the message as JSON. */
    private String extra;
    /** 1 shown. */
    private int visible;
    private Date created;
    /** The search word to highlight; not stored. */
    private String highlightKeyWord;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getHighlightKeyWord() {
        return highlightKeyWord;
    }

    public void setHighlightKeyWord(String highlightKeyWord) {
        this.highlightKeyWord = highlightKeyWord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        return id != null && TextUtils.equals(id, ((Message) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
