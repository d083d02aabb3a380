/*
 * Declares the Retrofit endpoints for accounts: version and support lookups, mobile codes, the
 * several login and registration paths, profile, contacts and follow relations, login and payment
 * passwords, avatar upload, balance, withdrawals, feedback and logout. Most are POSTs under /user
 * whose body carries every parameter. The /v1/asset and user-info lookups are GETs that take path
 * or query values. Each method returns a Call that does nothing until executed or enqueued.
 */
package com.ralneria.coolplay.service;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.annotation.SerializedField;
import com.ralneria.coolplay.bean.WithdrawData;
import com.ralneria.coolplay.domain.Balance;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.domain.Withdraw;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface UserService {

    /**
     * getVersion and customerService are the only methods here that carry SerializedField, both
     * with encode set to false.
     */
    @SerializedField(encode = false)
    @GET("/user/getVersion")
    Call<CommonResult> getVersion();

    @SerializedField(encode = false)
    @GET("/user/customerService")
    Call<CommonResult> customerService();

    @POST("/user/sendMobileCode")
    Call<CommonResult> sendMobileCode(@Body String mobile);

    @POST("/user/sendMobileCode_1")
    Call<CommonResult> sendMobileCode_1(@Body String mobile);

    @POST("user/autoLogin")
    Call<CommonResult> autoLogin(@Body Object map);

    @POST("/user/sendBindingMobileCode")
    Call<CommonResult> sendBindingMobileCode(@Body String bindingMobileCodeBean);

    @POST("/user/bindPhone")
    Call<CommonResult> bindPhone(@Body Object bindPhoneBean);

    /**
     * The code travels as a mobileCode query parameter, while the User object is converted into
     * the request body.
     */
    @POST("/user/register")
    Call<CommonResult> register(@Query("mobileCode") String mobileCode, @Body User user);

    @POST("/user/tempLogin")
    Call<CommonResult> tempLogin(@Body Object tempLoginBean);

    @POST("/user/loginByMobileCode")
    Call<CommonResult> mobileCodeLogin(@Body Object mobileCodeLoginBean);

    @POST("/v1/passport/aliyunMobileAuth/fastLogin")
    Call<CommonResult> fastLogin(@Body Object fastLoginBean);

    @POST("/v1/passport/user/login/phone")
    Call<CommonResult> passwordLogin(@Body Object passwordLoginBean);

    @POST("/user/getUserInfo")
    Call<CommonResult> getUserInfo(@Body Object userIdParams);

    @POST("/user/getUserInfo_v1")
    Call<CommonResult> getUserInfo_v1(@Body Object userIdParams);

    @POST("/user/location")
    Call<CommonResult> location(@Body Object params);

    @POST("/user/connectInfinite")
    Call<CommonResult> connectInfinite(@Body Object params);

    @POST("/user/refreshConnectInfinite")
    Call<CommonResult> refreshConnectInfinite(@Body Object params);

    @POST("/user/updateUserInfo")
    Call<CommonResult> updateUserInfo(@Body Object params);

    @POST("/user/uploadLogData")
    Call<CommonResult> uploadLogData(@Body Object params);

    @POST("/user/searchContact")
    Call<CommonResult> searchContact(@Body String searchContactBean);

    @POST("/user/addContact")
    Call<CommonResult> addContact(@Body Object params);

    @POST("/user/sendInviteMessage")
    Call<CommonResult> sendInviteMessage(@Body Object params);

    @POST("/user/addAttention")
    Call<CommonResult> addAttention(@Body Object params);

    @POST("/user/refuseAddContact")
    Call<CommonResult> refuseAddContact(@Body Object params);

    @POST("/user/follow")
    Call<CommonResult> follow(@Body Object params);

    @POST("/user/checkAttention")
    Call<CommonResult> checkAttention(@Body Object params);

    @POST("/user/removeAttention")
    Call<CommonResult> removeAttention(@Body Object params);

    @POST("/user/updateContact")
    Call<CommonResult> updateContact(@Body Object params);

    @POST("/user/deleteContact")
    Call<CommonResult> deleteContact(@Body Object params);

    @POST("/user/loadFollowFansList")
    Call<CommonResult> loadFollowFansList(@Body Object params);

    @POST("/user/setPayPassword")
    Call<CommonResult> setPayPassword(@Body Object params);

    @POST("/user/checkPassWord")
    Call<CommonResult> checkPassWord(@Body Object params);

    @POST("/user/replacePayPassword")
    Call<CommonResult> replacePayPassword(@Body Object params);

    @POST("/user/modifyPayPassword")
    Call<CommonResult> modifyPayPassword(@Body Object params);

    @POST("/user/modifyPassword")
    Call<CommonResult> modifyPassword(@Body Object params);

    @POST("/user/modifyPhoneNumber")
    Call<CommonResult> modifyPhoneNumber(@Body Object params);

    @GET("/user/getConfig")
    Call<CommonResult1<JSONObject>> getConfig();

    @POST("user/setPasswordFreePaymentLimit")
    Call<CommonResult> setPasswordFreePaymentLimit(@Body Object params);

    @POST("/user/syncUserInfo")
    Call<CommonResult> syncUserInfo(@Body Object params);

    /**
     * The escaped quotes close the part name early, so the part's Content-Disposition reads
     * name="avatar"; filename="avatar.png" and the part is sent as a file. The token rides in the
     * query string, not in a part.
     */
    @Multipart
    @POST("/user/saveAvatar")
    Call<CommonResult> saveAvatar(@Part("avatar\"; filename=\"avatar.png") RequestBody file, @Query("token") String token);

    @POST("/v1/passport/user/deactivate")
    Call<CommonResult> clearAccount(@Body Object param);

    @POST("/user/logout_v1")
    Call<CommonResult> logout(@Body Object param);

    @POST("/v1/feedback")
    Call<CommonResult1<Object>> feedback(@Body Map<String, Object> map);

    @GET("/v1/asset/{uid}")
    Call<CommonResult1<Balance>> getUserBalance(@Path("uid") String userId);

    @GET("/v1/asset/detail")
    Call<CommonResult1<WithdrawData>> detail(@QueryMap Map<String, Object> map);

    /**
     * Overloads the POST getUserInfo(Object): an int or Integer argument picks this GET because
     * Integer is the more specific type, so reaching the POST with a number needs a cast to
     * Object. With id 42 the request is v1/passport/user/info/42, resolved without a leading
     * slash.
     */
    @GET("v1/passport/user/info/{userId}")
    Call<CommonResult1<User>> getUserInfo(@Path("userId") Integer userId);

    /**
     * Shares its name with the withdraw call in AliService but uses a path without the leading
     * slash and converts the response into Withdraw rather than Double.
     */
    @POST("user/withdraw")
    Call<CommonResult1<Withdraw>> withdraw(@Body Object map);

    @GET("/v1/asset/withdraw/{id}")
    Call<CommonResult1<Withdraw>> getWithdraw(@Path("id") String id);

    /**
     * page and size are primitive ints, so both are always sent, zero included; Retrofit leaves
     * uid out of the query when it is null.
     */
    @GET("/v1/asset/withdraw")
    Call<CommonResult1<WithdrawData>> getWithdrawRecord(@Query("page") int page, @Query("size") int size, @Query("uid") String uid);

    @GET("/user/get_service_time")
    Call<CommonResult> getServiceTime();
}
