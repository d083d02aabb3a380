package com.ralneria.coolplay.converter;

import android.text.TextUtils;

import com.ralneria.coolplay.utils.PreferenceManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server who asks: header "token" with the login token, or for a guest header
 * "device_id" with this install's id.
 */
public class RequestInterceptor implements Interceptor {

    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_DEVICE_ID = "device_id";

    /** This install's id, kept in preferences so it outlives a logout; guests are known by it. */
    public static String deviceId = loadDeviceId();

    private static String loadDeviceId() {
        PreferenceManager preferences = PreferenceManager.getInstance();
        String id = preferences.getCurrentuserInstallationId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.setCurrentuserInstallationId(id);
        }
        return id;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = PreferenceManager.getInstance().getCurrentUserToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header(HEADER_TOKEN, token);
        } else {
            builder.header(HEADER_DEVICE_ID, deviceId);
        }
        return chain.proceed(builder.build());
    }
}
