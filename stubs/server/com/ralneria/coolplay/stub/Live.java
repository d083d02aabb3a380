package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the backend's live area: live rooms and the advert slots bid for in them, the
 * settlement of a finished live, and who follows whom, kept in memory from stub-data.json's
 * "live". Balances are the users' own "balance" field in Accounts.
 */
final class Live {

    static final int CODE_WRONG = 1000;
    static final int CODE_BALANCE_LOW = 7001;
    private static final long HOUR_MS = 3600_000L;

    private final Accounts accounts;
    private final JSONArray rooms;
    private final JSONArray records;
    private final JSONArray offers;
    private final JSONArray follows;

    Live(StubServer server) {
        JSONObject live = server.state.getJSONObject("live");
        accounts = server.accounts;
        rooms = live.getJSONArray("rooms");
        records = live.getJSONArray("records");
        offers = live.getJSONArray("offers");
        follows = live.getJSONArray("follows");
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/live/handleLiveProfit", this::settle);
        routes.put("GET /user/advert/offers", request -> {
            JSONObject room = room(request.query("rId"));
            return new JSONObject().fluentPut("title", room.getString("title"))
                    .fluentPut("list", roomOffers(room.getString("rId"))).fluentPut("maxPriceRecord", maxPrices(room.getString("rId")));
        });
        routes.put("POST /user/advert/offer", this::offer);
        routes.put("POST /user/getUserInfo_v1", request -> card(caller(request), target(request)));
        routes.put("POST /user/addAttention", request -> {
            JSONObject user = accounts.user(request);
            JSONObject target = target(request);
            if (user.getString("uId").equals(target.getString("uId"))) {
                throw new StubServer.ApiError(CODE_WRONG, "不能关注自己", null);
            }
            if (!follows(user, target)) {
                follows.add(new JSONObject().fluentPut("uId", user.getString("uId")).fluentPut("tId", target.getString("uId")));
            }
            return card(user, target);
        });
        routes.put("POST /user/removeAttention", request -> {
            JSONObject user = accounts.user(request);
            JSONObject target = target(request);
            follows.removeIf(f -> ((JSONObject) f).getString("uId").equals(user.getString("uId"))
                    && ((JSONObject) f).getString("tId").equals(target.getString("uId")));
            return card(user, target);
        });
    }

    /** {id, rId, donationAmount?}: the profit less the donation goes to the streamer's balance. */
    private Object settle(StubServer.Request request) throws StubServer.ApiError {
        JSONObject user = accounts.user(request);
        JSONObject body = request.json();
        JSONObject record = null;
        for (int i = 0; i < records.size(); i++) {
            JSONObject candidate = records.getJSONObject(i);
            if (candidate.getString("id").equals(body.getString("id")) && candidate.getString("rId").equals(body.getString("rId"))
                    && candidate.getString("uId").equals(user.getString("uId"))) {
                record = candidate;
            }
        }
        if (record == null) {
            throw new StubServer.ApiError(CODE_WRONG, "直播记录不存在", null);
        }
        if (record.getBooleanValue("settled")) {
            throw new StubServer.ApiError(CODE_WRONG, "直播已结算", null);
        }
        BigDecimal profit = record.getBigDecimal("userProfit");
        BigDecimal donation = body.getBigDecimal("donationAmount");
        donation = donation == null ? BigDecimal.ZERO : donation.setScale(2, RoundingMode.DOWN);
        if (donation.signum() < 0 || donation.compareTo(profit) > 0) {
            throw new StubServer.ApiError(CODE_WRONG, "捐赠金额不能超过收益", null);
        }
        record.put("settled", true);
        record.put("donationAmount", donation);
        BigDecimal balance = user.getBigDecimal("balance").add(profit).subtract(donation).setScale(2, RoundingMode.DOWN);
        user.put("balance", balance);
        return balance;
    }

