package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's one car store and "my cars": the cars a user owns or has added by id, checking, binding,
 * editing, unbinding and removing them, each car's drive records, and the track server's positions of those drives.
 * Starting data is stub-data.json's "cars": cars, guests (who added which car) and records (a
 * drive's start as minutes before the server started, its track id and positions). Cars serves the
 * public list and the drives bought there from this store.
 */
final class MyCars {

    static final int CODE_NOT_FOUND = 1000;

    private final JSONObject state;
    private final Accounts accounts;
    private final long started = System.currentTimeMillis();

    MyCars(StubServer server) {
        state = server.state.getJSONObject("cars");
        accounts = server.accounts;
        for (int i = 0; i < records().size(); i++) {
            JSONObject record = records().getJSONObject(i);
            record.put("created", started - record.getLongValue("minutesAgo") * 60_000);
            if (record.getIntValue("status") != 0) {
                record.put("endTime", start(record) + record.getLongValue("time") * 60_000);
            }
        }
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/car/v1/myList", request -> {
            String me = accounts.user(request).getString("uId");
            List<Object> mine = new ArrayList<>();
            for (int i = 0; i < cars().size(); i++) {
                JSONObject car = cars().getJSONObject(i);
                if (me.equals(car.getString("userId")) || guest(me, car.getString("id")) != null) {
                    mine.add(withTotals(car));
                }
            }
            return page(mine, request.json());
        });
        routes.put("POST /user/car/unbindcar", request -> {
            String me = accounts.user(request).getString("uId");
            JSONObject car = car(request.json().getString("id"));
            if (!me.equals(car.getString("userId"))) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "只有车主可以解绑", null);
            }
            car.put("userId", null);
            car.put("bindStatus", 0);
            for (int i = guests().size() - 1; i >= 0; i--) {
                if (car.getString("id").equals(guests().getJSONObject(i).getString("carId"))) {
                    guests().remove(i);
                }
            }
            return null;
        });
        routes.put("POST /user/car/guestUnBindCar", request -> {
            JSONObject guest = guest(accounts.user(request).getString("uId"), request.json().getString("id"));
            if (guest == null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备不在你的列表中", null);
            }
            guests().remove(guest);
            return null;
        });
        routes.put("POST /user/car/guestBindCar", request -> {
            String me = accounts.user(request).getString("uId");
            String id = request.json().getString("id");
            if (id == null || id.trim().isEmpty()) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "请输入设备id", null);
            }
            JSONObject car = car(id.trim());
            if (car.getString("userId") == null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备未绑定", null);
            }
            if (me.equals(car.getString("userId")) || guest(me, car.getString("id")) != null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备已在你的列表中", null);
            }
            guests().add(new JSONObject().fluentPut("userId", me).fluentPut("carId", car.getString("id")));
            return "添加设备成功：" + car.getString("title");
        });
        routes.put("GET /user/car/checkCarId/*", request -> {
            String me = accounts.user(request).getString("uId");
            String path = request.path;
            JSONObject car = car(path.substring(path.lastIndexOf('/') + 1));
            if (car.getString("userId") != null && !me.equals(car.getString("userId"))) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备已被他人绑定", null);
            }
            return car;
        });
        routes.put("POST /user/car/bindcar", request -> {
            String me = accounts.user(request).getString("uId");
            JSONObject body = request.json();
            JSONObject car = car(body.getString("id"));
            if (car.getString("userId") != null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备已被绑定", null);
            }
            edit(car, body);
            car.put("userId", me);
            car.put("bindStatus", 1);
            return null;
        });
        routes.put("POST /user/car/editCar", request -> {
            JSONObject body = request.json();
            JSONObject car = car(body.getString("id"));
            if (!accounts.user(request).getString("uId").equals(car.getString("userId"))) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "只有车主可以编辑", null);
            }
            edit(car, body);
            return null;
        });
        routes.put("POST /user/car/driveRecord", request -> {
            String me = accounts.user(request).getString("uId");
            JSONObject body = request.json();
            JSONObject car = car(body.getString("car_id"));
            if (!me.equals(car.getString("userId")) && guest(me, car.getString("id")) == null) {
                throw new StubServer.ApiError(CODE_NOT_FOUND, "设备不在你的列表中", null);
            }
            List<Object> records = new ArrayList<>();
            for (JSONObject record : records(car.getString("id"))) {
                records.add(shown(record));
            }
            return page(records, body);
        });
        // The track server: every drive's positions on the car's terminal up to the end time asked, by track id.
        routes.put("GET /track/terminal/points", request -> {
            JSONArray tracks = new JSONArray();
            long asOf = request.query("endtime") == null ? System.currentTimeMillis() : Long.parseLong(request.query("endtime"));
            for (int i = 0; i < cars().size(); i++) {
                JSONObject car = cars().getJSONObject(i);
                if (!String.valueOf(car.get("tid")).equals(request.query("tid"))) {
                    continue;
                }
                for (JSONObject record : records(car.getString("id"))) {
                    if (record.get("trid") != null) {
                        tracks.add(new JSONObject().fluentPut("trid", record.get("trid")).fluentPut("points", points(record, asOf)));
                    }
                }
            }
            return tracks;
        });
    }

    /** Takes the fields the owner sets in the binding wizard. */
    private static void edit(JSONObject car, JSONObject body) {
        for (String field : new String[]{"title", "description", "pictures", "location", "address", "locate",
                "price", "time", "isPublic", "type", "chargeType"}) {
            if (body.containsKey(field)) {
                car.put(field, body.get(field));
            }
        }
    }

    /** All cars. Every read of the car list goes through here. */
    JSONArray cars() {
        return state.getJSONArray("cars");
    }

    private JSONArray guests() {
        return state.getJSONArray("guests");
    }

    JSONObject car(String id) throws StubServer.ApiError {
        for (int i = 0; i < cars().size(); i++) {
            if (cars().getJSONObject(i).getString("id").equals(id)) {
                return cars().getJSONObject(i);
            }
        }
        throw new StubServer.ApiError(CODE_NOT_FOUND, "设备不存在", null);
    }

    private JSONObject guest(String userId, String carId) {
        for (int i = 0; i < guests().size(); i++) {
            JSONObject guest = guests().getJSONObject(i);
            if (guest.getString("userId").equals(userId) && guest.getString("carId").equals(carId)) {
                return guest;
            }
        }
        return null;
    }

    /** Every drive of every car. */
    JSONArray records() {
        return state.getJSONArray("records");
    }

    /** A car's drives, newest first. */
    private List<JSONObject> records(String carId) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray records = records();
        for (int i = 0; i < records.size(); i++) {
            if (records.getJSONObject(i).getString("carId").equals(carId)) {
                found.add(records.getJSONObject(i));
            }
        }
        found.sort((a, b) -> Long.compare(start(b), start(a)));
        return found;
    }

    /** The car with its profit, minutes and number of drives, summed from its records. */
    JSONObject withTotals(JSONObject car) {
        BigDecimal profit = new BigDecimal("0.00");
        int minutes = 0;
        List<JSONObject> records = records(car.getString("id"));
        for (JSONObject record : records) {
            profit = profit.add(record.getBigDecimal("price"));
            minutes += record.getIntValue("time");
        }
        return ((JSONObject) car.clone()).fluentPut("profit", profit).fluentPut("totalTime", minutes).fluentPut("count", records.size());
    }

    private long start(JSONObject record) {
        return record.getLongValue("created");
    }

    /** A drive as the list shows it: its driver, times and where it started. */
    private JSONObject shown(JSONObject record) {
        JSONObject driver = accounts.byField("uId", record.getString("userId"));
        JSONArray points = points(record, System.currentTimeMillis());
        JSONObject shown = new JSONObject().fluentPut("id", record.getString("id")).fluentPut("carId", record.getString("carId"))
                .fluentPut("userName", driver.getString("username")).fluentPut("avatar", driver.getString("avatar"))
                .fluentPut("price", record.getIntValue("price")).fluentPut("time", record.getIntValue("time"))
                .fluentPut("status", record.getIntValue("status")).fluentPut("created", start(record)).fluentPut("trid", record.get("trid"));
        if (record.getIntValue("status") != 0) {
            shown.put("endTime", record.getLongValue("endTime"));
        }
        if (!points.isEmpty()) {
            shown.put("location", new JSONObject().fluentPut("latitude", points.getJSONObject(0).get("lat"))
                    .fluentPut("longitude", points.getJSONObject(0).get("lng")));
        }
        return shown;
    }

    /** A drive's positions, spread evenly over the minutes it has run by asOf. */
    private JSONArray points(JSONObject record, long asOf) {
        JSONArray kept = record.getJSONArray("points");
        JSONArray points = new JSONArray();
        if (kept == null) {
            return points;
        }
        long span = Math.min(record.getLongValue("time") * 60_000, Math.max(0, asOf - start(record)));
        for (int i = 0; i < kept.size(); i++) {
            JSONArray point = kept.getJSONArray(i);
            points.add(new JSONObject().fluentPut("lat", point.getDouble(0)).fluentPut("lng", point.getDouble(1))
                    .fluentPut("time", start(record) + (kept.size() == 1 ? 0 : span * i / (kept.size() - 1))));
        }
        return points;
    }

    private static JSONObject page(List<Object> all, JSONObject body) {
        int page = Math.max(1, body.getIntValue("page"));
        int size = body.getIntValue("size") > 0 ? body.getIntValue("size") : 10;
        int from = Math.min(all.size(), (page - 1) * size);
        return new JSONObject().fluentPut("records", new JSONArray(all.subList(from, Math.min(all.size(), from + size))))
                .fluentPut("total", all.size()).fluentPut("page", page).fluentPut("size", size);
    }
}
