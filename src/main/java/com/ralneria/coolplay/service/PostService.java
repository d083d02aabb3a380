/*
 * Declares Retrofit endpoints for posts and their comments: fetching, listing, publishing and
 * deleting posts; adding, listing, replying to and deleting comments; reading a post's count; and
 * setting or reading likes. Post and comment ids go into the path, and list filters go into query
 * maps. The like and reply calls carry all their ids in a posted body.
 */
package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.bean.PostListData;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.Post;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PostService{

    @GET("/v1/posts/{post_id}")
    Call<CommonResult1<Post>> getPost(@Path("post_id") String postId);

    @GET("/v1/posts")
    Call<CommonResult1<PostListData>> getPostList(@QueryMap ArrayMap<String, String> map);

    @POST("/v1/posts")
    Call<CommonResult1<Object>> publish(@Body Object post);

    @DELETE("/v1/posts/{post_id}/comments/{comment_id}")
    Call<CommonResult1<Object>> deleteComment(@Path("post_id") String postId, @Path("comment_id") String commentId);

    @DELETE("/v1/posts/{post_id}")
    Call<CommonResult1<Object>> deletePost(@Path("post_id") String postId);

    @POST("/v1/posts/{post_id}/comments")
    Call<CommonResult1<Comment>> addComment(@Path("post_id") String postId, @Body Object body);

    @GET("/v1/posts/{post_id}/comments")
    Call<CommonResult1<CommentListData>> getComments(@Path("post_id") String postId, @QueryMap ArrayMap<String, Object> map);

    /**
     * The count endpoint answers with a Post, so callers read the counts from that object's
     * fields.
     */
    @GET("/v1/posts/{post_id}/count")
    Call<CommonResult1<Post>> getCommentCount(@Path("post_id") String postId);

    @POST("/v1/posts/likes")
    Call<CommonResult1<Object>> addLike(@Body Object map);

    /**
     * Status is read with a POST and answered as a fastjson JSONObject, so callers pick fields by
     * key rather than through a typed bean.
     */
    @POST("/v1/posts/likes/status")
    Call<CommonResult1<JSONObject>> getLikeStatus(@Body Object map);

    @POST("/v1/posts/comments/reply")
    Call<CommonResult1<Comment>> commentReply(@Body Object map);
}
