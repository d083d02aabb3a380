/** Stand-in for the Aliyun number-auth pre-login listener, which is not served here. */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
