/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * free tests, paid tests, drawing a sign and horoscope matching, kept in memory.
 *
 * - selftest/mainfreetestlist (uid, page): MainTestViewJson: the free tests (smTestTypes, by page),
 *   the latest answers users got (smFreeInfos) and no banner tips. ReturnJson, content: JSON.
 * - selftest/freetestcontent (smSelfTestingId, inputMsg, uid): the test's answer computed from the
 *   entered text (a score from its characters and the test, and the reading of the score's band);
 *   kept as the newest free info. ReturnJson, content: HTML text.
 * - data/values (id[, tag]): a drawn sign of the sign test id (1, 11, 24, 25, 26): number 1-100
 *   drawn at random, its grade from the number. Raw JSON text {outMsgTag, outMsg}; "" for other ids.
 * - paytest/morepaytest (page), paytest/inputdata (paytypeid): the paid tests, the catalogue the
 *   home page's hot tests also come from (hotTests). ReturnJson. Pages count from 0, as the app's.
 * - paytest/submit (paytypeid, uid, username, sex, year, month, day, hour, minute): makes an unpaid
 *   record (status 0, the test's price; zodiac animal and the year's element computed from the
 *   birth year); content: SmPayTestResult {user, data: []}. A missing birth date is refused.
 * - paytest/pay (uid, mid): always refused (no payment is taken here, nothing is marked paid).
 * - paytest/history (uid, page): the user's records, newest first. paytest/detail (mid): the record;
 *   its readings only once paid (so never here).
 * - horoscope/saveuserdata, recordlist (uid, page), setdefault / deleterecord (uid, sdataid: the
 *   record's place in the list): the people a user saved (SmUserData); the first is the default.
 * - horoscope/match (uid, sex, name, datetype, bir1, bir2, fsex, fdatetype, fbir1, fbir2, fname):
 *   scores the two birth years' zodiac animals (six harmonies, three harmonies, clash) and the
 *   birth months; content: the address of horoscope/matchresult?id=N, the HTML result page.
 *   The match also goes to the user's horoscope messages (MeRoutes).
 * - horoscope/history (uid, or): the user's matches. horoscope/shareinfo (uid, or: channel 0-3,
 *   username, bir1, bir2, sex[, userhead, fusername, phone]): records the invitation on that channel
 *   and answers the SmShare to send; horoscope/friendhistory (uid): per channel the latest
 *   invitation (HoroscopeHistory: origin, result, resulturl), and the latest match as origin 4
 *   (the system's message).
 */
package com.galbedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TestRoutes {

    static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    static final String[] ELEMENTS = {"木", "木", "火", "火", "土", "土", "金", "金", "水", "水"};
    static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] CHANNELS = {"通讯录", "微信", "QQ", "微博"};
    private static final int PAGE_SIZE = 20;

    /** a free test: field names as the app's SmTestType */
    static final class FreeTest {
        final int smSelfTestingId;
        final String selfTestingName;
        final String imgUrl;
        final String linkurl = "";

        FreeTest(int id, String name) {
            this.smSelfTestingId = id;
            this.selfTestingName = name;
            this.imgUrl = "img/test_" + id + ".png";
        }
    }

    /** a paid test: field names as the app's SmPayTest */
    static final class PayTest {
        final int paytypeid;
        final String title;
        final String tips;
        final String icon;
        final String banner;
        final String link = "";
        final transient String price;

        PayTest(int id, String title, String tips, String price) {
            this.paytypeid = id;
            this.title = title;
            this.tips = tips;
            this.icon = "img/paytest_" + id + ".png";
            this.banner = "img/paytest_banner_" + id + ".png";
            this.price = price;
        }
    }

    /** a paid-test record: field names as the app's SmPayTestUserValue */
    static final class PayRecord {
        int id;
        transient long uid;
        String username;
        int sex;
        int year, month, day, hour, minute;
        String animals;
        String thislife;
        String typename;
        String typeimg;
        String price;
        Integer status;
    }

    /** a saved person: field names as the app's SmUserData */
    static final class UserData {
        String username;
        int sex;
        int datatype;
        String birthday1;
        String birthday2;
        String birthday2Str;
        String phone;
        int status;
        transient String addr;
    }

    /** field names as the app's HoroscopeHistory */
    static final class History {
        Integer origin;
        String result;
        String resulturl;
    }

    private final SmStubServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<FreeTest> freeTests = new ArrayList<>();
    private final List<PayTest> payTests = new ArrayList<>();
    private final List<JsonObject> freeInfos = new ArrayList<>();
    private final List<PayRecord> payRecords = new ArrayList<>();
    private final Map<Long, List<UserData>> userData = new LinkedHashMap<>();
    private final Map<Long, List<History>> matches = new LinkedHashMap<>();
    private final Map<Long, Map<Integer, History>> invitations = new LinkedHashMap<>();
    private final Map<Integer, String> matchPages = new LinkedHashMap<>();
    private int nextPayRecordId = 1;
    private int nextMatchId = 1;

    private static final Map<SmStubServer, TestRoutes> BY_SERVER = new java.util.WeakHashMap<>();

    TestRoutes(SmStubServer server) {
        this.server = server;
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        freeTests.add(new FreeTest(2, "姓名测试"));
        freeTests.add(new FreeTest(3, "手机号吉凶"));
        freeTests.add(new FreeTest(4, "车牌号吉凶"));
        freeTests.add(new FreeTest(5, "QQ号吉凶"));
        freeTests.add(new FreeTest(1, "摇签"));
        freeTests.add(new FreeTest(11, "星座塔罗占卜"));
        freeTests.add(new FreeTest(24, "观音灵签"));
        freeTests.add(new FreeTest(25, "黄大仙灵签"));
        freeTests.add(new FreeTest(26, "妈祖灵签"));
        payTests.add(new PayTest(1, "八字精批", "一生运势详细批注", "28"));
        payTests.add(new PayTest(2, "流年运程", "今年每月的运势起伏", "18"));
        payTests.add(new PayTest(3, "姻缘测算", "正缘何时出现", "12"));
        server.route("selftest/mainfreetestlist", null, this::mainFreeTestList);
        server.route("selftest/freetestcontent", null, this::freeTestContent);
        server.route("data/values", null, this::drawSign);
        server.route("paytest/morepaytest", null, this::morePayTest);
        server.route("paytest/inputdata", null, this::payTestInput);
        server.route("paytest/submit", null, this::payTestSubmit);
        server.route("paytest/pay", null, this::payTestPay);
        server.route("paytest/history", null, this::payTestHistory);
        server.route("paytest/detail", null, this::payTestDetail);
        server.route("horoscope/saveuserdata", null, this::saveUserData);
        server.route("horoscope/recordlist", null, this::recordList);
        server.route("horoscope/setdefault", null, this::setDefault);
        server.route("horoscope/deleterecord", null, this::deleteRecord);
        server.route("horoscope/match", null, this::match);
        server.route("horoscope/matchresult", null, this::matchResult);
        server.route("horoscope/history", null, this::history);
        server.route("horoscope/shareinfo", null, this::shareInfo);
        server.route("horoscope/friendhistory", null, this::friendHistory);
    }

    /** the test routes of a running server (for the other modules' routes) */
    static TestRoutes of(SmStubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** the paid tests, shown as the home page's hot tests */
    synchronized List<PayTest> hotTests() {
        return new ArrayList<>(payTests);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ free tests

    private synchronized StubReply mainFreeTestList(StubRequest request) {
        int page = request.intParam("page", 0);
        JsonObject json = new JsonObject();
        json.add("smTestTypes", StubReply.GSON.toJsonTree(page(freeTests, page)));
        JsonArray infos = new JsonArray();
        for (int i = freeInfos.size() - 1; i >= 0 && infos.size() < 10; i--) {
            infos.add(freeInfos.get(i));
        }
        json.add("smFreeInfos", infos);
        json.add("smMainTips", new JsonArray());
        return StubReply.ok(json);
    }

    private FreeTest freeTest(int id) {
        for (FreeTest t : freeTests) {
            if (t.smSelfTestingId == id) {
                return t;
            }
        }
        return null;
    }

    /** 0-99 from the text's characters and the test; the same text always scores the same */
    static int score(String text, int testId) {
        int sum = testId * 7;
        for (int i = 0; i < text.length(); i++) {
            sum = (sum * 31 + text.charAt(i)) % 100003;
        }
        return sum % 100;
    }

    static String band(int score) {
        if (score >= 80) {
            return "大吉";
        } else if (score >= 60) {
            return "吉";
        } else if (score >= 40) {
            return "中平";
        } else if (score >= 20) {
            return "小凶";
        }
        return "凶";
    }

    private synchronized StubReply freeTestContent(StubRequest request) {
        FreeTest test = freeTest(request.intParam("smSelfTestingId", -1));
        if (test == null) {
            return StubReply.refuse("没有这个测试");
        }
        String input = request.present("inputMsg");
        if (input == null) {
            return StubReply.refuse("请输入测试内容");
        }
        int score = score(input, test.smSelfTestingId);
        String band = band(score);
        JsonObject info = new JsonObject();
        info.addProperty("uid", request.longParam("uid", 0));
        info.addProperty("content", test.selfTestingName + "：" + input + " 得 " + score + " 分（" + band + "）");
        freeInfos.add(info);
        return StubReply.ok("<b>" + input + "</b><br/>" + test.selfTestingName + "得分：" + score + " 分<br/>评定：" + band);
    }

    private StubReply drawSign(StubRequest request) {
        int id = request.intParam("id", -1);
        String name;
        switch (id) {
            case 1: name = "灵签"; break;
            case 11: name = "塔罗签"; break;
            case 24: name = "观音灵签"; break;
            case 25: name = "黄大仙灵签"; break;
            case 26: name = "妈祖灵签"; break;
            default: return StubReply.text("");
        }
        int number = 1 + random.nextInt(100);
        String grade = signGrade(number);
        JsonObject json = new JsonObject();
        json.addProperty("outMsgTag", name + "第" + number + "签 " + grade);
        json.addProperty("outMsg", "<p>" + name + "第" + number + "签，" + grade + "。</p>");
        return StubReply.text(StubReply.GSON.toJson(json));
    }

    /** 1-10 上上, 11-35 上, 36-75 中, 76-95 下, 96-100 下下 */
    static String signGrade(int number) {
        if (number <= 10) {
            return "上上签";
        } else if (number <= 35) {
            return "上签";
        } else if (number <= 75) {
            return "中签";
        } else if (number <= 95) {
            return "下签";
        }
        return "下下签";
    }

    // ------------------------------------------------------------------ paid tests

    private synchronized StubReply morePayTest(StubRequest request) {
        return StubReply.ok(page(payTests, request.intParam("page", 0)));
    }

    private PayTest payTest(int id) {
        for (PayTest t : payTests) {
            if (t.paytypeid == id) {
                return t;
            }
        }
        return null;
    }

    private synchronized StubReply payTestInput(StubRequest request) {
        PayTest test = payTest(request.intParam("paytypeid", -1));
        return test == null ? StubReply.refuse("没有这个测算") : StubReply.ok(test);
    }

    /** the zodiac animal of a (Gregorian) year, counting 1900 as 鼠 */
    static String animal(int year) {
        return ANIMALS[((year - 1900) % 12 + 12) % 12];
    }

    /** the year's heavenly stem and its element, e.g. 1990: 庚 金 */
    static String yearElement(int year) {
        int stem = ((year - 4) % 10 + 10) % 10;
        return STEMS[stem] + "年生，五行属" + ELEMENTS[stem];
    }

    private synchronized StubReply payTestSubmit(StubRequest request) {
        PayTest test = payTest(request.intParam("paytypeid", -1));
        if (test == null) {
            return StubReply.refuse("没有这个测算");
        }
        String name = request.present("username");
        if (name == null) {
            return StubReply.refuse("请输入姓名");
        }
        int year = request.intParam("year", 0);
        int month = request.intParam("month", 0);
        int day = request.intParam("day", 0);
        if (year < 1900 || month < 1 || month > 12 || day < 1 || day > 31) {
            return StubReply.refuse("请选择出生日期");
        }
        PayRecord r = new PayRecord();
        r.id = nextPayRecordId++;
        r.uid = request.longParam("uid", 0);
        r.username = name;
        r.sex = request.intParam("sex", 0);
        r.year = year;
        r.month = month;
        r.day = day;
        r.hour = request.intParam("hour", 0);
        r.minute = request.intParam("minute", 0);
        r.animals = "生肖：" + animal(year);
        r.thislife = yearElement(year);
        r.typename = test.title;
        r.typeimg = test.icon;
        r.price = test.price;
        r.status = 0;
        payRecords.add(r);
        return StubReply.ok(result(r));
    }

    /** the readings are given only for a paid record (status 1) */
    private static JsonObject result(PayRecord r) {
        JsonObject json = new JsonObject();
        json.add("user", StubReply.GSON.toJsonTree(r));
        json.add("data", new JsonArray());
        return json;
    }

    private PayRecord payRecord(int id) {
        for (PayRecord r : payRecords) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private synchronized StubReply payTestPay(StubRequest request) {
        PayRecord r = payRecord(request.intParam("mid", -1));
        if (r == null) {
            return StubReply.refuse("没有这个测算记录");
        }
        return StubReply.refuse("支付未完成：本服务不收款，测算结果未解锁");
    }

    private synchronized StubReply payTestHistory(StubRequest request) {
        long uid = request.longParam("uid", -1);
        List<PayRecord> mine = new ArrayList<>();
        for (PayRecord r : payRecords) {
            if (r.uid == uid) {
                mine.add(r);
            }
        }
        Collections.reverse(mine);
        return StubReply.ok(page(mine, request.intParam("page", 0)));
    }

    private synchronized StubReply payTestDetail(StubRequest request) {
        PayRecord r = payRecord(request.intParam("mid", -1));
        return r == null ? StubReply.refuse("没有这个测算记录") : StubReply.ok(result(r));
    }

    // ------------------------------------------------------------------ horoscope matching

    private List<UserData> records(long uid) {
        List<UserData> list = userData.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            userData.put(uid, list);
        }
        return list;
    }

    static boolean isDate(String text) {
        return text != null && text.matches("\\d{4}-\\d{1,2}-\\d{1,2}");
    }

    private synchronized StubReply saveUserData(StubRequest request) {
        String name = request.present("username");
        if (name == null) {
            return StubReply.refuse("请输入姓名");
        }
        String bir1 = request.present("bir1");
        if (!isDate(bir1)) {
            return StubReply.refuse("请选择出生日期");
        }
        List<UserData> list = records(request.longParam("uid", 0));
        UserData d = new UserData();
        d.username = name;
        d.sex = request.intParam("sex", 0);
        d.datatype = request.intParam("datetype", 1);
        d.birthday1 = bir1;
        d.birthday2 = String.valueOf(request.intParam("bir2", 0));
        d.phone = request.present("phone");
        d.addr = request.present("addr");
        d.status = list.isEmpty() ? 1 : 0;
        list.add(d);
        return StubReply.ok("1");
    }

    private synchronized StubReply recordList(StubRequest request) {
        List<UserData> list = records(request.longParam("uid", 0));
        return StubReply.ok(page(list, request.intParam("page", 0)));
    }

    private synchronized StubReply setDefault(StubRequest request) {
        List<UserData> list = records(request.longParam("uid", 0));
        int index = request.intParam("sdataid", -1);
        if (index < 0 || index >= list.size()) {
            return StubReply.refuse("没有这条档案");
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).status = i == index ? 1 : 0;
        }
        return StubReply.ok("1");
    }

    private synchronized StubReply deleteRecord(StubRequest request) {
        List<UserData> list = records(request.longParam("uid", 0));
        int index = request.intParam("sdataid", -1);
        if (index < 0 || index >= list.size()) {
            return StubReply.refuse("没有这条档案");
        }
        boolean wasDefault = list.remove(index).status == 1;
        if (wasDefault && !list.isEmpty()) {
            list.get(0).status = 1;
        }
        return StubReply.ok("1");
    }

    /**
     * The two birth years' animals: six harmonies (sum of indexes 1 mod 12) +40, three harmonies
     * (same index mod 4) +30, clash (6 apart) -30, same animal +20; months within 2 +10; from 50.
     */
    static int matchScore(int year1, int month1, int year2, int month2) {
        int a = ((year1 - 1900) % 12 + 12) % 12;
        int b = ((year2 - 1900) % 12 + 12) % 12;
        int score = 50;
        if (a == b) {
            score += 20;
        } else if ((a + b) % 12 == 1) {
            score += 40;
        } else if (a % 4 == b % 4) {
            score += 30;
        } else if (Math.abs(a - b) == 6) {
            score -= 30;
        }
        if (Math.abs(month1 - month2) <= 2) {
            score += 10;
        }
        return Math.max(0, Math.min(100, score));
    }

    private synchronized StubReply match(StubRequest request) {
        String bir1 = request.present("bir1");
        String fbir1 = request.present("fbir1");
        if (!isDate(bir1) || !isDate(fbir1)) {
            return StubReply.refuse("请选择出生日期");
        }
        String name = request.present("name");
        String fname = request.present("fname");
        String[] d1 = bir1.split("-");
        String[] d2 = fbir1.split("-");
        int y1 = Integer.parseInt(d1[0]);
        int y2 = Integer.parseInt(d2[0]);
        int score = matchScore(y1, Integer.parseInt(d1[1]), y2, Integer.parseInt(d2[1]));
        int id = nextMatchId++;
        String summary = name + "（属" + animal(y1) + "）与" + fname + "（属" + animal(y2) + "）合盘 " + score + " 分";
        matchPages.put(id, "<html><body><h3>八字合盘</h3><p>" + summary + "</p><p>" + band(score) + "</p></body></html>");
        String url = server.getBaseUrl() + "horoscope/matchresult?id=" + id;
        History h = new History();
        h.origin = 4;
        h.result = summary;
        h.resulturl = url;
        List<History> list = matches.get(request.longParam("uid", 0));
        if (list == null) {
            list = new ArrayList<>();
            matches.put(request.longParam("uid", 0), list);
        }
        list.add(h);
        MeRoutes.of(server).addHoroscopeMessage(request.longParam("uid", 0), summary, url);
        return StubReply.ok(url);
    }

    private synchronized StubReply matchResult(StubRequest request) {
        String page = matchPages.get(request.intParam("id", -1));
        return page == null ? StubReply.notFound("没有这个合盘结果") : StubReply.bytes("text/html; charset=UTF-8",
                page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private synchronized StubReply history(StubRequest request) {
        List<History> list = matches.get(request.longParam("uid", 0));
        return StubReply.ok(list == null ? new ArrayList<History>() : list);
    }

    private synchronized StubReply shareInfo(StubRequest request) {
        int channel = request.intParam("or", -1);
        if (channel < 0 || channel >= CHANNELS.length) {
            return StubReply.refuse("不支持的分享渠道");
        }
        String name = request.present("username");
        if (name == null) {
            return StubReply.refuse("请先填写自己的资料");
        }
        if (!isDate(request.present("bir1"))) {
            return StubReply.refuse("请选择出生日期");
        }
        long uid = request.longParam("uid", 0);
        String friend = request.present("fusername");
        String url = server.getBaseUrl() + "horoscope/invite?uid=" + uid + "&or=" + channel;
        History h = new History();
        h.origin = channel;
        h.result = "已通过" + CHANNELS[channel] + "邀请" + (friend == null ? "好友" : friend) + "，等待好友填写资料";
        h.resulturl = url;
        Map<Integer, History> mine = invitations.get(uid);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            invitations.put(uid, mine);
        }
        mine.put(channel, h);
        JsonObject share = new JsonObject();
        share.addProperty("shareMode", channel);
        share.addProperty("title", name + "邀请你合八字");
        share.addProperty("content", (friend == null ? "" : friend + "，") + "来看看我们的八字合不合");
        share.addProperty("url", url);
        share.addProperty("imgurl", request.present("userhead"));
        return StubReply.ok(share);
    }

    private synchronized StubReply friendHistory(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Map<Integer, History> mine = invitations.get(uid);
        List<History> list = mine == null ? new ArrayList<History>() : new ArrayList<>(mine.values());
        List<History> matched = matches.get(uid);
        if (matched != null && !matched.isEmpty()) {
            list.add(matched.get(matched.size() - 1));
        }
        return StubReply.ok(list);
    }
}
