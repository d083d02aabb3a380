/*
 * Holds the post currently shown and the comment state around it, sending each action as an
 * asynchronous request through the post service and publishing results to LiveData fields observed
 * by the UI. Most methods read post.id, so post has to be set before they are called; getPost
 * replaces it with the server copy. Comment pages are fetched by cursor, like status is queried
 * per user or per device, and comment, reply and delete results each arrive on their own field.
 * Apart from the two list loads, which post null on error, failures only show a toast and leave
 * the fields unchanged.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.bean.PostListData;
import com.ralneria.coolplay.converter.RequestInterceptor;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.ToastUtil;

public class PostViewModel extends ViewModel {
    private static final String TAG = "PostViewModel";

    public Post post;

    public String targetUserId;

    public MutableLiveData<PostListData> postListLiveData = new MutableLiveData<>();

    public MutableLiveData<CommentListData> commentListLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> likeStatus = new MutableLiveData<>();

    public MutableLiveData<Comment> commentSuccess = new MutableLiveData<>();

    /**
     * Only says that a delete succeeded; it does not carry which comment, so the caller has to
     * keep the id it deleted.
     */
    public MutableLiveData<Boolean> deleteCommentSuccess = new MutableLiveData<>();

    public MutableLiveData<Comment> replySuccess = new MutableLiveData<>();

    /**
     * Carries back the list position passed to deletePost rather than anything from the response.
     */
    public MutableLiveData<Integer> deletePostSuccess = new MutableLiveData<>();

    public MutableLiveData<Boolean> clearData = new MutableLiveData<>();

    public MutableLiveData<Post> postData = new MutableLiveData<>();

    /**
     * getCommentCount fills this with a Post object returned by the count request, not with a bare
     * number.
     */
    public MutableLiveData<Post> postCommentCount = new MutableLiveData<>();


    /**
     * 获取评论列表
     *
     * @param next
     */
    public void getCommentList(String next) {
        // Passing null means no top_comment_id is sent.
        getCommentList(next, null);
    }

    /**
     * next is the paging cursor. topCommentId is sent as "top_comment_id" to page
     * replies under that comment. Empty values are left out, and each page holds up to 20
     * comments.
     */
    public void getCommentList(String next, String topCommentId) {
        // With no post there is no id for the request, so the call logs and returns without
        // posting anything.
        if (post == null) {
            Log.e(TAG, "getTopic: topic 为空");
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(next)) {
            params.put("next", next);
        }

        if (!TextUtils.isEmpty(topCommentId)) {
            params.put("top_comment_id", topCommentId);
        }

        params.put("limit", 20);
        RetrofitManager.getInstance().createRequest(PostService.class).getComments(post.id, params).enqueue(new HttpCallBack<CommentListData>() {
            @Override
            public void onSuccess(CommentListData data) {
                commentListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
                commentListLiveData.postValue(null);
            }
        });
    }


    /**
     * 获取点赞状态
     */
    public void getLikeStatus() {
        // post must be set first; post.id is read without a check.
        ArrayMap params = new ArrayMap();
        params.put("post_id", post.id);
        // A logged-in user is identified by uid and anyone else by the device id; Integer.valueOf
        // throws NumberFormatException if the stored user id is not numeric.
        if (Helper.getInstance().isLoggedIn()) {
            params.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        } else {
            params.put("device_id", RequestInterceptor.deviceId);
        }

        RetrofitManager.getInstance().createRequest(PostService.class).getLikeStatus(params).enqueue(new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response is a JSON object whose result field holds the like state;
                // fastjson's getBoolean gives null when that field is absent.
                likeStatus.postValue(data.getBoolean("result"));
            }

            @Override
            public void onError(int code, String msg) {
                // On failure likeStatus keeps its previous value.
                ToastUtil.show(msg);
            }
        });
    }


    /**
     * 获取Post列表
     *
     * @param next
     * @param uid
     */
    public void getPostList(String next, String uid) {
        // Only a non-empty cursor and uid are sent; with no uid the request carries no user
        // filter, and no page size is set here.
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(next)) {
            params.put("next", next);
        }

        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        RetrofitManager.getInstance().createRequest(PostService.class).getPostList(params).enqueue(new HttpCallBack<PostListData>() {
            @Override
            public void onSuccess(PostListData data) {
                postListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                postListLiveData.postValue(null);

            }
        });
    }


    /**
     * 发表评论
     *
     * @param content 评论内容
     */
    public void addComment(String content) {
        ArrayMap params = new ArrayMap();
        params.put("post_id", post.id);
        params.put("content", content);
        // The uid goes out as an Integer parsed from the stored user id.
        params.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        RetrofitManager.getInstance().createRequest(PostService.class).addComment(post.id, params).enqueue(new HttpCallBack<Comment>() {
            @Override
            public void onSuccess(Comment data) {
                // When the server returns no body, a local Comment is built from the logged-in
                // user's nickname and avatar, the typed content, the time label 刚刚 and type 0, so
                // commentSuccess is posted either way.
                if (data == null) {
                    data = new Comment();
                    data.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getNickname());
                    data.setFromAvatar(UserProfileManager.getInstance().getUserAvatar());
                    data.setContent(content);
                    data.createdAt = "刚刚";
                    data.setType(0);
                }
                commentSuccess.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }


    /**
     * 删除评论
     *
     * @param commentId 评论id
     */
    public void deleteComment(String commentId) {
        // post.id and commentId both go to the service; the response body is ignored.
        RetrofitManager.getInstance().createRequest(PostService.class).deleteComment(post.id, commentId).enqueue(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                deleteCommentSuccess.postValue(true);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    public void commentReply(String content, String topCommentId, String commentId) {
        ArrayMap params = new ArrayMap();
        params.put("post_id", post.id);
        params.put("content", content);
        // top_comment_id is put every time, even when null or empty, while parent_comment_id is
        // added only when commentId is non-empty.
        params.put("top_comment_id", topCommentId);
        if (!TextUtils.isEmpty(commentId)) {
            params.put("parent_comment_id", commentId);
        }
        params.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        RetrofitManager.getInstance().createRequest(PostService.class).commentReply(params).enqueue(new HttpCallBack<Comment>() {
            @Override
            public void onSuccess(Comment data) {
                replySuccess.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    public void getPost() {
        RetrofitManager.getInstance().createRequest(PostService.class).getPost(post.id).enqueue(new HttpCallBack<Post>() {
            @Override
            public void onSuccess(Post data) {
                // Replacing post means later calls such as getCommentList use the id of the
                // returned post.
                post = data;
                postData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    public void getCommentCount() {
        RetrofitManager.getInstance().createRequest(PostService.class).getCommentCount(post.id).enqueue(new HttpCallBack<Post>() {
            @Override
            public void onSuccess(Post data) {
                postCommentCount.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }


    public void deletePost(Post data, int position) {
        // Inside onSuccess, data is the response and shadows the Post parameter; only position is
        // used there.
        RetrofitManager.getInstance().createRequest(PostService.class).deletePost(data.id).enqueue(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                deletePostSuccess.postValue(position);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
