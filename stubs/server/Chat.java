/*
 * Part of the stand-in for the app's backend server: the small chat service under /chat/ that the Easemob
 * stand-in calls (its EMChatManager and EMGroupManager in stubs/sdk). Chat user names are mobiles; the groups and their members are
 * the same ones the user endpoints show. Every error is HTTP 200 with a status other than "200".
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Shares the groups store with Accounts and changes membership only through Accounts.addMember, so
 * the chat side and the user endpoints always show the same members. Applications and messages
 * live only here.
 */
final class Chat {

    static void register(Map<String, Endpoint> routes) {
        routes.put("/chat/login", Chat::login);
        routes.put("/chat/groups", Chat::groupsOfUser);
        routes.put("/chat/group", Chat::group);
        routes.put("/chat/join", Chat::join);
        routes.put("/chat/apply", Chat::apply);
        routes.put("/chat/applications", Chat::applicationsFor);
        routes.put("/chat/accept", Chat::accept);
        routes.put("/chat/decline", Chat::decline);
        routes.put("/chat/send", Chat::send);
        routes.put("/chat/messages", Chat::messagesOf);
    }

    private static JSONObject groupOrFail(Req r) {
        // group_id is required. An unknown id throws a Fail with HTTP 200 and status "404".
        JSONObject g = find(groups, "id", r.need("group_id"));
        if (g == null) {
            throw new Fail(200, "404", "群组不存在");
        }
        return g;
    }

    private static boolean inGroup(JSONObject g, String user) throws JSONException {
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(user)) {
                return true;
            }
        }
        // The owner, who is never in the stored members, still counts as in the group.
        return g.optString("owner").equals(user);
    }

    /** A group as the chat service shows it; members start with the owner. */
    private static JSONObject chatGroup(JSONObject g) throws JSONException {
        // The owner comes first: owner "A" with stored members ["B","C"] gives ["A","B","C"].
        JSONArray members = new JSONArray().put(g.optString("owner"));
        JSONArray others = g.getJSONArray("members");
        for (int i = 0; i < others.length(); i++) {
            members.put(others.getString(i));
        }
        return copy(g, "id", "name", "description", "owner", "membersonly", "public", "maxusers").put("members", members);
    }

    private static JSONObject login(Req r) throws JSONException {
        // Only checks that the name is a registered mobile; no password is asked.
        if (Accounts.userByMobile(r.need("username")) == null) {
            throw fail("用户不存在");
        }
        return ok("登录成功", new JSONObject());
    }

    private static JSONObject groupsOfUser(Req r) throws JSONException {
        String user = r.need("username");
        JSONArray list = new JSONArray();
        for (JSONObject g : groups) {
            // Lists every group the user owns or belongs to, in store order.
            if (inGroup(g, user)) {
                list.put(chatGroup(g));
            }
        }
        return ok("获取成功", list);
    }

    private static JSONObject group(Req r) throws JSONException {
        return ok("获取成功", chatGroup(groupOrFail(r)));
    }

    private static JSONObject pending(String groupId, String applicant) {
        // Returns the first application matching both the group and the applicant, or null.
        for (JSONObject a : applications) {
            if (a.optString("group_id").equals(groupId) && a.optString("applicant").equals(applicant)) {
                return a;
            }
        }
        return null;
    }

    /** The user joins an open group; a members-only one takes an application instead. */
    private static JSONObject join(Req r) throws JSONException {
        JSONObject g = groupOrFail(r);
        // membersonly is compared as text, so a stored true or "true" both refuse the join.
        if ("true".equals(g.optString("membersonly"))) {
            throw fail("该群需要群主同意才能加入");
        }
        // A repeated join changes nothing, because addMember skips the owner and existing members.
        Accounts.addMember(g, r.need("username"));
        return ok("已加入群组", chatGroup(g));
    }

    /** Keeps an application for the owner; a second one from the same user replaces the first. */
    private static JSONObject apply(Req r) throws JSONException {
        JSONObject g = groupOrFail(r);
        String user = r.need("username");
        // The owner or a member gets success without an application being kept.
        if (inGroup(g, user)) {
            return ok("已在群组中", new JSONObject());
        }
        // With no earlier application, pending gives null and removing null takes nothing out.
        applications.remove(pending(g.optString("id"), user));
        // handed starts false so the owner's next poll delivers the application.
        applications.add(new JSONObject().put("group_id", g.optString("id")).put("group_name", g.optString("name"))
                .put("applicant", user).put("reason", r.p("reason")).put("handed", false));
        return ok("申请已发送", new JSONObject());
    }

    /** Pending applications to the user's groups not handed out yet; each is handed out once. */
    private static JSONObject applicationsFor(Req r) throws JSONException {
        String owner = r.need("username");
        JSONArray list = new JSONArray();
        for (JSONObject a : applications) {
            JSONObject g = find(groups, "id", a.optString("group_id"));
            // Applications whose group is gone, or whose group another user owns, are skipped.
            if (g != null && g.optString("owner").equals(owner) && !a.optBoolean("handed")) {
                // Marked before copying, so a second poll returns none of these. They stay pending
                // until accept or decline removes them.
                a.put("handed", true);
                list.put(copy(a, "group_id", "group_name", "applicant", "reason"));
            }
        }
        return ok("获取成功", list);
    }

    private static JSONObject accept(Req r) throws JSONException {
        JSONObject g = groupOrFail(r);
        // Accepting requires an application from that applicant. It is removed before the member
        // is added.
        JSONObject a = pending(g.optString("id"), r.need("applicant"));
        if (a == null) {
            throw fail("没有该用户的入群申请");
        }
        applications.remove(a);
        Accounts.addMember(g, a.optString("applicant"));
        return ok("已同意", chatGroup(g));
    }

    private static JSONObject decline(Req r) throws JSONException {
        JSONObject g = groupOrFail(r);
        // A decline with no pending application removes nothing and still replies success.
        applications.remove(pending(g.optString("id"), r.need("applicant")));
        return ok("已拒绝", new JSONObject());
    }

    private static JSONObject send(Req r) throws JSONException {
        JSONObject g = groupOrFail(r);
        // The sender's membership is not checked. The keys id, group_id, from, text and time are
        // the ones EMMessage.fromJson reads, with time in milliseconds.
        JSONObject m = new JSONObject().put("id", nextId(messages, "id")).put("group_id", g.optString("id"))
                .put("from", r.need("username")).put("text", r.need("text")).put("time", System.currentTimeMillis());
        messages.add(m);
        return ok("发送成功", m);
    }

    private static JSONObject messagesOf(Req r) throws JSONException {
        String id = groupOrFail(r).optString("id");
        JSONArray list = new JSONArray();
        // Returns the group's messages in the order they were sent; the stored objects go into the
        // reply as they are.
        for (JSONObject m : messages) {
            if (m.optString("group_id").equals(id)) {
                list.put(m);
            }
        }
        return ok("获取成功", list);
    }
}
