/*
 * Wraps the send-code handler already in the route map, which must therefore be registered first,
 * to record when each code was sent. Phone and password changes check codes through useCode, which
 * refuses a reused code, one that differs from the last code sent, or one older than five minutes.
 * A password change blocks phone changes for 24 hours. The same object also serves an in-memory
 * object store, seeded with the update package when that resource exists.
 */
package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The replacement server's profile endpoints (profile fields, phone change, login password reset,
 * version check) and the stand-in for the object storage the app puts avatars and pictures into:
 * PUT /oss/&lt;key&gt; stores the body, GET /oss/&lt;key&gt; serves it back. The update package served
 * for the version check is stored at start under app/cool_play.apk.
 */
final class Profile implements HttpHandler {

    static final int CODE_CODE_EXPIRED = 1000;
    static final int CODE_WRONG_PASSWORD = 1002;
    static final int CODE_CODE_USED = 1008;
    static final int CODE_PASSWORD_CHANGED = 1026;
    static final int CODE_WRONG_CODE = 10009;
    private static final long CODE_VALID_MS = 5 * 60_000;
    private static final long PASSWORD_LOCK_MS = 24 * 3600_000L;

    private final StubServer server;
    private final Map<String, Long> codeSentAt = new HashMap<>();
    private final Map<String, String> usedCodes = new HashMap<>();
    private final Map<String, Long> passwordChangedAt = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();

    Profile(StubServer server) throws IOException {
        this.server = server;
        try (InputStream apk = Profile.class.getResourceAsStream("/update/cool_play.apk")) {
            if (apk != null) {
                objects.put("app/cool_play.apk", StubServer.readAll(apk));
                objectTypes.put("app/cool_play.apk", "application/vnd.android.package-archive");
            }
        }
    }

    /** Adds the endpoints and gives back the storage handler. */
    HttpHandler register(Map<String, StubServer.Handler> routes) {
        StubServer.Handler sendCode = routes.get("POST /user/sendMobileCode");
        routes.put("POST /user/sendMobileCode", request -> {
            Object answer = sendCode.handle(request);
            codeSentAt.put(request.text(), System.currentTimeMillis());
            return answer;
        });
        routes.put("POST /user/modifyPhoneNumber", request -> {
            JSONObject user = server.accounts.user(request);
            JSONObject body = request.json();
            JSONObject info = body.getJSONObject("userInfo");
            String phone = info == null ? null : info.getString("phone");
            Long changed = passwordChangedAt.get(user.getString("uId"));
            if (changed != null && System.currentTimeMillis() - changed < PASSWORD_LOCK_MS) {
                throw new StubServer.ApiError(CODE_PASSWORD_CHANGED, "24小时内修改过登录密码", null);
            }
            if (user.getString("password") == null || !user.getString("password").equals(info.getString("password"))) {
                throw new StubServer.ApiError(CODE_WRONG_PASSWORD, "登录密码错误", null);
            }
            useCode(phone, body.getString("mobileCode"));
            JSONObject owner = server.accounts.byField("phone", phone);
            if (owner != null && owner != user) {
                throw new StubServer.ApiError(Accounts.CODE_PHONE_USED, "该手机号已被使用", null);
            }
            user.put("phone", phone);
            return null;
        });
        routes.put("POST /user/modifyPassword", request -> {
            JSONObject user = server.accounts.user(request);
            JSONObject body = request.json();
            String password = body.getString("password");
            if (!user.getString("phone").equals(body.getString("phone"))) {
                throw new StubServer.ApiError(CODE_WRONG_CODE, "验证码错误", null);
            }
            useCode(user.getString("phone"), body.getString("mobileCode"));
            if (password == null || password.length() < 6) {
                throw new StubServer.ApiError(CODE_WRONG_PASSWORD, "密码不足6位", null);
            }
            user.put("password", password);
            passwordChangedAt.put(user.getString("uId"), System.currentTimeMillis());
            return null;
        });
        routes.put("GET /user/getVersion", request -> {
            JSONObject version = (JSONObject) server.state.getJSONObject("appVersion").clone();
            version.put("apk_url", "http://" + request.header("Host") + "/oss/" + version.remove("apk"));
            return version;
        });
        return this;
    }

    /** Accepts the code last sent to the phone once, within its validity. */
    private void useCode(String phone, String code) throws StubServer.ApiError {
        if (code != null && code.equals(usedCodes.get(phone))) {
            throw new StubServer.ApiError(CODE_CODE_USED, "验证码已使用", null);
        }
        if (code == null || !code.equals(server.smsCode(phone))) {
            throw new StubServer.ApiError(CODE_WRONG_CODE, "验证码错误", null);
        }
        Long sent = codeSentAt.get(phone);
        if (sent == null || System.currentTimeMillis() - sent > CODE_VALID_MS) {
            throw new StubServer.ApiError(CODE_CODE_EXPIRED, "验证码已过期", null);
        }
        usedCodes.put(phone, code);
    }

    /** The storage: PUT stores the body under the path after /oss/, GET serves it. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/oss/".length());
        byte[] bytes = new byte[0];
        int status = 200;
        synchronized (server) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(key, StubServer.readAll(exchange.getRequestBody()));
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                objectTypes.put(key, type == null ? "application/octet-stream" : type);
            } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(key)) {
                bytes = objects.get(key);
                exchange.getResponseHeaders().set("Content-Type", objectTypes.get(key));
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
