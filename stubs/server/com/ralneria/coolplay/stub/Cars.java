/*
 * Charges drives against balances held in the shared users array and the wallet state, in memory
 * only. A drive's bought time ends only when the list or charge route runs expireDrives, so a
 * drive past its time stays open in the records until one of those routes is called.
 */
package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The replacement server's public cars: the list of bound cars their owners made public, charging
 * a drive to the driver's balance and ending it. Cars and drive records are MyCars' one store, so
 * a drive bought here is a record its owner sees; pay passwords and statements are the wallet's:
 * the driver pays the price to the car's owner.
 */
final class Cars {

    static final int CODE_CAR_UNUSABLE = 1016;
    static final int CODE_WRONG_PAY_PASSWORD = 1024;
    static final int CODE_BALANCE_LOW = 7001;
    static final int STATUS_IDLE = 0;
    static final int STATUS_DRIVING = 1;
    static final int STATUS_REPAIR = 2;
    static final int SUBTYPE_CAR_PROFIT = 600;
    static final int SUBTYPE_DRIVE_PAID = 601;

    private final MyCars store;
    private final JSONArray cars;
    private final JSONArray records;
    private final Accounts accounts;
    private final JSONObject payPasswords;
    private final JSONArray statements;

    Cars(StubServer server, MyCars store) {
        this.store = store;
        cars = store.cars();
        records = store.records();
        accounts = server.accounts;
        payPasswords = server.state.getJSONObject("wallet").getJSONObject("payPasswords");
        statements = server.state.getJSONObject("wallet").getJSONArray("statements");
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/car/list", request -> {
            JSONObject body = request.json();
            int page = body.getIntValue("page");
            int size = body.getIntValue("size");
            expireDrives();
            JSONArray visible = new JSONArray();
            for (int i = 0; i < cars.size(); i++) {
                if (cars.getJSONObject(i).getIntValue("isPublic") == 1 && cars.getJSONObject(i).getString("userId") != null) {
                    visible.add(store.withTotals(cars.getJSONObject(i)));
                }
            }
            JSONArray records = new JSONArray();
            for (int i = (page - 1) * size; i >= 0 && i < visible.size() && i < page * size; i++) {
                records.add(visible.get(i));
            }
            return new JSONObject().fluentPut("records", records).fluentPut("total", visible.size())
                    .fluentPut("page", page).fluentPut("size", size);
        });
        routes.put("POST /user/car/charge", request -> {
            JSONObject driver = accounts.user(request);
            JSONObject body = request.json();
            expireDrives();
            JSONObject car = store.car(body.getString("car_id"));
            if (car.getIntValue("onLineStatus") == 0) {
                throw new StubServer.ApiError(CODE_CAR_UNUSABLE, "车辆处于离线状态不能使用", null);
            }
            if (car.getIntValue("status") == STATUS_REPAIR) {
                throw new StubServer.ApiError(CODE_CAR_UNUSABLE, "车辆处于维护状态不能使用", null);
            }
            // The owner, and anyone while someone else drives, watches without a record.
            if (driver.getString("uId").equals(car.getString("userId")) || car.getIntValue("status") != STATUS_IDLE) {
                return null;
            }
            int count = Math.max(1, body.getIntValue("count"));
            BigDecimal price = new BigDecimal(car.getIntValue("price") * count).setScale(2);
            if (price.signum() > 0) {
                checkPayPassword(driver, price, body.getString("payPassword"));
            }
            BigDecimal balance = driver.getBigDecimal("balance");
            if (balance.compareTo(price) < 0) {
                throw new StubServer.ApiError(CODE_BALANCE_LOW, "余额不足", null);
            }
            driver.put("balance", balance.subtract(price));
            JSONObject owner = accounts.byField("uId", car.getString("userId"));
            owner.put("balance", owner.getBigDecimal("balance").add(price));
            car.put("status", STATUS_DRIVING);
            String recordId = "R" + (records.size() + 1);
            statements.add(Wallet.statement(driver, 12, recordId, price.negate(), "驾驶支出").fluentPut("subtype", SUBTYPE_DRIVE_PAID));
            statements.add(Wallet.statement(owner, 12, recordId, price, "小车收益").fluentPut("subtype", SUBTYPE_CAR_PROFIT));
            JSONObject record = new JSONObject().fluentPut("id", recordId).fluentPut("carId", car.getString("id"))
                    .fluentPut("userId", driver.getString("uId")).fluentPut("userName", driver.getString("username"))
                    .fluentPut("avatar", driver.getString("avatar")).fluentPut("price", price.intValue())
                    .fluentPut("time", car.getIntValue("time") * count).fluentPut("status", 0)
                    .fluentPut("created", System.currentTimeMillis()).fluentPut("trid", records.size() + 1);
            records.add(record);
            return record;
        });
        routes.put("POST /user/car/endDrive", request -> {
            JSONObject driver = accounts.user(request);
            JSONObject body = request.json();
            JSONObject record = null;
            for (int i = 0; i < records.size(); i++) {
                if (records.getJSONObject(i).getString("id").equals(body.getString("record_id"))) {
                    record = records.getJSONObject(i);
                }
            }
            if (record == null || !record.getString("userId").equals(driver.getString("uId"))) {
                throw new StubServer.ApiError(Accounts.CODE_WRONG, "没有这条驾驶记录", null);
            }
            if (record.getIntValue("status") == 0) {
                end(record, System.currentTimeMillis());
            }
            return null;
        });
    }

    private void checkPayPassword(JSONObject driver, BigDecimal price, String payPassword) throws StubServer.ApiError {
        int payLimit = driver.getIntValue("payLimit");
        if (payLimit == -1) {
            throw new StubServer.ApiError(CODE_WRONG_PAY_PASSWORD, "请先设置支付密码", null);
        }
        if (price.compareTo(new BigDecimal(payLimit)) > 0 && !String.valueOf(payPassword).equals(payPasswords.getString(driver.getString("uId")))) {
            throw new StubServer.ApiError(CODE_WRONG_PAY_PASSWORD, "支付密码错误", null);
        }
    }

    /** Drives whose bought time has run out end at that time. */
    private void expireDrives() throws StubServer.ApiError {
        long now = System.currentTimeMillis();
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            long end = record.getLongValue("created") + record.getLongValue("time") * 60_000;
            if (record.getIntValue("status") == 0 && end <= now) {
                end(record, end);
            }
        }
    }

    private void end(JSONObject record, long endTime) throws StubServer.ApiError {
        record.put("status", 1);
        record.put("endTime", endTime);
        store.car(record.getString("carId")).put("status", STATUS_IDLE);
    }
}
