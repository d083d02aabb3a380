/**
 * Stand-in for the Aliyun number-auth helper, which is not served here. The carrier sign-in service
 * cannot be had, so no login page is ever shown and every token request answers through the current
 * listener, on the main thread, with failure code 600011 (never 600000 or 700000).
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    private static final String CODE_FAILED = "600011";
    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private String authSDKInfo;
    private AuthUIConfig authUIConfig;

    private PhoneNumberAuthHelper() {
    }

    /** The shared helper; listener replaces the current one. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /** Kept for the login page, which is never shown here. */
    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    /** No login page is shown here, so its controls are never clicked. */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void getLoginToken(Context context, int timeout) {
        final String ret = failure(authSDKInfo == null ? "auth SDK info not set" : "one-key login is unavailable");
        main.post(() -> {
            TokenResultListener current = listener;
            if (current != null) {
                current.onTokenFailed(ret);
            }
        });
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preLoginListener) {
        final String ret = failure("one-key login is unavailable");
        main.post(() -> preLoginListener.onTokenFailed("", ret));
    }

    /** No login page is ever shown. */
    public void quitLoginPage() {
    }

    /** No login page, so no loading indicator. */
    public void hideLoginLoading() {
    }

    private String failure(String msg) {
        if (reporter.loggerEnabled) {
            Log.i(TAG, "token request failed: " + msg);
        }
        try {
            return new JSONObject().put("code", CODE_FAILED).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
