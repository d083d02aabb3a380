package com.ralneria.coolplay.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A post: its author, text, pictures and counts. Also the answer of the count request, which
 * fills only commentCount and likeCount.
 */
public class Post {

    public String id;
    public Integer uid;
    public String nickname;
    public String avatar;
    public String content;
    public String createdAt;
    public Integer likeCount;
    public Integer commentCount;
    public List<String> pictures;

    public String getContent() {
        return content;
    }

    /** Never null: a post without pictures gives an empty list. */
    public List<String> getPictures() {
        return pictures == null ? new ArrayList<>() : pictures;
    }
}
