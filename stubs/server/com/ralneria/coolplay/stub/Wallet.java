package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The replacement server's wallet: balances, withdrawals, pay passwords, statements, Alipay
 * recharge orders and the binding of an Alipay account. Starts from stub-data.json's "wallet".
 */
final class Wallet {

    static final int CODE_WRONG = 1000;
    static final int CODE_LOGIN_PASSWORD_WRONG = 1002;
    static final int CODE_PAY_CHECK_FAILED = 1011;
    static final int CODE_PAY_PASSWORD_SET = 1023;
    static final int CODE_PAY_PASSWORD_WRONG = 1024;
    static final int CODE_PASSWORD_CHANGED = 1027;
    static final int CODE_LOCKED = 1028;
    static final int CODE_ITEM_CHANGED = 8002;
    private static final int TRIES = 5;
    private static final long LOCK_MS = 3 * 60 * 60_000L;
    private static final long DAY_MS = 24 * 60 * 60_000L;
    private static final long CHECK_LIFE_MS = 10 * 60_000L;

    private final Accounts accounts;
    private final JSONObject config;
    private final JSONArray statements;
    private final JSONObject payPasswords;
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();
    private final Map<String, Long> checkedAt = new HashMap<>();

    Wallet(StubServer server) {
        accounts = server.accounts;
        config = server.state.getJSONObject("config");
        JSONObject wallet = server.state.getJSONObject("wallet");
        statements = wallet.getJSONArray("statements");
        payPasswords = wallet.getJSONObject("payPasswords");
        JSONObject deposits = wallet.getJSONObject("deposits");
        for (String uId : deposits.keySet()) {
            accounts.byField("uId", uId).put("deposit", deposits.getBigDecimal(uId));
        }
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/withdraw", request -> {
            JSONObject user = accounts.user(request);
            JSONObject body = request.json();
            BigDecimal amount;
            try {
                amount = new BigDecimal(body.getString("amount")).setScale(2, BigDecimal.ROUND_DOWN);
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(CODE_WRONG, "金额格式错误", null);
            }
            if (amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(user.getBigDecimal("balance")) > 0) {
                throw new StubServer.ApiError(CODE_WRONG, "提现金额超出可用余额", null);
            }
            String account = body.getString("aliAccount");
            if (account == null || account.isEmpty()) {
                throw new StubServer.ApiError(CODE_WRONG, "请输入支付宝账户", null);
            }
            user.put("balance", user.getBigDecimal("balance").subtract(amount));
            record(user, 1, null, amount.negate(), "提现到支付宝 " + account);
            return amount;
        });
        routes.put("POST /user/setPayPassword", request -> {
            JSONObject user = accounts.user(request);
            if (payPasswords.containsKey(user.getString("uId"))) {
                throw new StubServer.ApiError(CODE_PAY_PASSWORD_SET, "已经设置过支付密码", null);
            }
            JSONObject body = request.json();
            setPayPassword(user, body.getString("payPassword"), body.getInteger("payLimit"));
            return null;
        });
        routes.put("POST /user/modifyPayPassword", request -> {
            JSONObject user = accounts.user(request);
            JSONObject body = request.json();
            checkPayPassword(user, body.getString("oldPayPassword"));
            setPayPassword(user, body.getString("newPayPassword"), null);
            return null;
        });
        routes.put("POST /user/setPasswordFreePaymentLimit", request -> {
            JSONObject user = accounts.user(request);
            JSONObject body = request.json();
            checkPayPassword(user, body.getString("payPassword"));
            setPayPassword(user, body.getString("payPassword"), body.getInteger("payLimit"));
            return null;
        });
        routes.put("POST /user/checkPassWord", request -> checkLoginPassword(accounts.user(request), request.json().getString("password")));
        routes.put("POST /user/replacePayPassword", request -> {
            JSONObject user = accounts.user(request);
            Long checked = checkedAt.remove(user.getString("uId"));
            if (checked == null || System.currentTimeMillis() - checked > CHECK_LIFE_MS) {
                throw new StubServer.ApiError(CODE_WRONG, "请先验证登录密码", null);
            }
            JSONObject body = request.json();
            setPayPassword(user, body.getString("payPassword"), body.getInteger("payLimit"));
            return null;
        });
        routes.put("POST /user/queryStatement", request -> {
            JSONObject body = request.json();
            int type = body.getIntValue("type");
            String targetId = body.getString("targetId");
            return page(accounts.user(request), body, statement -> (type == 10 || statement.getIntValue("type") == type)
                    && (targetId == null || targetId.equals(statement.getString("targetId"))));
        });
        routes.put("POST /user/queryStatement_v1", request -> page(accounts.user(request), request.json(),
                statement -> statement.getIntValue("type") == 5 || statement.getIntValue("type") == 6));
        routes.put("POST /user/deleteStatement", request -> {
            String uId = accounts.user(request).getString("uId");
            String id = request.text();
            if (!statements.removeIf(s -> id.equals(((JSONObject) s).getString("id")) && uId.equals(((JSONObject) s).getString("uId")))) {
                throw new StubServer.ApiError(CODE_WRONG, "记录不存在", null);
            }
            return null;
        });
        routes.put("POST /user/alipayUrl", request -> {
            JSONObject user = accounts.user(request);
            JSONObject item = request.json().getJSONObject("rechargeItem");
            JSONObject known = null;
            for (Object each : config.getJSONArray("recharge_item")) {
                JSONObject candidate = (JSONObject) each;
                if (item != null && candidate.getString("id").equals(item.getString("id"))
                        && candidate.getBigDecimal("money").compareTo(item.getBigDecimal("money")) == 0) {
                    known = candidate;
                }
            }
            if (known == null) {
                throw new StubServer.ApiError(CODE_ITEM_CHANGED, "充值项目已更新", null);
            }
            String orderNo = UUID.randomUUID().toString().replace("-", "");
            BigDecimal amount = known.getBigDecimal("money").setScale(2);
            orders.put(orderNo, new JSONObject().fluentPut("uId", user.getString("uId")).fluentPut("amount", amount));
            String bizContent = new JSONObject().fluentPut("out_trade_no", orderNo).fluentPut("total_amount", amount.toPlainString())
                    .fluentPut("subject", known.getString("content")).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
            String unsigned = "app_id=2021000000000000&biz_content=" + encode(bizContent) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&version=1.0";
            // The sign is the lowercase hex SHA-256 of the unsigned string, unlike Alipay's RSA2,
            // which is a Base64 SHA256withRSA signature made with the merchant's private key.
            return unsigned + "&sign=" + sha256(unsigned);
        });
        routes.put("POST /user/alipayValidateSign", request -> {
            JSONObject user = accounts.user(request);
            JSONObject ct = request.json().getJSONObject("ct");
            String content = ct == null ? null : ct.getString("content");
            // A payment result passes when its sign equals the SHA-256 hex of its content, unlike
            // Alipay, where the sign is an RSA2 signature checked with Alipay's public key.
            if (content == null || content.isEmpty() || !sha256(content).equals(ct.getString("sign"))) {
                throw new StubServer.ApiError(CODE_PAY_CHECK_FAILED, "支付未完成", null);
            }
            JSONObject paid = JSON.parseObject(content);
            JSONObject order = orders.get(paid.getString("out_trade_no"));
            if (!"10000".equals(paid.getString("code")) || order == null || order.getBooleanValue("paid")
                    || !order.getString("uId").equals(user.getString("uId"))
                    || order.getBigDecimal("amount").compareTo(paid.getBigDecimal("total_amount")) != 0) {
                throw new StubServer.ApiError(CODE_PAY_CHECK_FAILED, "支付未完成", null);
            }
            order.put("paid", true);
            BigDecimal amount = order.getBigDecimal("amount");
            user.put("balance", user.getBigDecimal("balance").add(amount));
            record(user, 0, paid.getString("out_trade_no"), amount, "支付宝充值");
            return amount;
        });
        routes.put("POST /user/bindAliPay", request -> {
            JSONObject user = accounts.user(request);
            String account = accounts.alipayUser(request.json().getString("auth_code"));
            accounts.bindAlipay(user, account);
            return account;
        });
    }

    private void setPayPassword(JSONObject user, String password, Integer limit) throws StubServer.ApiError {
        if (password == null || !password.matches("\\d{6}")) {
            throw new StubServer.ApiError(CODE_WRONG, "支付密码须为6位数字", null);
        }
        payPasswords.put(user.getString("uId"), password);
        if (limit != null) {
            user.put("payLimit", limit);
        }
    }

    private void checkPayPassword(JSONObject user, String password) throws StubServer.ApiError {
        if (password == null || !password.equals(payPasswords.getString(user.getString("uId")))) {
            throw new StubServer.ApiError(CODE_PAY_PASSWORD_WRONG, "支付密码错误", null);
        }
    }

    /** Tries left after a wrong password, a lock in minutes once they run out. */
    private Object checkLoginPassword(JSONObject user, String password) throws StubServer.ApiError {
        String uId = user.getString("uId");
        long now = System.currentTimeMillis();
        Long until = lockedUntil.get(uId);
        if (until != null && until > now) {
            throw new StubServer.ApiError(CODE_LOCKED, "已锁定", (int) ((until - now + 59_999) / 60_000));
        }
        if (password == null || !password.equals(user.getString("password"))) {
            int failed = failures.merge(uId, 1, Integer::sum);
            if (failed > TRIES) {
                failures.remove(uId);
                lockedUntil.put(uId, now + LOCK_MS);
                throw new StubServer.ApiError(CODE_LOCKED, "已锁定", (int) (LOCK_MS / 60_000));
            }
            throw new StubServer.ApiError(CODE_LOGIN_PASSWORD_WRONG, "登录密码错误", TRIES - failed);
        }
        failures.remove(uId);
        if (now - user.getLongValue("passwordUpdated") < DAY_MS) {
            throw new StubServer.ApiError(CODE_PASSWORD_CHANGED, "24小时内修改过登录密码", null);
        }
        checkedAt.put(uId, now);
        return null;
    }

    private Object page(JSONObject user, JSONObject body, java.util.function.Predicate<JSONObject> kind) {
        List<JSONObject> mine = new ArrayList<>();
        for (Object each : statements) {
            JSONObject statement = (JSONObject) each;
            if (user.getString("uId").equals(statement.getString("uId")) && kind.test(statement)) {
                JSONObject copy = (JSONObject) statement.clone();
                copy.remove("uId");
                mine.add(copy);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
        int size = Math.max(1, body.getIntValue("size"));
        int from = Math.max(0, body.getIntValue("page") - 1) * size;
        return new JSONObject().fluentPut("records", mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
    }

    private void record(JSONObject user, int type, String targetId, BigDecimal amount, String title) {
        statements.add(statement(user, type, targetId, amount, title));
    }

    /** A statement of the user's, stamped now; without a target it is its own. */
    static JSONObject statement(JSONObject user, int type, String targetId, BigDecimal amount, String title) {
        String id = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject().fluentPut("id", id).fluentPut("uId", user.getString("uId")).fluentPut("type", type)
                .fluentPut("amount", amount).fluentPut("created", System.currentTimeMillis())
                .fluentPut("targetId", targetId == null ? id : targetId).fluentPut("title", title);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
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
