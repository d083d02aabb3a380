/*
 * Serves in-memory posts, comments and topics read from the shared server state, and answers list
 * routes with pages cut by the page helper, whose "next" is the offset of the following page as
 * text, or empty on the last page. Top comments carry no topId; replies name their top comment in
 * topId and get type 1, or type 2 with toNick when they answer another reply. Deleting a top
 * comment also drops its replies. New comment ids continue after the highest numeric suffix found
 * in the starting comments. Per-post routes are added while register runs, for the posts present
 * at that time.
 */
package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's posts and topics: posts with likes and comments (top comments and
 * their replies), topics and who joined them. Lists are paged by a cursor "next", the offset of
 * the following page as text, empty on the last page.
 */
final class Posts {

    static final int CODE_NOT_FOUND = 1000;
    static final int CODE_FORBIDDEN = 1002;
    private static final int PAGE_SIZE = 10;

    private final StubServer server;
    private final JSONArray posts;
    private final JSONArray comments;
    private final JSONArray topics;
    private Map<String, StubServer.Handler> routes;
    private int nextCommentId = 1;

    Posts(StubServer server) {
        this.server = server;
        posts = server.state.getJSONArray("posts");
        comments = server.state.getJSONArray("comments");
        topics = server.state.getJSONArray("topics");
        for (int i = 0; i < comments.size(); i++) {
            nextCommentId = Math.max(nextCommentId, Integer.parseInt(comments.getJSONObject(i).getString("id").substring(1)) + 1);
        }
    }

