package com.ralneria.coolplay.http;

import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the answer: onSuccess with its data, or onError with the code and message of a failed
 * request, an empty body or an error code.
 */
public abstract class HttpCallBack<T> implements Callback<CommonResult1<T>> {

    public static final int CODE_NETWORK = -1;

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg);

    @Override
    public void onResponse(Call<CommonResult1<T>> call, Response<CommonResult1<T>> response) {
        CommonResult1<T> result = response.body();
        if (!response.isSuccessful() || result == null) {
            onError(response.code(), "系统繁忙");
        } else if (result.isError()) {
            onError(result.getCode() == null ? CODE_NETWORK : result.getCode(), result.getMsg());
        } else {
            onSuccess(result.getData());
        }
    }

    @Override
    public void onFailure(Call<CommonResult1<T>> call, Throwable t) {
        onError(CODE_NETWORK, "网络异常");
    }
}
