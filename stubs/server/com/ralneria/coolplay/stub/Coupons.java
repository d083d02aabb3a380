package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The replacement server's red packets (coupons): sending one to a user from the sender's balance
 * after the pay password, opening one-to-one and group packets, and their details. Balances and
 * pay passwords are the wallet's; each move leaves a statement of type 3. Starts from
 * stub-data.json's "coupons".
 */
final class Coupons {

    static final int CODE_WRONG = 1000;
    static final int CODE_EXPIRED = 1017;
    static final int CODE_NOT_YOURS = 1018;
    static final int CODE_PAY_PASSWORD_WRONG = 1024;
    static final int CODE_BALANCE_LOW = 7001;
    static final int CODE_ALREADY_GOT = 8000;
    static final int CODE_ALL_TAKEN = 8001;
    private static final long LIFE_MS = 24 * 60 * 60_000L;

    private final Accounts accounts;
    private final JSONArray coupons;
    private final JSONArray statements;
    private final JSONObject payPasswords;
    private final Random random = new Random();

    Coupons(StubServer server) {
        accounts = server.accounts;
        coupons = server.state.getJSONArray("coupons");
        JSONObject wallet = server.state.getJSONObject("wallet");
        statements = wallet.getJSONArray("statements");
        payPasswords = wallet.getJSONObject("payPasswords");
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/coupon/sendSingleCoupon", request -> {
            JSONObject sender = accounts.user(request);
            JSONObject body = request.json();
            JSONObject sent = body.getJSONObject("coupon");
            BigDecimal amount = sent == null || sent.getBigDecimal("amount") == null ? BigDecimal.ZERO
                    : sent.getBigDecimal("amount").setScale(2, RoundingMode.DOWN);
            JSONObject receiver = sent == null ? null : accounts.byField("uId", sent.getString("tId"));
            if (amount.compareTo(new BigDecimal("0.01")) < 0 || amount.compareTo(new BigDecimal(200)) > 0
                    || receiver == null || receiver == sender) {
                throw new StubServer.ApiError(CODE_WRONG, "红包信息有误", null);
            }
            checkPayPassword(sender, amount, body.getString("payPassword"));
            BigDecimal balance = sender.getBigDecimal("balance");
            if (balance.compareTo(amount) < 0) {
                throw new StubServer.ApiError(CODE_BALANCE_LOW, "余额不足", null);
            }
            sender.put("balance", balance.subtract(amount));
            long now = System.currentTimeMillis();
            String id = UUID.randomUUID().toString().replace("-", "");
            coupons.add(new JSONObject().fluentPut("id", id).fluentPut("uId", sender.getString("uId"))
                    .fluentPut("tId", receiver.getString("uId")).fluentPut("type", 1).fluentPut("status", 0)
                    .fluentPut("amount", amount).fluentPut("greeting", sent.getString("greeting"))
                    .fluentPut("created", now).fluentPut("expiryDate", now + LIFE_MS));
            record(sender, 0, id, amount.negate(), "发红包");
            return new JSONObject().fluentPut("balance", sender.getBigDecimal("balance")).fluentPut("expiryDate", now + LIFE_MS)
                    .fluentPut("couponId", id);
        });
        routes.put("POST /user/coupon/receiveSingleCoupon", request -> {
            JSONObject user = accounts.user(request);
            JSONObject coupon = find(request.json().getString("id"), 1);
            if (!user.getString("uId").equals(coupon.getString("tId"))) {
                throw new StubServer.ApiError(CODE_NOT_YOURS, "这个红包不是发给你的", null);
            }
            open(coupon);
            if (coupon.getIntValue("status") == 1) {
                throw new StubServer.ApiError(CODE_ALREADY_GOT, "红包已领取", null);
            }
            coupon.put("status", 1);
            coupon.put("updated", System.currentTimeMillis());
            BigDecimal amount = coupon.getBigDecimal("amount");
            user.put("balance", user.getBigDecimal("balance").add(amount));
            record(user, 4, coupon.getString("id"), amount, "收红包");
            return user.getBigDecimal("balance").setScale(2, RoundingMode.DOWN);
        });
        routes.put("POST /user/coupon/receiveMultipleCoupon", request -> {
            JSONObject user = accounts.user(request);
            JSONObject parent = find(request.json().getString("id"), 2);
            open(parent);
            String uId = user.getString("uId");
            for (JSONObject child : children(parent)) {
                if (uId.equals(child.getString("tId"))) {
                    throw new StubServer.ApiError(CODE_ALREADY_GOT, "你已经领取了该红包", null);
                }
            }
            int left = parent.getIntValue("totalCount") - parent.getIntValue("receivedCount");
            if (parent.getIntValue("status") == 2 || left <= 0) {
                throw new StubServer.ApiError(CODE_ALL_TAKEN, "手慢了，红包派完了", null);
            }
            BigDecimal remaining = parent.getBigDecimal("balance");
            BigDecimal share = share(parent.getIntValue("type"), parent.getBigDecimal("amount"), remaining, left, parent.getIntValue("totalCount"));
            long now = System.currentTimeMillis();
            JSONObject child = new JSONObject().fluentPut("id", UUID.randomUUID().toString().replace("-", ""))
                    .fluentPut("parentId", parent.getString("id")).fluentPut("uId", parent.getString("uId")).fluentPut("tId", uId)
                    .fluentPut("type", parent.getIntValue("type")).fluentPut("status", 1).fluentPut("amount", share)
                    .fluentPut("greeting", parent.getString("greeting")).fluentPut("created", now);
            coupons.add(child);
            parent.put("balance", remaining.subtract(share));
            parent.put("receivedCount", parent.getIntValue("receivedCount") + 1);
            parent.put("updated", now);
            boolean empty = left == 1;
            if (empty) {
                parent.put("status", 2);
            }
            user.put("balance", user.getBigDecimal("balance").add(share));
            record(user, 5, parent.getString("id"), share, "收红包");
            return new JSONObject().fluentPut("balance", user.getBigDecimal("balance")).fluentPut("childCoupon", child)
                    .fluentPut("isEmpty", empty);
        });
        routes.put("POST /user/coupon/getCouponAndSenderInfo", request -> {
            accounts.user(request);
            JSONObject coupon = find(request.text(), 0);
            expire(coupon);
            return withUser(coupon, coupon.getString("uId"));
        });
        routes.put("POST /user/coupon/getCouponAndReceiverInfo", request -> {
            accounts.user(request);
            JSONObject coupon = find(request.text(), 0);
            expire(coupon);
            return withUser(coupon, coupon.getString("tId"));
        });
        routes.put("POST /user/coupon/getMultipleCouponReceivedRecord", request -> {
            accounts.user(request);
            JSONObject body = request.json();
            JSONObject parent = find(body.getString("couponId"), 2);
            expire(parent);
            List<JSONObject> list = children(parent);
            list.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
            int size = Math.max(1, body.getIntValue("size"));
            int from = Math.max(0, body.getIntValue("page") - 1) * size;
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject child : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
                page.add(withUser(child, child.getString("tId")));
            }
            return new JSONObject().fluentPut("parentCoupon", withUser(parent, parent.getString("uId")))
                    .fluentPut("pageInfo", new JSONObject().fluentPut("total", list.size())
                            .fluentPut("hasNextPage", from + size < list.size()).fluentPut("list", page));
        });
    }

    /** A coupon by id; kind 1 wants one-to-one, 2 a group packet (type 2 or 3), 0 any. */
    private JSONObject find(String id, int kind) throws StubServer.ApiError {
        for (Object each : coupons) {
            JSONObject coupon = (JSONObject) each;
            int type = coupon.getIntValue("type");
            if (coupon.getString("id").equals(id) && coupon.getString("parentId") == null
                    && (kind == 0 || (kind == 1 ? type == 1 : type == 2 || type == 3))) {
                return coupon;
            }
        }
        throw new StubServer.ApiError(CODE_WRONG, "红包不存在", null);
    }

    private List<JSONObject> children(JSONObject parent) {
        List<JSONObject> list = new ArrayList<>();
        for (Object each : coupons) {
            if (parent.getString("id").equals(((JSONObject) each).getString("parentId"))) {
                list.add((JSONObject) each);
            }
        }
        return list;
    }

    /** Past its expiry an open packet is expired and its rest goes back to the sender. */
    private void expire(JSONObject coupon) {
        int status = coupon.getIntValue("status");
        if (status == 0 && coupon.getLongValue("expiryDate") < System.currentTimeMillis()) {
            boolean group = coupon.getIntValue("type") != 1;
            BigDecimal rest = group ? coupon.getBigDecimal("balance") : coupon.getBigDecimal("amount");
            JSONObject sender = accounts.byField("uId", coupon.getString("uId"));
            sender.put("balance", sender.getBigDecimal("balance").add(rest));
            record(sender, group ? 3 : 2, coupon.getString("id"), rest, "红包过期自动拆回");
            coupon.put("status", -1);
            coupon.put("updated", System.currentTimeMillis());
        }
    }

    private void open(JSONObject coupon) throws StubServer.ApiError {
        expire(coupon);
        if (coupon.getIntValue("status") == -1) {
            throw new StubServer.ApiError(CODE_EXPIRED, "该红包已超过24小时，已过期", null);
        }
    }

    /** An equal share for type 2; for type 3 a random one leaving at least 0.01 for each share still to come. */
    private BigDecimal share(int type, BigDecimal amount, BigDecimal remaining, int left, int total) {
        if (left == 1) {
            return remaining;
        }
        if (type == 2) {
            return amount.divide(new BigDecimal(total), 2, RoundingMode.DOWN);
        }
        BigDecimal cent = new BigDecimal("0.01");
        BigDecimal max = remaining.divide(new BigDecimal(left), 2, RoundingMode.DOWN).multiply(new BigDecimal(2))
                .min(remaining.subtract(cent.multiply(new BigDecimal(left - 1))));
        BigDecimal share = max.multiply(BigDecimal.valueOf(random.nextDouble())).setScale(2, RoundingMode.DOWN);
        return share.max(cent);
    }

    private JSONObject withUser(JSONObject coupon, String uId) {
        JSONObject user = uId == null ? null : accounts.byField("uId", uId);
        JSONObject copy = (JSONObject) coupon.clone();
        if (user != null) {
            copy.put("targetUser", Accounts.publicUser(user));
        }
        return copy;
    }

    /** Above the password-free limit (or with none set) the wallet's pay password must come along. */
    private void checkPayPassword(JSONObject user, BigDecimal amount, String password) throws StubServer.ApiError {
        int payLimit = user.getIntValue("payLimit");
        String known = payPasswords.getString(user.getString("uId"));
        if (known == null || payLimit == -1) {
            throw new StubServer.ApiError(CODE_PAY_PASSWORD_WRONG, "请先设置支付密码", null);
        }
        if ((password != null && !password.isEmpty()) ? !password.equals(known) : amount.compareTo(new BigDecimal(payLimit)) > 0) {
            throw new StubServer.ApiError(CODE_PAY_PASSWORD_WRONG, "支付密码错误", null);
        }
    }

    private void record(JSONObject user, int subtype, String couponId, BigDecimal amount, String title) {
        statements.add(Wallet.statement(user, 3, couponId, amount, title).fluentPut("subtype", subtype).fluentPut("icon", ""));
    }
}
