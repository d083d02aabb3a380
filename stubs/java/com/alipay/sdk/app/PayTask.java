package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Alipay's PayTask (billing): the Alipay app and its network can't be had here, so no
 * order gets paid and payV2 answers unpaid (6001, left by the user). Only a test may make payments
 * go through, by setting {@code paid} itself; then the answer is the signed pay response Alipay
 * gives for the order, which the server checks before crediting.
 */
public class PayTask {

    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (!paid) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
            return answer;
        }
        String bizContent = "{}";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                try {
                    bizContent = URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String content = "{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\"" + field(bizContent, "out_trade_no")
                + "\",\"trade_no\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"total_amount\":\""
                + field(bizContent, "total_amount") + "\"}";
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        answer.put("result", "{\"alipay_trade_app_pay_response\":" + content + ",\"sign\":\"" + sha256(content) + "\",\"sign_type\":\"RSA2\"}");
        return answer;
    }

    private static String field(String json, String name) {
        String key = "\"" + name + "\":\"";
        int start = json.indexOf(key);
        return start < 0 ? "" : json.substring(start + key.length(), json.indexOf('"', start + key.length()));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
