package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Alipay's AuthTask (a sign-in service): the Alipay app and its network can't be had
 * here, so the user is taken to grant the request at once, and the answer carries a fresh auth code
 * for the request's target_id, as Alipay's does.
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String targetId = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("target_id=")) {
                targetId = pair.substring("target_id=".length());
            }
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        answer.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                + "&target_id=" + targetId);
        return answer;
    }
}
