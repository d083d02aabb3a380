/*
 * Invites live in the server state's "invites" array. The constructor sets each starting invite's
 * time from its daysAgo, so a starting refusal's week counts from server start.
 */
package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The replacement server's contacts: finding a user by phone and contact invites, which reach
 * their target as a system notice through the message server. A user who refused an invite blocks
 * the inviter for a week.
 */
final class Contacts {

    static final int CODE_REFUSED = 1007;
    static final int CODE_INVITE_PENDING = 1030;
    static final int NOTICE_TYPE_SYSTEM = 4;
    static final int NOTICE_SUB_TYPE_INVITE = 1;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int REFUSAL_DAYS = 7;

    private final StubServer server;
    private final JSONArray invites;

    /** Starting invites give their age in days ("daysAgo"); kept from now on by time. */
    Contacts(StubServer server) {
        this.server = server;
        invites = server.state.getJSONArray("invites");
        long now = System.currentTimeMillis();
        for (int i = 0; i < invites.size(); i++) {
            JSONObject invite = invites.getJSONObject(i);
            invite.put("time", now - invite.getLongValue("daysAgo") * DAY_MS);
        }
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("POST /user/searchContact", request -> {
            JSONObject user = server.accounts.byField("phone", request.text());
            if (user == null || request.text().isEmpty()) {
                throw new StubServer.ApiError(Accounts.CODE_WRONG, "用户不存在", null);
            }
            return Accounts.publicUser(user);
        });
        routes.put("POST /user/sendInviteMessage", request -> {
            JSONObject from = server.accounts.user(request);
            JSONObject body = request.json();
            JSONObject target = server.accounts.byField("uId", body.getString("tId"));
            if (target == null || target == from) {
                throw new StubServer.ApiError(Accounts.CODE_WRONG, "用户不存在", null);
            }
            JSONObject previous = invite(from.getString("uId"), target.getString("uId"));
            long now = System.currentTimeMillis();
            if (previous != null && "refused".equals(previous.getString("state"))) {
                long left = previous.getLongValue("time") + REFUSAL_DAYS * DAY_MS - now;
                if (left > 0) {
                    throw new StubServer.ApiError(CODE_REFUSED, "对方已拒绝您的请求", (int) ((left + DAY_MS - 1) / DAY_MS));
                }
            } else if (previous != null) {
                throw new StubServer.ApiError(CODE_INVITE_PENDING, "已发送过添加请求，请等待对方验证", null);
            }
            invites.remove(previous);
            invites.add(new JSONObject().fluentPut("from", from.getString("uId")).fluentPut("to", target.getString("uId"))
                    .fluentPut("state", "pending").fluentPut("time", now));

            JSONObject toTarget = contact(body, Accounts.publicUser(from));
            String name = from.getString("username") != null ? from.getString("username") : from.getString("phone");
            server.messages.deliver(target.getString("uId"), new JSONObject().fluentPut("id", server.messages.newId())
                    .fluentPut("fromId", from.getString("uId")).fluentPut("toId", target.getString("uId"))
                    .fluentPut("type", NOTICE_TYPE_SYSTEM).fluentPut("subType", NOTICE_SUB_TYPE_INVITE)
                    .fluentPut("content", name + "请求添加您为联系人：" + body.getString("inviteMessage"))
                    .fluentPut("extra", toTarget.toJSONString()).fluentPut("visible", 1).fluentPut("created", now));
            return contact(body, Accounts.publicUser(target));
        });
    }

    private JSONObject invite(String from, String to) {
        for (int i = 0; i < invites.size(); i++) {
            JSONObject invite = invites.getJSONObject(i);
            if (from.equals(invite.getString("from")) && to.equals(invite.getString("to"))) {
                return invite;
            }
        }
        return null;
    }

    private static JSONObject contact(JSONObject body, JSONObject user) {
        return new JSONObject().fluentPut("tLocation", body.getString("tLocation")).fluentPut("inviteMessage", body.getString("inviteMessage"))
                .fluentPut("tId", body.getString("tId")).fluentPut("user", user);
    }
}