    void register(Map<String, StubServer.Handler> routes) {
        this.routes = routes;
        routes.put("GET /v1/posts", request -> {
            String uid = request.query("uid");
            List<JSONObject> found = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                JSONObject post = posts.getJSONObject(i);
                if (uid == null || uid.equals(post.getString("uid"))) {
                    found.add(post);
                }
            }
            JSONObject page = page(found, request.query("next"), PAGE_SIZE);
            JSONArray list = page.getJSONArray("list");
            for (int i = 0; i < list.size(); i++) {
                list.set(i, postView(request, list.getJSONObject(i)));
            }
            return page;
        });
        routes.put("GET /v1/posts/*", request -> postView(request, post(lastSegment(request))));
        routes.put("DELETE /v1/posts/*", request -> {
            JSONObject post = post(lastSegment(request));
            if (!post.getString("uid").equals(server.accounts.user(request).getString("uId"))) {
                throw new StubServer.ApiError(CODE_FORBIDDEN, "只能删除自己的帖子", null);
            }
            posts.remove(post);
            comments.removeIf(comment -> post.getString("id").equals(((JSONObject) comment).getString("postId")));
            return null;
        });
        routes.put("POST /v1/posts/likes/status", request -> {
            JSONObject post = post(request.json().getString("post_id"));
            return new JSONObject().fluentPut("result", likes(post).contains(liker(request)));
        });
        routes.put("POST /v1/posts/likes", request -> {
            JSONObject body = request.json();
            JSONArray likes = likes(post(body.getString("post_id")));
            String liker = liker(request);
            likes.remove(liker);
            if ("T".equals(body.getString("action"))) {
                likes.add(liker);
            }
            return null;
        });
        routes.put("POST /v1/posts/comments/reply", request -> {
            JSONObject body = request.json();
            JSONObject post = post(body.getString("post_id"));
            JSONObject top = comment(post, body.getString("top_comment_id"));
            if (top.getString("topId") != null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "评论不存在", null);
            }
            JSONObject reply = newComment(request, post, body.getString("content"));
            reply.fluentPut("topId", top.getString("id")).fluentPut("type", 1);
            String parentId = body.getString("parent_comment_id");
            if (parentId != null) {
                JSONObject parent = comment(post, parentId);
                if (!top.getString("id").equals(parent.getString("topId"))) {
                    throw new StubServer.ApiError(CODE_NOT_FOUND, "评论不存在", null);
                }
                reply.fluentPut("type", 2).fluentPut("toNick", parent.getString("fromNick"));
            }
            comments.add(reply);
            return commentView(reply);
        });
        for (int i = 0; i < posts.size(); i++) {
            registerPost(posts.getJSONObject(i).getString("id"));
        }

        routes.put("GET /v1/push/activities/*", request -> topicView(topic(lastSegment(request))));
        routes.put("GET /v1/push/activities", request -> {
            String key = request.query("key");
            String city = request.query("city");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < topics.size(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                if ((key == null || topic.getString("title").contains(key)) && (city == null || city.equals(topic.getString("city")))) {
                    found.add(topicView(topic));
                }
            }
            return page(found, request.query("next"), PAGE_SIZE);
        });
        routes.put("GET /v1/join/activities/users", request -> {
            JSONArray joined = topic(request.query("activity_id")).getJSONArray("joined");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < joined.size(); i++) {
                found.add(joined.getJSONObject(i));
            }
            return page(found, request.query("next"), PAGE_SIZE);
        });
    }

    /** The routes under one post's path: its comments, one comment, its counts. */
    private void registerPost(String postId) {
        String base = "/v1/posts/" + postId + "/";
        routes.put("GET " + base + "*", request -> {
            JSONObject post = post(postId);
            String what = lastSegment(request);
            if ("count".equals(what)) {
                return new JSONObject().fluentPut("commentCount", commentsOf(post, null, true).size())
                        .fluentPut("likeCount", likes(post).size());
            }
            if (!"comments".equals(what)) {
                throw new StubServer.ApiError(404, "no such endpoint", null);
            }
            String top = request.query("top_comment_id");
            List<JSONObject> found = commentsOf(post, top, false);
            if (top == null) {
                java.util.Collections.reverse(found);
            }
            String limit = request.query("limit");
            JSONObject page = page(found, request.query("next"), limit == null ? PAGE_SIZE : Integer.parseInt(limit));
            JSONArray list = page.getJSONArray("list");
            for (int i = 0; i < list.size(); i++) {
                list.set(i, commentView(list.getJSONObject(i)));
            }
            return page;
        });
        routes.put("POST " + base + "*", request -> {
            JSONObject post = post(postId);
            if (!"comments".equals(lastSegment(request))) {
                throw new StubServer.ApiError(404, "no such endpoint", null);
            }
            JSONObject comment = newComment(request, post, request.json().getString("content")).fluentPut("type", 0);
            comments.add(comment);
            return commentView(comment);
        });
        routes.put("DELETE " + base + "comments/*", request -> {
            JSONObject post = post(postId);
            JSONObject comment = comment(post, lastSegment(request));
            String uId = server.accounts.user(request).getString("uId");
            if (!uId.equals(comment.getString("fromUid")) && !uId.equals(post.getString("uid"))) {
                throw new StubServer.ApiError(CODE_FORBIDDEN, "无权删除该评论", null);
            }
            comments.removeIf(each -> comment.getString("id").equals(((JSONObject) each).getString("id"))
                    || comment.getString("id").equals(((JSONObject) each).getString("topId")));
            return null;
        });
    }

    private JSONObject newComment(StubServer.Request request, JSONObject post, String content) throws StubServer.ApiError {
        JSONObject user = server.accounts.user(request);
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.ApiError(CODE_NOT_FOUND, "评论内容不能为空", null);
        }
        return new JSONObject().fluentPut("id", "c" + nextCommentId++).fluentPut("postId", post.getString("id"))
                .fluentPut("fromUid", user.getString("uId")).fluentPut("fromNick", user.getString("username"))
                .fluentPut("fromAvatar", user.getString("avatar")).fluentPut("content", content)
                .fluentPut("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** Top comments (top null) or the replies to one, oldest first; all of the post's with every. */
    private List<JSONObject> commentsOf(JSONObject post, String top, boolean every) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (post.getString("id").equals(comment.getString("postId"))
                    && (every || (top == null ? comment.getString("topId") == null : top.equals(comment.getString("topId"))))) {
                found.add(comment);
            }
        }
        return found;
    }

    private JSONObject commentView(JSONObject comment) {
        JSONObject view = (JSONObject) comment.clone();
        view.remove("postId");
        view.remove("topId");
        if (comment.getString("topId") == null) {
            int replies = 0;
            for (int i = 0; i < comments.size(); i++) {
                if (comment.getString("id").equals(comments.getJSONObject(i).getString("topId"))) {
                    replies++;
                }
            }
            view.put("childSize", replies);
        }
        return view;
    }

    private JSONObject postView(StubServer.Request request, JSONObject post) {
        JSONObject user = server.accounts.byField("uId", post.getString("uid"));
        JSONArray pictures = new JSONArray();
        JSONArray paths = post.getJSONArray("pictures");
        for (int i = 0; paths != null && i < paths.size(); i++) {
            pictures.add("http://" + request.header("Host") + paths.getString(i));
        }
        return new JSONObject().fluentPut("id", post.getString("id")).fluentPut("uid", post.getInteger("uid"))
                .fluentPut("nickname", user.getString("username")).fluentPut("avatar", user.getString("avatar"))
                .fluentPut("content", post.getString("content")).fluentPut("createdAt", post.getString("createdAt"))
                .fluentPut("likeCount", likes(post).size()).fluentPut("commentCount", commentsOf(post, null, true).size())
                .fluentPut("pictures", pictures);
    }

    private JSONObject topicView(JSONObject topic) {
        JSONObject view = (JSONObject) topic.clone();
        view.remove("joined");
        return view.fluentPut("numberOfJoin", topic.getJSONArray("joined").size());
    }

    /** Who likes: the logged-in user by the token, a guest by the device id. */
    private String liker(StubServer.Request request) throws StubServer.ApiError {
        if (request.header("token") != null) {
            return server.accounts.user(request).getString("uId");
        }
        String device = request.header("device_id");
        if (device == null) {
            device = request.json().getString("device_id");
        }
        if (device == null) {
            throw new StubServer.ApiError(CODE_FORBIDDEN, "缺少设备号", null);
        }
        return "device:" + device;
    }

    private static JSONArray likes(JSONObject post) {
        JSONArray likes = post.getJSONArray("likes");
        if (likes == null) {
            likes = new JSONArray();
            post.put("likes", likes);
        }
        return likes;
    }

    private JSONObject post(String id) throws StubServer.ApiError {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.getJSONObject(i).getString("id").equals(id)) {
                return posts.getJSONObject(i);
            }
        }
        throw new StubServer.ApiError(CODE_NOT_FOUND, "帖子不存在", null);
    }

    private JSONObject comment(JSONObject post, String id) throws StubServer.ApiError {
        for (JSONObject comment : commentsOf(post, null, true)) {
            if (comment.getString("id").equals(id)) {
                return comment;
            }
        }
        throw new StubServer.ApiError(CODE_NOT_FOUND, "评论不存在", null);
    }

    private JSONObject topic(String id) throws StubServer.ApiError {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.getJSONObject(i).getString("activityId").equals(id)) {
                return topics.getJSONObject(i);
            }
        }
        throw new StubServer.ApiError(CODE_NOT_FOUND, "活动不存在", null);
    }

    private static String lastSegment(StubServer.Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    /** One page of the list from the offset in next, with the next page's offset or "". */
    private static JSONObject page(List<JSONObject> all, String next, int size) {
        int from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        int to = Math.min(all.size(), from + size);
        JSONArray list = new JSONArray();
        list.addAll(all.subList(Math.min(from, to), to));
        return new JSONObject().fluentPut("list", list).fluentPut("next", to < all.size() ? String.valueOf(to) : "");
    }
}
