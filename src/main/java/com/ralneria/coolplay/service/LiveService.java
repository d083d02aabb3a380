package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for live streams.
 */
public interface LiveService {

    /**
     * Settles a finished live stream with {id, rId, donationAmount?}. Data: the new balance as a
     * decimal number.
     */
    @POST("/user/live/handleLiveProfit")
    Call<CommonResult> handleLiveProfit(@Body LiveRecord liveRecord);
}
