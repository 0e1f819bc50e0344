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
 *   "exist_username" (a new account's phone credits its inviter: MeRoutes.registered); login the user JSON / "not_exist" / "-1" (wrong password); reset "1" / "0"
 *   (no account has that phone). The SMS code never reaches the server: the app checks it on the
 *   device (cn.smssdk stand-in) before it sends these.
 * - appuser/userinfo (uid[, getuid: the viewer]): uid's user JSON (to another viewer without phone,
 *   email, push id), with the follow counts and the viewer's follow relation (LiveRoutes.addFollows)
 *   and the counts of the ratings the user got as a master (QuesRoutes.addOpinions, goodOdds),
 *   questions asked, replies written and accepted (QuesRoutes.addCounts); a master's also with
 *   the services offered (smMasterTypeList), the ratings (masterappraiseList), the thank-yous and
 *   gifts received (rewardcount) and the paid orders (buycount).
 * - and_clt_userDo.html doAction=updateappuser (userJosn, perfectInfo): saves the editable fields
 *   of the sent UserSystem JSON (nickname, head, email, sex, birthday, city, constellation,
 *   signature, introduction, photos, location, and the phone when one is sent: bind phone).
 *   The first save with perfectInfo=1 of a complete profile credits PERFECT_INFO_GOLD gold and says
 *   so in a text with "完善", which the app shows in its gold-award dialog. ReturnJson, content text.
 * - appuser/checkinfofilled (userid): code 1 when the profile is complete, code 0 when not.
 * - appuser/valuechanged (uid): the user's current counts, fields as the app's SmValue (gold
 *   gained and used, whose difference is the balance; views, fans and follows, points; the
 *   unread notices MeRoutes keeps: msgcount all, msgusercount the user's own feed, msgquescount
 *   the replies to the user's questions), and
 *   the float window's page (godurl, with "id" where the app puts the user id) and icon (godimg),
 *   both served by CommonRoutes.
 *   ReturnJson, content: that JSON.
 * - im/token (uid): a new IM token "<uid>@<random>". ReturnJson, content: the token.
 * - im/checkneedinit (uid): whether the app should connect the user to IM: code 1 for a known
 *   user, code 0 for an unknown one.
 * - appuser/testuserlist (appuserId, page), testuser/addtestuser.html (appuserId, realname, sex,
 *   birthtime, birthaddress), testuser/deletetestuser.html (appuserId, testuserid): the people a user
 *   asks about, with their birth data. ReturnJson, content: the list / the new entry / "1".
 * - data/huangli.html (appuserId, dateyue: "yyyy-MM", also "yyyyMM" or a full date): the almanac of
 *   every day of that month, worked out from the date (solar and lunar date, the day's stem and
 *   branch, its clash, 纳音, mansion, 胎神, 彭祖百忌, and from the day's 建除 officer what suits and
 *   what to avoid). ReturnJson, content: the list of days, fields as the app's HuangliJson, each
 *   text "label#value".
 * - and_clt_default.html doAction=getDefaultValue (pmky): a text the server keeps under that key
 *   (gz: the master rules page as HTML). The text itself (the app loads the body as the page), or
 *   ReturnJson code 0 for an unknown key.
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

    private final SmStubServer server;
    private final Map<Long, StubUser> users = new LinkedHashMap<>();
    private final Map<Long, List<TestUserRecord>> testUsers = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> defaultValues = new LinkedHashMap<>();
    private long nextUserId = 10001;
    private long nextTestUserId = 1;

    /** the customer-service account that the app's 应用内客服 chats with */
    static final long SERVICE_USER_ID = 542938;

    AccountRoutes(SmStubServer server) {
        this.server = server;
        server.route("and_clt_au.html", "loginOne", this::loginOne);
        server.route("and_clt_au.html", "register_user_dl", this::thirdPartyLogin);
        server.route("and_clt_au.html", "saveGtPushId", this::savePushId);
        server.route("appuser/registermobile.html", null, this::registerMobile);
        server.route("appuser/loginmobile.html", null, this::loginMobile);
        server.route("appuser/backmobile.html", null, this::resetPassword);
        server.route("appuser/userinfo", null, this::userInfo);
        server.route("and_clt_userDo.html", "updateappuser", this::saveUser);
        server.route("appuser/checkinfofilled", null, this::checkInfoFilled);
        server.route("appuser/valuechanged", null, this::valueChanged);
        server.route("im/token", null, this::imToken);
        server.route("im/checkneedinit", null, this::checkNeedInitIm);
        server.route("appuser/testuserlist", null, this::testUserList);
        server.route("testuser/addtestuser.html", null, this::addTestUser);
        server.route("testuser/deletetestuser.html", null, this::deleteTestUser);
        server.route("data/huangli.html", null, this::almanac);
        server.route("and_clt_default.html", "getDefaultValue", this::defaultValue);
        defaultValues.put("gz", "<h3>认证大师管理细则及分成结算办法</h3>"
                + "<p>一、申请认证的大师须如实填写资料，经审核通过后方可接单。</p>"
                + "<p>二、大师须在承诺时间内回复用户，超时未回复的订单退还用户。</p>"
                + "<p>三、订单完成后收入按平台规则与大师分成，结算至大师帐户，可申请提现。</p>"
                + "<p>四、违反规则的大师，平台有权取消其认证。</p>");
        StubUser service = new StubUser(SERVICE_USER_ID);
        service.userName = "客服";
        service.userHeadUrl = "upload/head/" + SERVICE_USER_ID + ".png";
        users.put(SERVICE_USER_ID, service);
    }

    /** the account with that id, or null (for the other modules' routes) */
    public synchronized StubUser user(long userId) {
        return users.get(userId);
    }

    /** a new master's account under that name (appraiseType 1), as the home's masters are (HomeRoutes) */
    public synchronized StubUser newMaster(String name) {
        StubUser user = newUser();
        user.userName = name;
        user.userHeadUrl = "upload/head/" + user.userId + ".png";
        user.appraiseType = 1;
        return user;
    }

    /** uid's saved person with that id, or null */
    synchronized TestUserRecord testUser(long uid, long id) {
        for (TestUserRecord record : testUsersOf(uid)) {
            if (record.testuserid == id) {
                return record;
            }
        }
        return null;
    }

    /** Every account, in the order they were made. */
    public synchronized List<StubUser> all() {
        return new ArrayList<>(users.values());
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
        MeRoutes.of(server).registered(phone, user.userId);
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

    /** the thank-yous and gifts the user received */
    private synchronized int rewardCount(long uid) {
        int count = 0;
        for (StubUser.GoldChange c : users.get(uid).goldChanges) {
            count += StubUser.REWARD_RECEIVED.equals(c.msg) ? 1 : 0;
        }
        return count;
    }

    private StubReply userInfo(StubRequest request) {
        long uid = request.longParam("uid", -1);
        long viewer = request.longParam("getuid", uid);
        JsonObject json;
        synchronized (this) {
            StubUser user = users.get(uid);
            if (user == null) {
                return StubReply.refuse("用户不存在");
            }
            json = StubReply.GSON.toJsonTree(user).getAsJsonObject();
        }
        if (viewer != uid) {
            json.remove("telephone");
            json.remove("email");
            json.remove("getuiId");
        }
        server.live().addFollows(json, uid, viewer);
        QuesRoutes.of(server).addOpinions(json, uid);
        QuesRoutes.of(server).addCounts(json, uid);
        if (json.get("appraiseType").getAsInt() == 1) {
            json.addProperty("rewardcount", rewardCount(uid));
            json.addProperty("buycount", MeRoutes.of(server).paidOrders(uid));
            json.add("smMasterTypeList", StubReply.GSON.toJsonTree(MeRoutes.of(server).openServices(uid)));
            json.add("masterappraiseList", StubReply.GSON.toJsonTree(QuesRoutes.of(server).latestAppraisals(uid)));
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
                user.totalPoints += PERFECT_INFO_GOLD;
                user.goldChanged("完善个人信息", PERFECT_INFO_GOLD, 0);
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

    private StubReply valueChanged(StubRequest request) {
        long uid = request.longParam("uid", -1);
        JsonObject json = new JsonObject();
        synchronized (this) {
            StubUser user = users.get(uid);
            if (user == null) {
                return StubReply.refuse("用户不存在");
            }
            json.addProperty("lookcount", user.lookCount);
            json.addProperty("totalpoint", user.totalPoints);
            json.addProperty("hadusepoint", user.hadUsePoints);
            json.addProperty("gzcount", user.fssl);
            json.addProperty("mycount", user.hssl);
            json.addProperty("progold", user.progold);
            json.addProperty("point", user.point);
        }
        int[] unread = MeRoutes.of(server).unreadCounts(uid);
        json.addProperty("msgcount", unread[0]);
        json.addProperty("msgusercount", unread[1]);
        json.addProperty("msgquescount", unread[2]);
        json.addProperty("godurl", server.getBaseUrl() + CommonRoutes.FLOAT_PAGE + "?user=id");
        json.addProperty("godimg", server.getBaseUrl() + CommonRoutes.FLOAT_ICON);
        return StubReply.ok(json);
    }

    private synchronized StubReply imToken(StubRequest request) {
        StubUser user = users.get(request.longParam("uid", -1));
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        user.imToken = user.userId + "@" + Long.toHexString(random.nextLong());
        return StubReply.ok(user.imToken);
    }

    private synchronized StubReply checkNeedInitIm(StubRequest request) {
        return users.containsKey(request.longParam("uid", -1)) ? StubReply.ok("1") : StubReply.refuse("用户不存在");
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

    // ---------------------------------------------------------------- almanac and settings

    private synchronized StubReply defaultValue(StubRequest request) {
        String key = request.present("pmky");
        String value = key == null ? null : defaultValues.get(key);
        return value == null ? StubReply.refuse("没有这个设置") : StubReply.text(value);
    }

    private StubReply almanac(StubRequest request) {
        String month = request.present("dateyue");
        String digits = month == null ? "" : month.replaceAll("[^0-9]", "");
        if (digits.length() < 6) {
            return StubReply.refuse("日期格式错误");
        }
        int year = Integer.parseInt(digits.substring(0, 4));
        int monthOfYear = Integer.parseInt(digits.substring(4, 6));
        if (year < 1901 || year > 2099 || monthOfYear < 1 || monthOfYear > 12) {
            return StubReply.refuse("日期超出范围");
        }
        List<JsonObject> days = new ArrayList<>();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(year, monthOfYear - 1, 1);
        while (day.get(java.util.Calendar.MONTH) == monthOfYear - 1) {
            days.add(Almanac.of(day));
            day.add(java.util.Calendar.DATE, 1);
        }
        return StubReply.ok(days);
    }

    /** One day's almanac, worked out from its date. */
    static final class Almanac {
        static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
        static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
        static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
        static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        static final String[] NAYIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
                "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂石金", "山下火", "平地木",
                "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火",
                "石榴木", "大海水"};
        static final String[] MANSIONS = {"角", "亢", "氐", "房", "心", "尾", "箕", "斗", "牛", "女", "虚", "危", "室", "壁",
                "奎", "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸"};
        static final String[] PENGZU_GAN = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
                "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝", "壬不泱水更难提防",
                "癸不词讼理弱敌强"};
        static final String[] PENGZU_ZHI = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
                "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠", "申不安床鬼祟入房",
                "酉不宴客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};
        static final String[] TAISHEN_GAN = {"门", "碓磨", "厨灶", "仓库", "房床", "门", "碓磨", "厨灶", "仓库", "房床"};
        static final String[] TAISHEN_ZHI = {"碓", "厕", "炉", "门", "栖", "床", "碓", "厕", "炉", "门", "栖", "床"};
        /** 建除十二神 and, for each, what suits, what to avoid, its lucky and its unlucky spirits. */
        static final String[][] OFFICERS = {
                {"建", "出行 上任 会友 求财", "动土 开仓 掘井", "天恩 月恩", "月建 土府"},
                {"除", "祭祀 沐浴 扫舍 求医", "嫁娶 远行 搬家", "吉期 天医", "天吏 致死"},
                {"满", "祭祀 祈福 开市 交易", "栽种 下葬 上任", "天富 福德", "土瘟 天贼"},
                {"平", "修饰 涂泥 平治道涂", "祈福 开市 嫁娶", "相日 六合", "河魁 死神"},
                {"定", "冠笄 嫁娶 纳畜 交易", "出行 诉讼 针灸", "三合 时德", "死气 五虚"},
                {"执", "捕捉 祭祀 纳财 立券", "移徙 开仓 出货财", "解神 金堂", "小耗 劫煞"},
                {"破", "求医 破屋 坏垣", "嫁娶 开市 出行 搬家", "驿马 天后", "月破 大耗"},
                {"危", "祭祀 祈福 安床 纳财", "登高 行船 出行", "阴德 福生", "天罡 月刑"},
                {"成", "嫁娶 开市 入学 出行", "诉讼 争斗", "天喜 天医", "灾煞 天火"},
                {"收", "纳财 捕捉 收割 立券", "出行 安葬 开市", "母仓 玉堂", "河魁 月厌"},
                {"开", "出行 开市 求嗣 入宅", "安葬 动土 伐木", "生气 时阳", "五鬼 地火"},
                {"闭", "安葬 筑堤 补垣 收藏", "开市 出行 求医 上任", "王日 益后", "血支 归忌"}};

        /** 1949-10-01 was a 甲子 day. */
        private static final long JIAZI_DAY = java.time.LocalDate.of(1949, 10, 1).toEpochDay();

        static JsonObject of(java.util.Calendar date) {
            int y = date.get(java.util.Calendar.YEAR);
            int m = date.get(java.util.Calendar.MONTH) + 1;
            int d = date.get(java.util.Calendar.DAY_OF_MONTH);
            long epochDay = java.time.LocalDate.of(y, m, d).toEpochDay();
            int ganzhi = (int) Math.floorMod(epochDay - JIAZI_DAY, 60L);
            int gan = ganzhi % 10;
            int zhi = ganzhi % 12;

            com.jalvatra.datapicker.view.CalendarTransform.Solar solar = new com.jalvatra.datapicker.view.CalendarTransform.Solar();
            solar.solarYear = y;
            solar.solarMonth = m;
            solar.solarDay = d;
            com.jalvatra.datapicker.view.CalendarTransform.Lunar lunar =
                    com.jalvatra.datapicker.view.CalendarTransform.solarToLunar(solar);
            int yearIndex = Math.floorMod(lunar.lunarYear - 4, 60);

            // The month's branch by the solar terms, taken as starting on the 6th of each month:
            // 寅 from early February.
            int monthBranch = Math.floorMod(d >= 6 ? m : m - 1, 12);
            String[] officer = OFFICERS[Math.floorMod(zhi - monthBranch, 12)];
            int clash = (zhi + 6) % 12;
            String sha = zhi % 4 == 0 ? "南" : zhi % 4 == 1 ? "东" : zhi % 4 == 2 ? "北" : "西";

            JsonObject o = new JsonObject();
            o.addProperty("date", java.time.LocalDate.of(y, m, d).atStartOfDay(java.time.ZoneId.systemDefault())
                    .toInstant().toEpochMilli());
            o.addProperty("gongliriqi", y + "年" + m + "月" + d + "日 " + WEEK[date.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
            o.addProperty("nongliriqi", com.jalvatra.datapicker.view.CalendarTransform.getLunarMonthByNumber(lunar.lunarMonth, lunar.isleap)
                    + com.jalvatra.datapicker.view.CalendarTransform.getLunarDayByNumber(lunar.lunarDay));
            o.addProperty("nonglinianyueri", GAN[yearIndex % 10] + ZHI[yearIndex % 12] + "年【" + ANIMALS[yearIndex % 12]
                    + "年】 " + GAN[gan] + ZHI[zhi] + "日");
            o.addProperty("yi", "宜#" + officer[1]);
            o.addProperty("ji", "忌#" + officer[2]);
            o.addProperty("chongsha", "冲煞#冲" + ANIMALS[clash] + "(" + GAN[(gan + 6) % 10] + ZHI[clash] + ")煞" + sha);
            o.addProperty("wuxing", "五行#" + NAYIN[ganzhi / 2] + " " + officer[0] + "执位");
            o.addProperty("xingxiu", "星宿#" + MANSIONS[(int) Math.floorMod(epochDay, 28L)] + "宿");
            o.addProperty("taishen", "胎神#占" + TAISHEN_GAN[gan] + TAISHEN_ZHI[zhi]);
            o.addProperty("pengzu", "彭祖百忌#" + PENGZU_GAN[gan] + " " + PENGZU_ZHI[zhi]);
            o.addProperty("zhushen", "诸神#吉神宜趋 " + officer[3] + "#凶神宜忌 " + officer[4]);
            return o;
        }
    }

    // ---------------------------------------------------------------- helpers

    private StubUser newUser() {
        StubUser user = new StubUser(nextUserId++);
        user.userName = "用户" + user.userId;
        users.put(user.userId, user);
        return user;
    }

    /** the account registered with that phone, or null */
    synchronized StubUser byTelephone(String phone) {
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
