package com.ralneria.coolplay.stub;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat app, which can't be had here, as a Robolectric shadow of the SDK's
 * WXAPIFactory that every run uses (robolectric.properties): installed, it takes every request the
 * API sends it and keeps it in {@link #received}.
 */
@Implements(WXAPIFactory.class)
public class WeChatApp {
    public static final List<BaseReq> received = new ArrayList<>();

    @Implementation
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                received.add((BaseReq) args[0]);
            }
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }
}
