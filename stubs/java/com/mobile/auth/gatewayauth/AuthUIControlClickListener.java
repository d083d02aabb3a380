/** Stand-in for the Aliyun number-auth login-page click listener, which is not served here. */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
