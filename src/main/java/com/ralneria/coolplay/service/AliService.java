/*
 * Declares Retrofit endpoints for payment, coupon, withdrawal and transfer flows, plus sign-in
 * through an external account. Most are POSTs whose request body carries every parameter. The
 * transfer calls report success and failure back to the server as separate requests.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AliService {

    @POST("/user/alipayValidateSign")
    Call<CommonResult> alipayValidateSign(@Body Object body);

    @POST("/user/aliAuthLogin")
    Call<CommonResult> aliAuthLogin(@Body Object body);

    @POST("/user/getRecharge")
    Call<CommonResult> getRecharge(@Body String body);

    @POST("/user/aliCouponValidateSign")
    Call<CommonResult> aliCouponValidateSign(@Body Object body);

    @POST("/user/receiveFundCoupon")
    Call<CommonResult> receiveFundCoupon(@Body Object body);

    @POST("/user/withdraw")
    Call<CommonResult1<Double>> withdraw(@Body Object body);

    @POST("/user/alipayUrl")
    Call<CommonResult> getAlipayUrl(@Body Object body);

    @POST("/user/getCouponUrl")
    Call<CommonResult> getCouponUrl(@Body Object body);

    /**
     * getAuthUrlv1 and getAuthUrl send the same GET and differ only in the response type the body
     * is converted into.
     */
    @GET("/v1/passport/oauth/alipay")
    Call<CommonResult1<AuthData>> getAuthUrlv1();

    @GET("/v1/passport/oauth/alipay")
    Call<CommonResult> getAuthUrl();

    @POST("/user/bindAliPay")
    Call<CommonResult> bindAliPay(@Body Object body);

    @POST("/user/getRechargeRecord")
    Call<CommonResult> getRechargeRecord(@Body Object body);

    @POST("/user/get_transfer_info")
    Call<CommonResult> getTransferInfo(@Body Object body);

    @POST("/user/transferSuccess")
    Call<CommonResult> transferSuccess(@Body Object body);

    @POST("/user/transferError")
    Call<CommonResult> transferError(@Body Object body);

    @POST("/user/get_transfer_record")
    Call<CommonResult> getTransferRecord(@Body Object body);

    @POST("/user/get_transfer_record_v1")
    Call<CommonResult> getTransferRecordByStatus(@Body Object body);

    /**
     * The fixed query string is part of the relative URL, so every call sends type=wechat_develop
     * without any method parameter.
     */
    @GET("/v1/passport/config?type=wechat_develop")
    Call<CommonResult1> getWeChatKey();
}
