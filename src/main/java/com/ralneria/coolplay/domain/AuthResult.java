/*
 * Parses the map returned by Alipay's authorization into four fields, once, in the constructor;
 * afterwards there are only getters. A null map leaves every field null, and an empty result text
 * leaves resultCode and authCode null.
 */
package com.ralneria.coolplay.domain;

import android.text.TextUtils;

import java.util.Map;

/**
 * What Alipay's authorization answers: resultStatus, memo and a result text of key=value pairs
 * joined by &, among them auth_code and result_code.
 */
public class AuthResult {

    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> raw, boolean removeBrackets) {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        memo = raw.get("memo");
        String result = raw.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result auth_code="a1"&result_code="b2" with removeBrackets true gives authCode
        // a1 and resultCode b2. Pairs without '=' are skipped, and a repeated key keeps its last
        // value.
        for (String pair : result.split("&")) {
            // Splitting at the first '=' keeps any later '=' inside the value.
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            // The length check keeps a value that is a single quote from reaching substring(1, 0),
            // which would throw.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            switch (pair.substring(0, equals)) {
                case "auth_code":
                    authCode = value;
                    break;
                case "result_code":
                    resultCode = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
