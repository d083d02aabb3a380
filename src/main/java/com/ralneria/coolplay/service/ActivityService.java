/*
 * Declares the HTTP endpoints for activities as Retrofit methods. A Retrofit instance builds the
 * implementation, and each method returns a Call that sends nothing until it is executed or
 * enqueued, and only once unless cloned. The paths cover publishing and editing activities;
 * joining, confirming and cancelling a join; listing joined users and refund details; bookmarks;
 * search; and an upload-configuration lookup. Ids fill path segments, and filters travel as query
 * maps.
 */
package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.ralneria.coolplay.bean.AliOssConfig;
import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.JoinBean;
import com.ralneria.coolplay.domain.RefundInfo;
import com.ralneria.coolplay.domain.Topic;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ActivityService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's own path,
     * while the slash-prefixed paths here replace that path; both reach the same address only when
     * the base URL ends at the host.
     */
    @PUT("v1/push/activities/{activity_id}")
    Call<CommonResult1> updateActivity(@Path("activity_id") String activity_id, @Body Object activity);

    @POST("/v1/push/activities")
    Call<CommonResult> createActivity(@Body Topic activity);

    @GET("/v1/push/users/{user_id}/activities")
    Call<CommonResult> getMyPublishTopics(@Path("user_id") String userId, @QueryMap Map<String, Object> map);

    @GET("/v1/join/users/{user_id}/activities")
    Call<CommonResult> getMyJoinTopics(@Path("user_id") String userId);

    /**
     * Retrofit fills placeholders by name, not by parameter order, so activity_id still lands in
     * the last segment: ids u1 for the user and a9 for the activity yield
     * v1/activities/validate/u1/a9.
     */
    @GET("v1/activities/validate/{user_id}/{activity_id}")
    Call<CommonResult1<JoinBean>> validateJoinActivity(@Path("activity_id") String activity_id, @Path("user_id") String user_id);

    @POST("v1/join/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> joinActivity(@Path("activity_id") String activity_id, @Path("user_id") String user_id, @Body Object body);

    @PUT("v1/join/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> confirmActivity(@Path("activity_id") String activity_id, @Path("user_id") String user_id, @Body Object body);

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null key or value with an
     * IllegalArgumentException, so an absent filter must be left out of the map rather than set to
     * null.
     */
    @GET("/v1/join/activities/users")
    Call<CommonResult1<TopicJoinUserListData>> getJoinUsers(@QueryMap Map<String, Object> map);

    @GET("/v1/join/users/{user_id}/activities/{activity_id}/refundInfo")
    Call<CommonResult1<RefundInfo>> getRefundInfo(@Path("activity_id") String activity_id, @Path("user_id") String user_id);

    @DELETE("v1/join/cancel/users/{user_id}/activities/{activity_id}")
    Call<CommonResult1> cancelJoinActivity(@Path("activity_id") String activity_id, @Path("user_id") String user_id);

    @POST("v1/collection/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> addCollection(@Path("user_id") String userId, @Path("activity_id") String topicId);

    @DELETE("v1/collection/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> cancelCollection(@Path("user_id") String userId, @Path("activity_id") String topicId);

    @GET("/v1/push/activities/{activity_id}")
    Call<CommonResult1<Topic>> getTopicById(@Path("activity_id") String topicId);

    @GET("/v1/collection/validate/users/{user_id}/activities/{activity_id}")
    Call<CommonResult1<Boolean>> checkCollection(@Path("user_id") String userId, @Path("activity_id") String topicId);

    @GET("/v1/collection/users/{user_id}/activities")
    Call<CommonResult> getMyCollectionTopics(@Path("user_id") String userId);

    @GET("/v1/mapping/search")
    Call<CommonResult> search(@QueryMap Map<String, Object> map);

    @GET("/v1/push/activities")
    Call<CommonResult1<TopicListData>> queryActivityList(@QueryMap ArrayMap<String, String> map);

    @GET("user/getOssConfig")
    Call<CommonResult1<AliOssConfig>> getOssConfig();
}