    /** {rId, offerAmount, deposit, startTime, endTime}: the deposit moves from balance to deposit. */
    private Object offer(StubServer.Request request) throws StubServer.ApiError {
        JSONObject user = accounts.user(request);
        JSONObject body = request.json();
        JSONObject room = room(body.getString("rId"));
        BigDecimal amount = body.getBigDecimal("offerAmount");
        BigDecimal deposit = body.getBigDecimal("deposit");
        Long start = body.getLong("startTime");
        Long end = body.getLong("endTime");
        if (amount == null || amount.signum() <= 0 || deposit == null || deposit.signum() < 0) {
            throw new StubServer.ApiError(CODE_WRONG, "出价或保证金有误", null);
        }
        if (start == null || end == null || start < System.currentTimeMillis() || end - start < HOUR_MS) {
            throw new StubServer.ApiError(CODE_WRONG, "投放时间有误", null);
        }
        BigDecimal balance = user.getBigDecimal("balance");
        if (deposit.compareTo(balance) > 0) {
            throw new StubServer.ApiError(CODE_BALANCE_LOW, "余额不足", null);
        }
        user.put("balance", balance.subtract(deposit).setScale(2, RoundingMode.DOWN));
        user.put("deposit", user.getBigDecimal("deposit").add(deposit).setScale(2, RoundingMode.DOWN));
        JSONObject offer = new JSONObject().fluentPut("id", String.valueOf(40001 + offers.size()))
                .fluentPut("rId", room.getString("rId")).fluentPut("uId", user.getString("uId"))
                .fluentPut("username", user.getString("username")).fluentPut("offerAmount", amount.setScale(2, RoundingMode.DOWN))
                .fluentPut("deposit", deposit.setScale(2, RoundingMode.DOWN)).fluentPut("startTime", start).fluentPut("endTime", end)
                .fluentPut("created", System.currentTimeMillis());
        offers.add(offer);
        return new JSONObject().fluentPut("offer", offer).fluentPut("balance", user.getBigDecimal("balance"))
                .fluentPut("deposit", user.getBigDecimal("deposit"));
    }

    private JSONObject room(String rId) throws StubServer.ApiError {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.getJSONObject(i).getString("rId").equals(rId)) {
                return rooms.getJSONObject(i);
            }
        }
        throw new StubServer.ApiError(CODE_WRONG, "直播间不存在", null);
    }

    /** The room's offers, newest first. */
    private JSONArray roomOffers(String rId) {
        JSONArray list = new JSONArray();
        for (int i = offers.size() - 1; i >= 0; i--) {
            if (offers.getJSONObject(i).getString("rId").equals(rId)) {
                list.add(offers.getJSONObject(i));
            }
        }
        return list;
    }

    /** The highest offer of each hour an offer covers, keyed "yyyy-MM-dd HH". */
    private Map<String, BigDecimal> maxPrices(String rId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        Map<String, BigDecimal> max = new TreeMap<>();
        for (Object o : roomOffers(rId)) {
            JSONObject offer = (JSONObject) o;
            BigDecimal amount = offer.getBigDecimal("offerAmount");
            for (long t = offer.getLongValue("startTime"); t < offer.getLongValue("endTime"); t += HOUR_MS) {
                String key = format.format(new Date(t));
                if (!max.containsKey(key) || max.get(key).compareTo(amount) < 0) {
                    max.put(key, amount);
                }
            }
        }
        return max;
    }

    private JSONObject target(StubServer.Request request) throws StubServer.ApiError {
        JSONObject target = accounts.byField("uId", request.json().getString("tId"));
        if (target == null) {
            throw new StubServer.ApiError(CODE_WRONG, "用户不存在", null);
        }
        return target;
    }

    /** The logged-in caller, or null for a guest. */
    private JSONObject caller(StubServer.Request request) {
        try {
            return accounts.user(request);
        } catch (StubServer.ApiError e) {
            return null;
        }
    }

    private boolean follows(JSONObject user, JSONObject target) {
        return user != null && count("uId", user.getString("uId"), "tId", target.getString("uId")) > 0;
    }

    private int count(String field, String value, String otherField, String otherValue) {
        int n = 0;
        for (int i = 0; i < follows.size(); i++) {
            JSONObject follow = follows.getJSONObject(i);
            if (follow.getString(field).equals(value) && (otherField == null || follow.getString(otherField).equals(otherValue))) {
                n++;
            }
        }
        return n;
    }

    /** The target as the caller sees it on a user card. */
    private JSONObject card(JSONObject user, JSONObject target) {
        String tId = target.getString("uId");
        BigDecimal donations = new BigDecimal("0.00");
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("uId").equals(tId) && record.getBooleanValue("settled")) {
                donations = donations.add(record.getBigDecimal("donationAmount"));
            }
        }
        JSONObject info = Accounts.publicUser(target);
        info.remove("balance");
        info.remove("deposit");
        info.remove("phone");
        return new JSONObject().fluentPut("userInfo", info).fluentPut("followNum", count("uId", tId, null, null))
                .fluentPut("fansNum", count("tId", tId, null, null)).fluentPut("donationAmount", donations)
                .fluentPut("attention", follows(user, target));
    }
}
