/*
 * Declares three Retrofit POST endpoints for account statements. Only the balance query converts
 * its response into a typed list; the deposit query and the deletion return the untyped
 * CommonResult.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.bean.StatementListData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatementService {

    @POST("/user/queryStatement")
    Call<CommonResult1<StatementListData>> queryBalanceStatement(@Body Object body);

    @POST("/user/queryStatement_v1")
    Call<CommonResult> queryDepositStatement(@Body Object body);

    @POST("/user/deleteStatement")
    Call<CommonResult>deleteStatement(@Body String body);
}
