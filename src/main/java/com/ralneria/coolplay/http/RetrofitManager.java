/*
 * Builds a single Retrofit instance lazily on the first getInstance call and hands out service
 * proxies from it. Every proxy shares one OkHttp client with fixed timeouts and the request
 * interceptor.
 */
package com.ralneria.coolplay.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.converter.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * One Retrofit for the whole app: fastjson turns bodies and answers into objects, callbacks
 * run on the main thread, and RequestInterceptor adds the caller's token or device id.
 */
public class RetrofitManager {

    /**
     * The instance is created on the first getInstance call, which is synchronized so that two
     * threads cannot build two instances.
     */
    private static RetrofitManager instance;
    private final Retrofit retrofit;

    private RetrofitManager() {
        // A server that accepts the connection but then stays silent fails the call after 20
        // seconds of read time, which reaches the Callback's onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .build();
        // Posting each callback through a Handler on the main looper is what lets callbacks touch
        // views directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * Each call builds a new proxy for the given interface, and all proxies share this client and
     * converter.
     */
    public <T> T createRequest(Class<T> service) {
        return retrofit.create(service);
    }
}
