/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * accounts and user data, kept in memory.
 *
 * - and_clt_au.html doAction=loginOne (ldf62sing: device id): one-key login, also the device's
 *   first-launch user; makes the device's account on first use. ReturnJson, content: user JSON.
 * - and_clt_au.html doAction=register_user_dl (dlname, userSystem, uniqueIdentifier[, qqlogin]):
 *   third-party login by the platform account id dlname; a new id gets an account from the
 *   userSystem JSON (name, head, sex), except the old-user QQ login (qqlogin=0), which only finds
 *   accounts and answers "not_exist". ReturnJson, content: user JSON or "not_exist".
 * - and_clt_au.html doAction=saveGtPushId (auid, gtid): stores the push id. ReturnJson, content "1".
 * - appuser/registermobile.html, loginmobile.html, backmobile.html (username: phone, password: the
 *   MD5 text the app sends): raw text, read as it is by the app: register "1" / "error_username" /
 *   "exist_username"; login the user JSON / "not_exist" / "-1" (wrong password); reset "1" / "0"
 *   (no account has that phone). The SMS code never reaches the server: the app checks it on the
 *   device (cn.smssdk stand-in) before it sends these.
 * - appuser/userinfo (uid[, getuid]): the user JSON (another user's without phone, email, push id).
 * - and_clt_userDo.html doAction=updateappuser (userJosn, perfectInfo): saves the editable fields
 *   of the sent UserSystem JSON (nickname, head, email, sex, birthday, city, constellation,
 *   signature, introduction, photos, location, and the phone when one is sent: bind phone).
 *   The first save with perfectInfo=1 of a complete profile credits PERFECT_INFO_GOLD gold and says
 *   so in a text with "完善", which the app shows in its gold-award dialog. ReturnJson, content text.
 * - appuser/checkinfofilled (userid): code 1 when the profile is complete, code 0 when not.
 * - im/token (uid): a new IM token "<uid>@<random>". ReturnJson, content: the token.
 * - appuser/testuserlist (appuserId, page), testuser/addtestuser.html (appuserId, realname, sex,
 *   birthtime, birthaddress), testuser/deletetestuser.html (appuserId, testuserid): the people a user
 *   asks about, with their birth data. ReturnJson, content: the list / the new entry / "1".
 * A refused request gets code 0 with the message (or, on the raw-text paths, the app's own words).
 */
package com.galbedex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountRoutes {

    /** gold credited once for completing the profile (the app's "完善个人信息领取金币") */
    public static final int PERFECT_INFO_GOLD = 10;

    private static final int TEST_USER_PAGE_SIZE = 20;
    private static final String PHONE_PATTERN = "1\\d{10}";

    /** One person a user asks about; field names as the app's TestUser. */
    static final class TestUserRecord {
        long testuserid;
        long appuserid;
        String realname;
        String sex;
        String birthtime;
        String birthaddress;
        Integer isdefault;
    }

    private final Map<Long, StubUser> users = new LinkedHashMap<>();
    private final Map<Long, List<TestUserRecord>> testUsers = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextTestUserId = 1;

    AccountRoutes(SmStubServer server) {
        server.route("and_clt_au.html", "loginOne", this::loginOne);
        server.route("and_clt_au.html", "register_user_dl", this::thirdPartyLogin);
        server.route("and_clt_au.html", "saveGtPushId", this::savePushId);
        server.route("appuser/registermobile.html", null, this::registerMobile);
        server.route("appuser/loginmobile.html", null, this::loginMobile);
        server.route("appuser/backmobile.html", null, this::resetPassword);
        server.route("appuser/userinfo", null, this::userInfo);
        server.route("and_clt_userDo.html", "updateappuser", this::saveUser);
        server.route("appuser/checkinfofilled", null, this::checkInfoFilled);
        server.route("im/token", null, this::imToken);
        server.route("appuser/testuserlist", null, this::testUserList);
        server.route("testuser/addtestuser.html", null, this::addTestUser);
        server.route("testuser/deletetestuser.html", null, this::deleteTestUser);
    }

    /** the account with that id, or null (for the other modules' routes) */
    public synchronized StubUser user(long userId) {
        return users.get(userId);
    }

    // ---------------------------------------------------------------- login and register

    private synchronized StubReply loginOne(StubRequest request) {
        String deviceId = request.present("ldf62sing");
        if (deviceId == null || deviceId.length() < 5) {
            return StubReply.refuse("设备号错误");
        }
        StubUser user = null;
        for (StubUser u : users.values()) {
            if (deviceId.equals(u.deviceId)) {
                user = u;
                break;
            }
        }
        if (user == null) {
            user = newUser();
            user.deviceId = deviceId;
            user.loginName = deviceId;
        }
        return StubReply.ok(user);
    }

    private synchronized StubReply thirdPartyLogin(StubRequest request) {
        String dlname = request.present("dlname");
        if (dlname == null) {
            return StubReply.refuse("登录名为空");
        }
        for (StubUser u : users.values()) {
            if (dlname.equals(u.thirdName)) {
                return StubReply.ok(u);
            }
        }
        if ("0".equals(request.present("qqlogin"))) {
            return StubReply.ok("not_exist");
        }
        JsonObject sent = parseObject(request.param("userSystem"));
        StubUser user = newUser();
        user.thirdName = dlname;
        user.loginName = dlname;
        String name = string(sent, "userName");
        if (name != null && !name.trim().isEmpty()) {
            user.userName = name.trim();
        }
        user.userHeadUrl = string(sent, "userHeadUrl");
        Integer sex = integer(sent, "sex");
        if (sex != null) {
            user.sex = sex;
        }
        return StubReply.ok(user);
    }

    private synchronized StubReply savePushId(StubRequest request) {
        StubUser user = users.get(request.longParam("auid", -1));
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        user.getuiId = request.present("gtid");
        return StubReply.ok("1");
    }

    private synchronized StubReply registerMobile(StubRequest request) {
        String phone = request.present("username");
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            return StubReply.text("error_username");
        }
        String password = request.present("password");
        if (password == null) {
            return StubReply.text("-1");
        }
        if (byTelephone(phone) != null) {
            return StubReply.text("exist_username");
        }
        StubUser user = newUser();
        user.loginName = phone;
        user.telephone = phone;
        user.password = password;
        return StubReply.text("1");
    }

    private synchronized StubReply loginMobile(StubRequest request) {
        String phone = request.present("username");
        StubUser user = phone == null ? null : byTelephone(phone);
        if (user == null) {
            return StubReply.text("not_exist");
        }
        String password = request.present("password");
        if (password == null || user.password == null || !user.password.equals(password)) {
            return StubReply.text("-1");
        }
        return StubReply.text(StubReply.GSON.toJson(user));
    }

    private synchronized StubReply resetPassword(StubRequest request) {
        String phone = request.present("username");
        String password = request.present("password");
        StubUser user = phone == null ? null : byTelephone(phone);
        if (user == null || password == null) {
            return StubReply.text("0");
        }
        user.password = password;
        return StubReply.text("1");
    }

    // ---------------------------------------------------------------- user data

    private synchronized StubReply userInfo(StubRequest request) {
        long uid = request.longParam("uid", -1);
        long shown = request.longParam("getuid", uid);
        StubUser user = users.get(shown);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        JsonObject json = StubReply.GSON.toJsonTree(user).getAsJsonObject();
        if (shown != uid) {
            json.remove("telephone");
            json.remove("email");
            json.remove("getuiId");
        }
        return StubReply.ok(json);
    }

    private synchronized StubReply saveUser(StubRequest request) {
        JsonObject sent = parseObject(request.param("userJosn"));
        Long userId = sent == null ? null : longValue(sent, "userId");
        StubUser user = userId == null ? null : users.get(userId);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        String phone = string(sent, "telephone");
        if (phone != null && !phone.trim().isEmpty() && !phone.trim().equals(user.telephone)) {
            phone = phone.trim();
            if (!phone.matches(PHONE_PATTERN)) {
                return StubReply.refuse("手机号格式错误");
            }
            StubUser holder = byTelephone(phone);
            if (holder != null && holder != user) {
                return StubReply.refuse("该手机号已绑定其他帐号");
            }
            user.telephone = phone;
        }
        String s;
        if ((s = string(sent, "userName")) != null && !s.trim().isEmpty()) user.userName = s.trim();
        if ((s = string(sent, "userHeadUrl")) != null) user.userHeadUrl = s;
        if ((s = string(sent, "email")) != null) user.email = s;
        if ((s = string(sent, "birthday")) != null) user.birthday = s;
        if ((s = string(sent, "city")) != null) user.city = s;
        if ((s = string(sent, "constellation")) != null) user.constellation = s;
        if ((s = string(sent, "frameOfMind")) != null) user.frameOfMind = s;
        if ((s = string(sent, "note")) != null) user.note = s;
        if ((s = string(sent, "photos")) != null) user.photos = s;
        Integer sex = integer(sent, "sex");
        if (sex != null) user.sex = sex;
        Double latitude = number(sent, "latitude");
        if (latitude != null) user.latitude = latitude;
        Double longitude = number(sent, "longitude");
        if (longitude != null) user.longitude = longitude;

        if ("1".equals(request.present("perfectInfo")) && user.isProfileComplete()) {
            user.perfectInfo = 1;
            if (!user.perfectInfoRewarded) {
                user.perfectInfoRewarded = true;
                user.userPoints += PERFECT_INFO_GOLD;
                return StubReply.ok("完善资料成功，奖励" + PERFECT_INFO_GOLD + "金币");
            }
        }
        return StubReply.ok("保存成功");
    }

    private synchronized StubReply checkInfoFilled(StubRequest request) {
        StubUser user = users.get(request.longParam("userid", -1));
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        return user.isProfileComplete() ? StubReply.ok("资料已完善") : StubReply.refuse("请完善个人信息");
    }

    private synchronized StubReply imToken(StubRequest request) {
        StubUser user = users.get(request.longParam("uid", -1));
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        user.imToken = user.userId + "@" + Long.toHexString(random.nextLong());
        return StubReply.ok(user.imToken);
    }

    // ---------------------------------------------------------------- test users

    private synchronized StubReply testUserList(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        if (!users.containsKey(uid)) {
            return StubReply.refuse("用户不存在");
        }
        List<TestUserRecord> all = testUsersOf(uid);
        int page = Math.max(1, request.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * TEST_USER_PAGE_SIZE);
        int to = Math.min(all.size(), from + TEST_USER_PAGE_SIZE);
        return StubReply.ok(new ArrayList<>(all.subList(from, to)));
    }

    private synchronized StubReply addTestUser(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        if (!users.containsKey(uid)) {
            return StubReply.refuse("用户不存在");
        }
        String name = request.present("realname");
        String birthTime = request.present("birthtime");
        if (name == null) {
            return StubReply.refuse("请填写姓名");
        }
        if (birthTime == null) {
            return StubReply.refuse("请填写出生时间");
        }
        List<TestUserRecord> list = testUsersOf(uid);
        TestUserRecord record = new TestUserRecord();
        record.testuserid = nextTestUserId++;
        record.appuserid = uid;
        record.realname = name;
        record.sex = request.present("sex");
        record.birthtime = birthTime;
        record.birthaddress = request.present("birthaddress");
        record.isdefault = list.isEmpty() ? 1 : 0;
        list.add(record);
        return StubReply.ok(record);
    }

    private synchronized StubReply deleteTestUser(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        long id = request.longParam("testuserid", -1);
        List<TestUserRecord> list = testUsersOf(uid);
        for (Iterator<TestUserRecord> it = list.iterator(); it.hasNext(); ) {
            TestUserRecord record = it.next();
            if (record.testuserid == id) {
                it.remove();
                if (Integer.valueOf(1).equals(record.isdefault) && !list.isEmpty()) {
                    list.get(0).isdefault = 1;
                }
                return StubReply.ok("1");
            }
        }
        return StubReply.refuse("没有这个测试用户");
    }

    // ---------------------------------------------------------------- helpers

    private StubUser newUser() {
        StubUser user = new StubUser(nextUserId++);
        user.userName = "用户" + user.userId;
        users.put(user.userId, user);
        return user;
    }

    private StubUser byTelephone(String phone) {
        for (StubUser u : users.values()) {
            if (phone.equals(u.telephone)) {
                return u;
            }
        }
        return null;
    }

    private List<TestUserRecord> testUsersOf(long uid) {
        List<TestUserRecord> list = testUsers.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            testUsers.put(uid, list);
        }
        return list;
    }

    private static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonElement value(JsonObject object, String key) {
        if (object == null) {
            return null;
        }
        JsonElement element = object.get(key);
        return element == null || !element.isJsonPrimitive() ? null : element;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = value(object, key);
        return element == null ? null : element.getAsString();
    }

    private static Double number(JsonObject object, String key) {
        JsonElement element = value(object, key);
        if (element == null || !element.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        return element.getAsDouble();
    }

    private static Integer integer(JsonObject object, String key) {
        Double d = number(object, key);
        return d == null ? null : d.intValue();
    }

    private static Long longValue(JsonObject object, String key) {
        JsonElement element = value(object, key);
        if (element == null || !element.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        return element.getAsLong();
    }
}
