/*
 * Serves the user routes from the shared users array and from in-memory maps of tokens, SMS codes
 * and code send times, so sessions and unused codes last only as long as the process. No SMS
 * leaves this stub: sendCode prints the code to standard output and codeFor hands it out.
 * Phone-number fast login always fails here, since no carrier is reached.
 */
package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The replacement server's users: SMS codes, logins, tokens and profile changes.
 */
final class Accounts {

    static final int CODE_TOO_FREQUENT = 0;
    static final int CODE_PHONE_USED = 2;
    static final int CODE_WRONG = 1000;
    static final int CODE_LOGIN_EXPIRED = 1004;
    static final int CODE_BAD_PHONE = 10010;
    static final int CODE_ALI_USER_EXIST = 1029;
    private static final long CODE_LIFE_MS = 60_000;

    private final JSONArray users;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final java.util.Set<String> alipayTargets = new java.util.HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 20000;

    Accounts(JSONArray users) {
        this.users = users;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/sendMobileCode", request -> sendCode(request, request.text()));
        routes.put("POST /user/sendBindingMobileCode", request -> sendCode(request, request.text()));
        routes.put("POST /user/loginByMobileCode", request -> {
            JSONObject body = request.json();
            String phone = body.getString("phone");
            checkCode(phone, body.getString("mobileCode"));
            JSONObject user = byField("phone", phone);
            if (user == null) {
                user = newUser("用户" + phone.substring(7)).fluentPut("phone", phone);
            }
            return login(user);
        });
        routes.put("POST /v1/passport/user/login/phone", request -> {
            JSONObject body = request.json();
            JSONObject user = byField("phone", body.getString("phone"));
            if (user == null || !decrypt(body.getString("password")).equals(user.getString("password"))) {
                throw new StubServer.ApiError(CODE_WRONG, "手机号或密码错误", null);
            }
            return login(user);
        });
        routes.put("POST /user/syncUserInfo", request -> new JSONObject().fluentPut("userInfo", publicUser(user(request))));
        routes.put("GET /v1/passport/user/info/*", request -> {
            JSONObject user = byField("uId", request.path.substring(request.path.lastIndexOf('/') + 1));
            if (user == null) {
                throw new StubServer.ApiError(CODE_WRONG, "用户不存在", null);
            }
            return publicUser(user);
        });
        routes.put("POST /user/logout_v1", request -> {
            tokens.remove(token(request));
            return null;
        });
        routes.put("GET /user/customerService", request -> publicUser(byField("type", -1)));
        routes.put("POST /v1/passport/aliyunMobileAuth/fastLogin", request -> {
            // The carrier that would turn the token into a phone number can't be reached here.
            throw new StubServer.ApiError(CODE_WRONG, "本机号码认证失败，请使用验证码登录", null);
        });
        routes.put("GET /v1/passport/oauth/alipay", request -> {
            String target = UUID.randomUUID().toString().replace("-", "");
            alipayTargets.add(target);
            return new JSONObject().fluentPut("authInfo", "apiname=com.alipay.account.auth&app_id=2021000000000001&app_name=mc&auth_type=AUTHACCOUNT"
                    + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000001&product_id=APP_FAST_LOGIN&scope=kuaijie"
                    + "&sign_type=RSA2&target_id=" + target + "&sign=stub");
        });
        routes.put("POST /user/aliAuthLogin", request -> {
            String alipayId = alipayUser(request.json().getString("auth_code"));
            JSONObject user = byAlipay(alipayId);
            if (user == null) {
                user = newUser("用户" + alipayId.substring(alipayId.length() - 4)).fluentPut("phone", "");
                bindAlipay(user, alipayId);
            }
            return login(user);
        });
        routes.put("POST /user/updateUserInfo", request -> {
            JSONObject body = request.json();
            JSONObject user = user(request);
            if ("T".equals(body.getString("alipay_operate"))) {
                bindAlipay(user, alipayUser(body.getString("alipay_code")));
            } else if ("F".equals(body.getString("alipay_operate"))) {
                user.remove("aliPayInfo");
                user.remove("aliAccount");
            }
            for (String field : new String[]{"username", "nickname", "avatar", "gender", "area"}) {
                if (body.containsKey(field)) {
                    user.put(field, body.get(field));
                }
            }
            return null;
        });
        routes.put("POST /user/bindPhone", request -> {
            JSONObject body = request.json();
            JSONObject user = user(request);
            String phone = body.getString("phone");
            JSONObject owner = byField("phone", phone);
            if (owner != null && owner != user) {
                throw new StubServer.ApiError(CODE_PHONE_USED, "该手机号已被使用", null);
            }
            checkCode(phone, body.getString("mobileCode"));
            user.put("phone", phone);
            return null;
        });
        routes.put("POST /v1/passport/user/deactivate", request -> {
            JSONObject user = user(request);
            if (!user.getString("uId").equals(request.json().getString("user_id"))) {
                throw new StubServer.ApiError(CODE_WRONG, "只能注销自己的账号", null);
            }
            users.remove(user);
            tokens.values().removeIf(user.getString("uId")::equals);
            return null;
        });
    }

