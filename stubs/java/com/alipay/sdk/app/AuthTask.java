/**
 * Stand-in for the Alipay SDK's AuthTask (a sign-in service), which takes the place of the served one:
 * its authorization can't finish without the Alipay app and Alipay's network. It answers as the
 * Alipay account signed in on this device would on consent: resultStatus 9000 with an auth_code for
 * the request's target_id. The device's account id (2088 and 12 digits) is made on first use and
 * kept in the stand-in's own preferences. Requests without app_id or target_id answer 4000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> request = new HashMap<>();
        for (String pair : authInfo == null ? new String[0] : authInfo.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                request.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        Map<String, String> answer = new HashMap<>();
        String appId = request.get("app_id");
        String target = request.get("target_id");
        if (appId == null || target == null) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "系统繁忙，请稍后再试");
            answer.put("result", "");
            return answer;
        }
        String userId = accountId();
        answer.put("resultStatus", "9000");
        answer.put("memo", "处理成功");
        answer.put("result", "success=true&result_code=200&app_id=" + appId + "&auth_code=" + userId + "." + target
                + "&scope=" + request.get("scope") + "&user_id=" + userId + "&target_id=" + target);
        return answer;
    }

    private String accountId() {
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("alipay_standin", Context.MODE_PRIVATE);
        String id = preferences.getString("user_id", null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder digits = new StringBuilder("2088");
            while (digits.length() < 16) {
                digits.append(random.nextInt(10));
            }
            id = digits.toString();
            preferences.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
