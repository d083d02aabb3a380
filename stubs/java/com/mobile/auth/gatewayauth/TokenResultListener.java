/** Stand-in for the Aliyun number-auth token listener, which is not served here: each argument is a TokenRet JSON string. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
