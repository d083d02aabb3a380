package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for bidding on a live room's advert slots.
 */
public interface AdvertService {

    /**
     * Data: {title, list: [AdvertisementOffer] newest first, maxPriceRecord: {"yyyy-MM-dd HH": highest offer}}.
     */
    @GET("/user/advert/offers")
    Call<CommonResult> getOfferList(@Query("rId") String rId);

    /**
     * {rId, offerAmount, deposit, startTime, endTime}. Data: {offer, balance, deposit}; the deposit
     * is held from the balance. Error 7001: balance too low.
     */
    @POST("/user/advert/offer")
    Call<CommonResult> offer(@Body Object params);
}
