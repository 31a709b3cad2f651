/*
 * Part of the stand-in for the app's backend server: user/*, ascription/* and appointment-record/*
 * (accounts, sessions, profiles, doctors' groups, hospitals, points, appointments).
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handlers share the static stores imported from StubServer (users, groups, points, hospitals,
 * departments, appointments, the code maps and sessions), so what one endpoint writes is seen by
 * every later request, Chat's included. Each handler refuses a request by throwing what fail
 * builds from a message, and otherwise returns what ok builds from a message and a data object.
 */
final class Accounts {

    /** Profile fields that update-detail may change. */
    private static final String[] EDITABLE = {"name", "sex", "age", "job", "individual_signature", "city_id", "area_id",
            "hospital_id", "department_id", "appointment_data"};

    /**
     * Adds one route per endpoint to the shared routing map. Map.put keeps the last value, so a
     * path put again here or by Chat.register would replace the earlier handler.
     */
    static void register(Map<String, Endpoint> routes) {
        routes.put("/v1/user/get-captcha", Accounts::getCaptcha);
        routes.put("/v1/user/signup", Accounts::signup);
        routes.put("/v1/user/login", Accounts::login);
        routes.put("/v1/user/logout", Accounts::logout);
        routes.put("/v1/user/get-reset-password-captcha", Accounts::getResetCaptcha);
        routes.put("/v1/user/mobile-reset-password", Accounts::resetPassword);
        routes.put("/v1/user/get-detail", Accounts::getDetail);
        routes.put("/v1/user/update-detail", Accounts::updateDetail);
        routes.put("/v1/user/get-doctor-group", Accounts::getDoctorGroup);
        routes.put("/v1/user/search-group", Accounts::searchGroup);
        routes.put("/v1/user/add-user-to-group", Accounts::addUserToGroup);
        routes.put("/v1/user/get-point-list", Accounts::getPointList);
        routes.put("/v1/ascription/get-list", Accounts::ascriptionList);
        routes.put("/v1/ascription/get-hospital-list", Accounts::hospitalList);
        routes.put("/v1/appointment-record/add", Accounts::addAppointment);
        routes.put("/v1/appointment-record/get-doctor-list", Accounts::appointmentList);
        routes.put("/v1/appointment-record/search", Accounts::searchDoctors);
    }

    /**
     * Only the query is trimmed, so " 13812345678 " finds the account stored as "13812345678". A
     * null argument would throw NullPointerException at trim; callers pass values from r.need.
     */
    static JSONObject userByMobile(String mobile) {
        return find(users, "mobile", mobile.trim());
    }

    // ---- sign-up, sign-in, passwords ----

