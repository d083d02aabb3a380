package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for red packets (coupons).
 */
public interface CouponService {

    /**
     * Takes the coupon id as a String body. Data: the Coupon, its targetUser being the sender.
     */
    @POST("/user/coupon/getCouponAndSenderInfo")
    Call<CommonResult> getCouponAndSenderInfo(@Body String couponId);

    /**
     * Takes the coupon id as a String body. Data: the Coupon, its targetUser being the receiver.
     */
    @POST("/user/coupon/getCouponAndReceiverInfo")
    Call<CommonResult> getCouponAndReceiverInfo(@Body String couponId);

    /**
     * Data: the new balance as a decimal number.
     */
    @POST("/user/coupon/receiveSingleCoupon")
    Call<CommonResult> receiveSingleCoupon(@Body Coupon coupon);

    /**
     * Data: {balance, childCoupon, isEmpty}.
     */
    @POST("/user/coupon/receiveMultipleCoupon")
    Call<CommonResult> receiveMultipleCoupon(@Body Coupon coupon);

    /**
     * Takes {payPassword?, coupon}. Data: {balance, expiryDate, couponId}.
     */
    @POST("/user/coupon/sendSingleCoupon")
    Call<CommonResult> sendSingleCoupon(@Body Map<String, Object> params);

    /**
     * Takes {page, size, couponId}. Data: {parentCoupon?, pageInfo: {total, hasNextPage, list}}.
     */
    @POST("/user/coupon/getMultipleCouponReceivedRecord")
    Call<CommonResult> getMultipleCouponReceivedRecord(@Body Map<String, Object> params);
}