    private JSONObject newUser(String username) {
        JSONObject user = new JSONObject().fluentPut("uId", String.valueOf(nextId++)).fluentPut("username", username)
                .fluentPut("gender", 0).fluentPut("type", 0).fluentPut("payLimit", -1)
                .fluentPut("balance", new java.math.BigDecimal("0.00")).fluentPut("deposit", new java.math.BigDecimal("0.00"));
        users.add(user);
        return user;
    }

    /**
     * The Alipay user an auth code stands for. Alipay's gateway, which would answer this, can't be
     * reached: the Alipay stand-in's code is "<user_id>.<target_id>", and the target must be one this
     * server issued and not yet used.
     */
    String alipayUser(String authCode) throws StubServer.ApiError {
        int dot = authCode == null ? -1 : authCode.indexOf('.');
        if (dot < 0 || !alipayTargets.remove(authCode.substring(dot + 1))) {
            throw new StubServer.ApiError(CODE_WRONG, "支付宝授权无效", null);
        }
        return authCode.substring(0, dot);
    }

    private JSONObject byAlipay(String alipayId) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject info = users.getJSONObject(i).getJSONObject("aliPayInfo");
            if (info != null && alipayId.equals(info.getString("user_id"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Binds the Alipay user to the user, unless another user has it. */
    void bindAlipay(JSONObject user, String alipayId) throws StubServer.ApiError {
        JSONObject owner = byAlipay(alipayId);
        if (owner != null && owner != user) {
            throw new StubServer.ApiError(CODE_ALI_USER_EXIST, "该支付宝账号已绑定其他用户", null);
        }
        String nickname = "支付宝用户" + alipayId.substring(alipayId.length() - 4);
        user.put("aliPayInfo", new JSONObject().fluentPut("user_id", alipayId).fluentPut("nickname", nickname));
        user.put("aliAccount", alipayId);
    }

    private Object sendCode(StubServer.Request request, String phone) throws StubServer.ApiError {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            throw new StubServer.ApiError(CODE_BAD_PHONE, "手机号格式错误", null);
        }
        String token = token(request);
        JSONObject owner = byField("phone", phone);
        if (token != null && tokens.containsKey(token) && owner != null && !owner.getString("uId").equals(tokens.get(token))) {
            throw new StubServer.ApiError(CODE_PHONE_USED, "该手机号已被使用", null);
        }
        Long issued = codeTimes.get(phone);
        long now = System.currentTimeMillis();
        if (issued != null && now - issued < CODE_LIFE_MS) {
            throw new StubServer.ApiError(CODE_TOO_FREQUENT, "发送太频繁", (int) ((CODE_LIFE_MS - (now - issued)) / 1000));
        }
        String code = String.valueOf(100_000 + random.nextInt(900_000));
        codes.put(phone, code);
        codeTimes.put(phone, now);
        // The code goes only to standard output and is never sent to the phone, so a test reads it
        // from the console or through codeFor.
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return null;
    }

    /** The code last sent to the phone, as a phone's owner would read it. */
    String codeFor(String phone) {
        return codes.get(phone);
    }

    private void checkCode(String phone, String code) throws StubServer.ApiError {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new StubServer.ApiError(CODE_WRONG, "验证码错误", null);
        }
        codes.remove(phone);
    }

    private JSONObject login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("uId"));
        JSONObject info = publicUser(user).fluentPut("token", token);
        return new JSONObject().fluentPut("userInfo", info).fluentPut("serviceTime", System.currentTimeMillis());
    }

    /** The logged-in user a request speaks for, by its token header or body field. */
    JSONObject user(StubServer.Request request) throws StubServer.ApiError {
        String uId = tokens.get(token(request));
        JSONObject user = uId == null ? null : byField("uId", uId);
        if (user == null) {
            throw new StubServer.ApiError(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录", null);
        }
        return user;
    }

    private static String token(StubServer.Request request) {
        String token = request.header("token");
        return token != null ? token : request.json().getString("token");
    }

    JSONObject byField(String field, Object value) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (String.valueOf(value).equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The user as others may see it: everything but the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }

    private static String decrypt(String base64) throws StubServer.ApiError {
        try (InputStream in = Accounts.class.getResourceAsStream("/rsa-private.pem")) {
            String pem = new String(StubServer.readAll(in), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (IOException | java.security.GeneralSecurityException | RuntimeException e) {
            throw new StubServer.ApiError(CODE_WRONG, "密码无法解密", null);
        }
    }
}