    private static JSONObject getCaptcha(Req r) throws JSONException {
        String mobile = r.need("mobile");
        // The whole string must be 11 digits starting with 1: "13812345678" passes, "2381234567"
        // and "138123456789" fail.
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        // A code is issued only for a number that has no account yet.
        if (userByMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        // One code is kept per mobile, so asking again replaces it and only the newest code works
        // at signup.
        signupCodes.put(mobile, newCode(mobile));
        return ok("验证码已发送", new JSONObject().put("mobile", mobile));
    }

    private static JSONObject signup(Req r) throws JSONException {
        String mobile = r.need("mobile"), code = r.need("code"), password = r.need("password"), name = r.need("name");
        // Checked again because signup can be called without a fresh get-captcha.
        if (userByMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        // When no code was issued, code.equals(null) is false, so the signup is refused.
        if (!code.equals(signupCodes.get(mobile))) {
            throw fail("验证码错误");
        }
        // The code is spent so it works for one signup only.
        signupCodes.remove(mobile);
        JSONObject u = new JSONObject();
        // Every editable field exists from the start as ""; update-detail then overwrites only the
        // fields it is sent.
        for (String f : EDITABLE) {
            u.put(f, "");
        }
        // user_type defaults to "2" when it is missing or empty, and "2" is the type that
        // doctorItem and hospitalList treat as a doctor. QRcode is the text "maternity-doctor:"
        // followed by the mobile.
        u.put("uid", nextId(users, "uid")).put("mobile", mobile).put("password", password).put("name", name)
                .put("user_type", r.p("user_type").isEmpty() ? "2" : r.p("user_type"))
                .put("portrait", "").put("QRcode", "maternity-doctor:" + mobile);
        users.add(u);
        return ok("注册成功", null);
    }

    private static JSONObject login(Req r) throws JSONException {
        JSONObject u = userByMobile(r.need("mobile"));
        String password = r.need("password");
        if (u == null) {
            throw fail("该手机号未注册");
        }
        // The checks run in order: unknown mobile, then wrong password, then wrong account type.
        if (!u.optString("password").equals(password)) {
            throw fail("密码错误");
        }
        // The type is compared only when the request carries user_type: a stored "1" account that
        // logs in with user_type "2" is refused, and the same login without user_type succeeds.
        if (r.has("user_type") && !r.p("user_type").equals(u.optString("user_type"))) {
            throw fail("该账号不是医生账号");
        }
        String uid = u.optString("uid");
        // The token from newSession is returned as access_token beside the uid.
        return ok("登录成功", new JSONObject().put("uid", uid).put("access_token", newSession(uid)));
    }

    private static JSONObject logout(Req r) throws JSONException {
        r.user();
        // The session key removed is the request's auth_key parameter.
        sessions.remove(r.p("auth_key"));
        return ok("退出登录成功", null);
    }

    /** Reset codes go to any registered mobile (the app sends user_type "1" for doctors too). */
    private static JSONObject getResetCaptcha(Req r) throws JSONException {
        // Works like getCaptcha with the check reversed: the mobile must already be registered.
        // Reset codes live in resetCodes, apart from signup codes, so one kind cannot be used as
        // the other.
        String mobile = r.need("mobile");
        if (userByMobile(mobile) == null) {
            throw fail("该手机号未注册");
        }
        resetCodes.put(mobile, newCode(mobile));
        return ok("验证码已发送", new JSONObject().put("mobile", mobile));
    }

    private static JSONObject resetPassword(Req r) throws JSONException {
        String mobile = r.need("mobile"), code = r.need("code"), password = r.need("password");
        JSONObject u = userByMobile(mobile);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        // A mobile with no reset code fails here, since equals(null) is false.
        if (!code.equals(resetCodes.get(mobile))) {
            throw fail("验证码错误");
        }
        resetCodes.remove(mobile);
        // The stored user object is changed in place, so the next login checks the new password.
        u.put("password", password);
        return ok("密码修改成功，请重新登录", null);
    }

    // ---- profile ----

    private static JSONObject getDetail(Req r) throws JSONException {
        JSONObject u = r.user();
        // Only the listed fields are sent; the stored password is not among them.
        JSONObject d = copy(u, "uid", "user_type", "name", "mobile", "sex", "portrait", "job", "age", "individual_signature",
                "city_id", "area_id", "hospital_id", "department_id", "appointment_data", "QRcode");
        // Points are summed fresh from the ledger on each call and sent as a string.
        d.put("points", String.valueOf(pointTotal(u.optString("uid"))));
        JSONArray own = new JSONArray();
        for (JSONObject g : groupsOf(u)) {
            // Owned groups come with their affiliation lists.
            own.put(groupInfo(g, true));
        }
        d.put("group_no", own);
        return ok("获取成功", d);
    }

    /** A partial update: only the fields sent change; a "portrait" file part becomes the served avatar. */
    private static JSONObject updateDetail(Req r) throws JSONException {
        JSONObject u = r.user();
        for (String f : EDITABLE) {
            // Presence decides, not content: a field sent empty is stored as "", so sending
            // name="" clears the name.
            if (r.has(f)) {
                u.put(f, r.p(f));
            }
        }
        // The file part is looked up by its part name, "portrait".
        Upload pic = r.files.get("portrait");
        if (pic != null) {
            // The name is lowercased before the test, so "a.PNG" gives ".png"; any other file,
            // such as "photo.gif" with type "image/gif", gives ".jpg".
            String ext = pic.name.toLowerCase().endsWith(".png") || pic.type.contains("png") ? ".png" : ".jpg";
            // For uid "5" with three uploads already stored the name is "5_4.jpg"; uploads.size()
            // grows with each new name, so later names get higher numbers.
            String name = u.optString("uid") + "_" + (uploads.size() + 1) + ext;
            uploads.put(name, pic);
            // The avatar is stored as the served URL BASE + "uploads/" + name, not as the file.
            u.put("portrait", BASE + "uploads/" + name);
        }
        // The reply echoes the fields after the update under "update-message".
        JSONObject message = copy(u, "name", "portrait", "job", "individual_signature", "hospital_id", "department_id",
                "appointment_data");
        return ok("修改成功", new JSONObject().put("update-message", message));
    }

    private static int pointTotal(String uid) {
        int total = 0;
        for (JSONObject p : points) {
            if (p.optString("user_id").equals(uid)) {
                // A points_type of "2" subtracts and any other type adds: entries of +10 (type
                // "1") and 3 (type "2") give 7. optInt gives 0 for a missing or non-numeric
                // get_points.
                total += ("2".equals(p.optString("points_type")) ? -1 : 1) * p.optInt("get_points");
            }
        }
        return total;
    }

    private static JSONObject getPointList(Req r) throws JSONException {
        JSONObject u = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject p : points) {
            if (p.optString("user_id").equals(u.optString("uid"))) {
                // Each entry is copied and gets the caller's uid and name attached under "user".
                list.put(copy(p, "id", "points_detail", "points_source", "operate_user_id", "get_points", "create_time",
                        "points_type", "user_id").put("user", copy(u, "uid", "name")));
            }
        }
        return ok("获取成功", new JSONObject().put("point_list", list));
    }

    // ---- groups (the chat service shares them) ----

    /** The groups a user owns (the owner is a mobile). */
    static List<JSONObject> groupsOf(JSONObject user) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject g : groups) {
            // Ownership compares the group's owner with the user's mobile, not the uid; the result
            // keeps the order of the groups store.
            if (g.optString("owner").equals(user.optString("mobile"))) {
                own.add(g);
            }
        }
        return own;
    }

    /** A group as the user endpoints show it; the owner counts among the affiliations. */
    static JSONObject groupInfo(JSONObject g, boolean withAffiliations) throws JSONException {
        // getJSONArray throws JSONException when a group has no members array.
        JSONArray members = g.getJSONArray("members");
        JSONObject info = copy(g, "id", "name", "description", "owner", "membersonly", "allowinvites", "public",
                "maxusers", "is_proprietary", "portrait");
        // Stored members never include the owner (addMember skips the owner), so 2 members give
        // "3".
        info.put("affiliations_count", String.valueOf(members.length() + 1));
        if (withAffiliations) {
            // The owner comes first as {"owner": mobile}, then one {"member": mobile} for each
            // stored member.
            JSONArray affiliations = new JSONArray().put(new JSONObject().put("owner", g.optString("owner")));
            for (int i = 0; i < members.length(); i++) {
                affiliations.put(new JSONObject().put("member", members.getString(i)));
            }
            info.put("affiliations", affiliations);
        }
        return info;
    }

    /** Adds a member unless the user is already in the group. */
    static void addMember(JSONObject g, String mobile) throws JSONException {
        JSONArray members = g.getJSONArray("members");
        // Adding the owner is a no-op, and so is adding an existing member, so members holds no
        // duplicates. The mobile is not checked against users.
        if (g.optString("owner").equals(mobile)) {
            return;
        }
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(mobile)) {
                return;
            }
        }
        members.put(mobile);
    }

    private static JSONObject getDoctorGroup(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        // Lists the caller's own groups without their affiliation lists.
        for (JSONObject g : groupsOf(r.user())) {
            list.put(groupInfo(g, false));
        }
        return ok("获取成功", new JSONObject().put("doctorGroupList", list));
    }

    private static JSONObject addUserToGroup(Req r) throws JSONException {
        String username = r.need("username");
        // group_no is matched against the group's id. This route needs no session and does not
        // check membersonly, unlike Chat.join.
        JSONObject g = find(groups, "id", r.need("group_no"));
        if (g == null) {
            throw fail("群组不存在");
        }
        addMember(g, username);
        return ok("已加入群组", groupInfo(g, true));
    }

    // ---- doctors, hospitals ----

    /** A doctor as search-group and appointment-record/search list them, or null when the doctor lacks a part. */
    private static JSONObject doctorItem(JSONObject u, boolean needGroup) throws JSONException {
        JSONObject h = find(hospitals, "id", u.optString("hospital_id"));
        JSONObject d = find(departments, "id", u.optString("department_id"));
        List<JSONObject> own = groupsOf(u);
        // Returns null when the user is not of type "2", when the hospital_id or department_id
        // matches no stored record, or when needGroup is set and the doctor owns no group.
        if (!"2".equals(u.optString("user_type")) || h == null || d == null || (needGroup && own.isEmpty())) {
            return null;
        }
        JSONObject item = copy(u, "uid", "name", "sex", "portrait", "age", "hospital_id", "department_id",
                "individual_signature", "appointment_data");
        item.put("hospital", copy(h, "id", "name", "address")).put("department", copy(d, "id", "name"));
        // Only the first owned group is shown; a doctor with no group gets group_no "".
        item.put("group_no", own.isEmpty() ? "" : own.get(0).optString("id"));
        if (!own.isEmpty()) {
            item.put("group", groupInfo(own.get(0), false));
        }
        return item;
    }

    /** Doctors with a group, filtered by hospital level/type, department and area; no session needed. */
    private static JSONObject searchGroup(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            JSONObject item = doctorItem(u, true);
            if (item == null) {
                continue;
            }
            // h is not null here, because doctorItem returned an item only when the hospital was
            // found.
            JSONObject h = find(hospitals, "id", u.optString("hospital_id"));
            String downtown = r.p("downtown_id");
            // An empty filter lets every value through. downtown_id matches either the hospital's
            // area_id or its city_id, so "3" finds hospitals with area "3" and hospitals with city
            // "3".
            if (matches(r, "level_id", h.optString("level_id")) && matches(r, "type_id", h.optString("type_id"))
                    && matches(r, "department_id", u.optString("department_id"))
                    && (downtown.isEmpty() || downtown.equals(h.optString("area_id")) || downtown.equals(h.optString("city_id")))) {
                list.put(item);
            }
        }
        return ok("获取成功", new JSONObject().put("doctorList", list));
    }

    private static boolean matches(Req r, String filter, String value) {
        return r.p(filter).isEmpty() || r.p(filter).equals(value);
    }

    /** Doctors whose name, hospital or department holds the keyword ("" lists all). */
    private static JSONObject searchDoctors(Req r) throws JSONException {
        // contains("") is true, so an empty keyword lists every doctor with a known hospital and
        // department. Otherwise matching is a case-sensitive substring test.
        String key = r.p("keyWord").trim();
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            JSONObject item = doctorItem(u, false);
            if (item != null && (item.optString("name").contains(key)
                    || item.getJSONObject("hospital").optString("name").contains(key)
                    || item.getJSONObject("department").optString("name").contains(key))) {
                list.put(item);
            }
        }
        return ok("获取成功", new JSONObject().put("doctorList", list));
    }

    private static JSONObject ascriptionList(Req r) throws JSONException {
        JSONObject d = new JSONObject();
        // The three lookup lists are sent with only id and name.
        d.put("department", idNames(departments)).put("hospitalType", idNames(hospitalTypes))
                .put("hospitalLevel", idNames(hospitalLevels));
        return ok("获取成功", d);
    }

    private static JSONArray idNames(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.put(copy(o, "id", "name"));
        }
        return out;
    }

    /** Hospitals, their departments, and the doctors whose profile names that hospital and department. */
    private static JSONObject hospitalList(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject h : hospitals) {
            // Departments follow the order of the hospital's department_ids.
            JSONArray depts = new JSONArray(), ids = h.getJSONArray("department_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject d = find(departments, "id", ids.getString(i));
                JSONArray doctors = new JSONArray();
                // All users are scanned once for each department of each hospital. A doctor shows
                // up only where both the hospital_id and the department_id match.
                for (JSONObject u : users) {
                    if ("2".equals(u.optString("user_type")) && u.optString("hospital_id").equals(h.optString("id"))
                            && u.optString("department_id").equals(ids.getString(i))) {
                        doctors.put(copy(u, "uid", "name"));
                    }
                }
                depts.put(copy(d, "id", "name").put("doctorList", doctors));
            }
            list.put(copy(h, "id", "name", "address").put("departmentList", depts));
        }
        return ok("获取成功", new JSONObject().put("hospitalList", list));
    }

    // ---- appointments ----

    private static JSONObject addAppointment(Req r) throws JSONException {
        JSONObject u = r.user();
        JSONObject a = new JSONObject();
        // All five fields are required.
        for (String f : new String[] {"appointment_time", "time_bucket", "name", "mobile", "symptom"}) {
            a.put(f, r.need(f));
        }
        String doctor = r.p("doctor_id");
        // doctor_id is optional; when it is given it must be the uid of an existing user, of any
        // type.
        if (!doctor.isEmpty() && find(users, "uid", doctor) == null) {
            throw fail("医生不存在");
        }
        // A new record starts with status "3", and create_time is formatted as "yyyy-MM-dd
        // HH:mm:ss".
        a.put("id", nextId(appointments, "id")).put("user_id", u.optString("uid")).put("doctor_id", doctor)
                .put("hospital_id", r.p("hospital_id")).put("department_id", r.p("department_id"))
                .put("status", "3").put("create_time", now("yyyy-MM-dd HH:mm:ss"));
        appointments.add(a);
        return ok("预约成功，请等待医生确认", null);
    }

    /** Records where the caller is the doctor or the one who booked. */
    private static JSONObject appointmentList(Req r) throws JSONException {
        String uid = r.user().optString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject a : appointments) {
            // A record is listed once even when the caller is both its doctor and its booker.
            if (a.optString("doctor_id").equals(uid) || a.optString("user_id").equals(uid)) {
                // The toString round trip gives a copy, so the reply shares no object with the
                // store.
                list.put(new JSONObject(a.toString()));
            }
        }
        return ok("获取成功", new JSONObject().put("appointmentRecordList", list));
    }
}
