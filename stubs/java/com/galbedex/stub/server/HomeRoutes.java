/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the main screen's home tab, the master rankings, search and the master application, kept in
 * memory. The directory (banners, master types, masters, appraisals, product titles)
 * starts with a few entries and changes with what the app sends; every answer is computed from it.
 * The masters are the accounts of AccountRoutes with appraiseType 1 (a master's id is its user id,
 * so its page opens; an approved master joins them), each with the counts its page shows: fans
 * (LiveRoutes' follows), answers written, accepted and good-rating share (QuesRoutes, "0%" before
 * any rating), total points (the account's), the lowest price of its open services (qc_price),
 * and for the rankings points gained this week, income this week (gold received for answers and
 * as thanks, and its orders paid) and recommendation (twice the fans plus the answers).
 *
 * - common/homemaindata: HomeMainData {first: banners, second: master types, thrid: the masters by
 *   total points, four: appraisals newest first, five: the paid tests of TestRoutes' catalogue}.
 * - master/totalrankings (type 0..3): the masters by income this week, recommendation, answers and
 *   orders; and_clt_ranking.html doAction=getWeekRankings: by points this week.
 * - master/rankingdata (type: a master type's title): the masters of that type by total points.
 * - master/morepraise (page): the appraisals, PAGE_SIZE a page, newest first; master/singledata
 *   (mid): one master, refused when there is none.
 * - search/publicsearch (appuserId, page from 1, size, search, kind 0..5): {"1": users, "2":
 *   masters (by name or type), "3": news and videos, "4": tests, "5": questions}, each the JSON
 *   text of one page of the matches (kind 0: every kind), sent as the raw body (the app reads it
 *   without ReturnJson); users are the accounts, news, tests and questions the items QuesRoutes
 *   holds, newest first, each with its hot reply (smAskReplyHot). An empty search matches everything. Searching needs a known user; a
 *   refusal is a failed HTTP call.
 * - mrkj_check_master.html doAction=saveCheckMaster (uid, masterName, masterTel, QQ, IDCard,
 *   masterAddress, masterDescription): records the application and marks the user's
 *   appraiseType 2 (waiting for review); content "1". A second application, an unknown user, a
 *   missing name or a phone that is not 11 digits is refused.
 * - selftest/mainselectiontest: SelfTestMainJson {commodittitlelist, commoditlist (the first
 *   title's products)}; common/productionlist (tid: a title's index, page): all of that title's
 *   products on any page, as the app's product page puts each answer in place of the last.
 * - course/main (uid): the 发现 tab's 趣味测试 page, SessionHomeJson {course: the course catalogue
 *   (SocialRoutes), the newest chapter as the tip, test: the tests QuesRoutes holds, newest first}.
 * - askquestion/maininfolist (uid, page): the 命理专栏 page, the news and video items QuesRoutes
 *   holds, newest first, PAGE_SIZE a page.
 * A banner's mid is its target's kind as the app's BannerClickListener reads it (3: a paid test's
 * input), questionid the target; a banner with weburi opens that address instead.
 */
package com.galbedex.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

public final class HomeRoutes {

    public static final int PAGE_SIZE = 10;
    /** the app's first page number */
    public static final int FIRST_PAGE = 0;
    /** the app's search pages count from 1 */
    public static final int SEARCH_FIRST_PAGE = 1;
    /** a banner's kind (mid) that opens a paid test's input (questionid: the paid test's id) */
    public static final int BANNER_PAY_TEST = 3;
    private static final String PHONE_PATTERN = "1\\d{10}";

    /** field names as the app's Smmaintip */
    static final class Banner {
        String imgurl;
        Integer mid;
        Integer questionid;
        String title;
        String weburi;
    }

    /** field names as the app's SmMasterType */
    static final class MasterType {
        int id;
        int kind;
        String title;
        String content;
        int count;
        String imgurl;
    }

    /** field names as the app's TotalRank */
    static final class Master {
        long appuserId;
        String firstname;
        String userHeadUrl;
        String frameOfMind;
        String goodOdds;
        String url;
        int answercount;
        int cnts;
        int fsnum;
        int online;
        int qc_price;
        long totalPoints;
        transient long weekPoints;
        transient long weekIncome;
        transient int recommend;
        transient List<String> types;
    }

    /** field names as the app's UserAppraiseJson */
    static final class Appraisal {
        int mid;
        String username;
        String userhead;
        String content;
        String type;
        String createtime;
    }

    /** field names as the app's SmProduceJson; the app gets them in rows (SmProduceList) */
    static final class Product {
        String title;
        String img;
        String url;
        String price;
        String orderstr;
        transient int tid;
    }

    /** products in one row of the product grid */
    static final int PRODUCTS_A_ROW = 3;

    static final class Application {
        long uid;
        String name;
        String phone;
        String qq;
        String idCard;
        String address;
        String description;
    }

    private final SmStubServer server;
    private final List<Banner> banners = new ArrayList<>();
    private final List<MasterType> masterTypes = new ArrayList<>();
    /** the master types each starting master serves, by its id */
    private final Map<Long, List<String>> typesOf = new HashMap<>();
    private final List<Appraisal> appraisals = new ArrayList<>();
    private final List<String> productTitles = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<Long, Application> applications = new LinkedHashMap<>();
    private int nextId = 1;

    HomeRoutes(SmStubServer server) {
        this.server = server;
        server.route("common/homemaindata", null, r -> homeMainData());
        server.route("master/totalrankings", null, this::totalRankings);
        server.route("and_clt_ranking.html", "getWeekRankings", r -> ranked(masters(), m -> m.weekPoints));
        server.route("master/rankingdata", null, this::rankingOfType);
        server.route("master/morepraise", null, this::morePraise);
        server.route("master/singledata", null, this::singleMaster);
        server.route("search/publicsearch", null, this::search);
        server.route("mrkj_check_master.html", "saveCheckMaster", this::applyForMaster);
        server.route("selftest/mainselectiontest", null, r -> selection());
        server.route("common/productionlist", null, this::productionList);
        server.route("course/main", null, this::courseMain);
        server.route("askquestion/maininfolist", null, this::mainInfoList);
        startingDirectory();
    }

    // ---------------------------------------------------------------- the directory

    private void startingDirectory() {
        addBanner("每日运势", "smapp://daily_almanac", null, null);
        // the first paid test of the test catalogue (TestRoutes)
        addBanner("八字精批", null, BANNER_PAY_TEST, 1);
        String[] types = {"八字", "紫微", "塔罗", "星座", "风水", "起名", "六爻", "面相", "姻缘", "事业", "财运", "解梦"};
        for (String t : types) {
            addMasterType(t, t + "测算");
        }
        StubUser first = addMaster("玄真子", "八字", "六爻");
        StubUser second = addMaster("紫微星君", "紫微", "星座");
        StubUser third = addMaster("塔罗小月", "塔罗");
        addMaster("清风道长", "风水", "起名");
        addMaster("明镜居士", "面相", "姻缘");
        addAppraisal((int) first.userId, "小林", "分析得很准，事业上的建议很有用", "八字", 1700000000000L);
        addAppraisal((int) second.userId, "阿月", "回答很耐心，推荐", "紫微", 1700100000000L);
        addAppraisal((int) third.userId, null, "塔罗牌解读清楚", "塔罗", 1700200000000L);
        productTitles.add("精品测算");
        productTitles.add("大师推荐");
        addProduct(0, "八字精批");
        addProduct(0, "紫微斗数详批");
        addProduct(1, "大师一对一");
    }

    /** a banner opening weburi, or the target of the kind (BannerClickListener's mid) */
    public synchronized Banner addBanner(String title, String weburi, Integer kind, Integer target) {
        Banner b = new Banner();
        b.title = title;
        b.weburi = weburi;
        b.mid = kind;
        b.questionid = target;
        // a full address: the app's banners hand it to the image loader as it is
        b.imgurl = server.getBaseUrl() + "upload/banner/" + nextId++ + ".png";
        banners.add(b);
        return b;
    }

    public synchronized MasterType addMasterType(String title, String content) {
        MasterType t = new MasterType();
        t.id = nextId++;
        t.kind = 1;
        t.title = title;
        t.content = content;
        t.imgurl = "upload/type/" + t.id + ".png";
        masterTypes.add(t);
        return t;
    }

    /** a master's account (AccountRoutes.newMaster) serving the master types */
    public synchronized StubUser addMaster(String name, String... types) {
        StubUser account = server.accounts().newMaster(name);
        typesOf.put(account.userId, Arrays.asList(types));
        for (String t : types) {
            for (MasterType type : masterTypes) {
                if (type.title.equals(t)) {
                    type.count++;
                }
            }
        }
        return account;
    }

    public synchronized Appraisal addAppraisal(int masterId, String user, String content, String type, long time) {
        Appraisal a = new Appraisal();
        a.mid = masterId;
        a.username = user;
        a.content = content;
        a.type = type;
        a.createtime = String.valueOf(time);
        appraisals.add(a);
        return a;
    }

    public synchronized Product addProduct(int tid, String title) {
        Product p = new Product();
        int id = nextId++;
        p.tid = tid;
        p.title = title;
        p.img = "upload/product/" + id + ".png";
        p.orderstr = "0人已测";
        products.add(p);
        return p;
    }

    public synchronized Application application(long uid) {
        return applications.get(uid);
    }

    /** the masters as they stand now, in the order their accounts were made */
    private List<Master> masters() {
        List<Master> list = new ArrayList<>();
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        for (StubUser u : server.accounts().all()) {
            if (u.appraiseType != 1) {
                continue;
            }
            Master m = new Master();
            m.appuserId = u.userId;
            m.firstname = u.userName;
            m.userHeadUrl = u.userHeadUrl;
            m.frameOfMind = u.frameOfMind;
            m.online = u.online;
            m.totalPoints = u.totalPoints;
            m.fsnum = server.live().followList(u.userId, true).size();
            com.google.gson.JsonObject counts = new com.google.gson.JsonObject();
            QuesRoutes.of(server).addCounts(counts, u.userId);
            QuesRoutes.of(server).addOpinions(counts, u.userId);
            m.answercount = counts.get("replyCount").getAsInt();
            m.cnts = counts.get("acceptCount").getAsInt();
            m.goodOdds = counts.has("goodOdds") ? counts.get("goodOdds").getAsString() : "0%";
            m.recommend = m.fsnum * 2 + m.answercount;
            for (MeRoutes.Service s : MeRoutes.of(server).openServices(u.userId)) {
                m.qc_price = m.qc_price == 0 ? s.price : Math.min(m.qc_price, s.price);
            }
            m.weekIncome = MeRoutes.of(server).paidOrderGold(u.userId, weekAgo);
            synchronized (server.accounts()) {
                for (StubUser.GoldChange c : u.goldChanges) {
                    boolean earned = StubUser.REWARD_RECEIVED.equals(c.msg) || QuesRoutes.ACCEPTED.equals(c.msg);
                    m.weekPoints += c.time >= weekAgo && c.gold > 0 ? c.gold : 0;
                    m.weekIncome += c.time >= weekAgo && earned ? c.gold : 0;
                }
            }
            synchronized (this) {
                m.types = typesOf.containsKey(u.userId) ? typesOf.get(u.userId) : new ArrayList<String>();
            }
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- answers

    private synchronized StubReply homeMainData() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("first", banners);
        data.put("second", masterTypes);
        data.put("thrid", sorted(masters(), m -> m.totalPoints));
        List<Appraisal> newest = new ArrayList<>(appraisals);
        newest.sort(Comparator.comparingLong((Appraisal a) -> Long.parseLong(a.createtime)).reversed());
        data.put("four", newest);
        data.put("five", TestRoutes.of(server).hotTests());
        return StubReply.ok(data);
    }

    private StubReply totalRankings(StubRequest request) {
        switch (request.intParam("type", -1)) {
            case 0:
                return ranked(masters(), m -> m.weekIncome);
            case 1:
                return ranked(masters(), m -> m.recommend);
            case 2:
                return ranked(masters(), m -> m.answercount);
            case 3:
                return ranked(masters(), m -> m.cnts);
            default:
                return StubReply.refuse("排行类型错误");
        }
    }

    private StubReply rankingOfType(StubRequest request) {
        String type = request.present("type");
        if (type == null) {
            return StubReply.refuse("缺少类型");
        }
        List<Master> ofType = new ArrayList<>();
        for (Master m : masters()) {
            if (m.types.contains(type)) {
                ofType.add(m);
            }
        }
        return ranked(ofType, m -> m.totalPoints);
    }

    private static StubReply ranked(List<Master> list, ToLongFunction<Master> key) {
        return StubReply.ok(sorted(list, key));
    }

    /** highest first; equal keys keep the order the masters were added in */
    static List<Master> sorted(List<Master> list, ToLongFunction<Master> key) {
        List<Master> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingLong(key).reversed());
        return copy;
    }

    private synchronized StubReply morePraise(StubRequest request) {
        List<Appraisal> newest = new ArrayList<>(appraisals);
        newest.sort(Comparator.comparingLong((Appraisal a) -> Long.parseLong(a.createtime)).reversed());
        return StubReply.ok(page(newest, request.intParam("page", FIRST_PAGE), PAGE_SIZE));
    }

    private StubReply singleMaster(StubRequest request) {
        long mid = request.longParam("mid", -1);
        for (Master m : masters()) {
            if (m.appuserId == mid) {
                return StubReply.ok(m);
            }
        }
        return StubReply.refuse("没有这位大师");
    }

    /** one page (numbered from FIRST_PAGE) of list; empty past the end */
    static <T> List<T> page(List<T> list, int page, int size) {
        if (size <= 0) {
            size = PAGE_SIZE;
        }
        int from = Math.max(page - FIRST_PAGE, 0) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private StubReply search(StubRequest request) {
        if (server.accounts().user(request.longParam("appuserId", -1)) == null) {
            return StubReply.badRequest("请先登录");
        }
        String term = request.present("search");
        int kind = request.intParam("kind", 0);
        int page = request.intParam("page", SEARCH_FIRST_PAGE) - SEARCH_FIRST_PAGE + FIRST_PAGE;
        int size = request.intParam("size", PAGE_SIZE);
        if (kind < 0 || kind > 5) {
            return StubReply.badRequest("没有这种搜索");
        }
        String needle = term == null ? "" : term.toLowerCase(Locale.ROOT);
        Map<String, String> result = new LinkedHashMap<>();
        for (int k = 1; k <= 5; k++) {
            if (kind != 0 && kind != k) {
                continue;
            }
            List<?> found = page(matches(k, needle), page, size);
            result.put(String.valueOf(k), found.isEmpty() ? "" : StubReply.GSON.toJson(found));
        }
        return StubReply.text(StubReply.GSON.toJson(result));
    }

    private List<?> matches(int kind, String needle) {
        if (kind == 1) {
            List<StubUser> users = new ArrayList<>();
            for (StubUser u : server.accounts().all()) {
                if (contains(u.userName, needle)) {
                    users.add(u);
                }
            }
            return users;
        }
        if (kind == 2) {
            List<Master> found = new ArrayList<>();
            for (Master m : masters()) {
                boolean typeMatch = false;
                for (String t : m.types) {
                    typeMatch |= contains(t, needle);
                }
                if (contains(m.firstname, needle) || typeMatch) {
                    found.add(m);
                }
            }
            return found;
        }
        return QuesRoutes.of(server).withHotReplies(QuesRoutes.of(server).find(QUESTION_KINDS.get(kind), needle));
    }

    /** the QuesRoutes kinds of search kinds 3 (news and videos), 4 (tests) and 5 (questions) */
    private static final Map<Integer, Set<Integer>> QUESTION_KINDS = new HashMap<>();

    static {
        QUESTION_KINDS.put(3, new HashSet<>(Arrays.asList(2, 3, 4, QuesRoutes.KIND_VIDEO)));
        QUESTION_KINDS.put(4, new HashSet<>(Arrays.asList(QuesRoutes.KIND_TAROT_THREE, QuesRoutes.KIND_EXAM,
                QuesRoutes.KIND_TAROT_PICK)));
        QUESTION_KINDS.put(5, new HashSet<>(Arrays.asList(QuesRoutes.KIND_QUESTION)));
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private synchronized StubReply applyForMaster(StubRequest request) {
        long uid = request.longParam("uid", -1);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        if (applications.containsKey(uid) || user.appraiseType == 1) {
            return StubReply.refuse("已经提交过申请");
        }
        String name = request.present("masterName");
        String phone = request.present("masterTel");
        if (name == null) {
            return StubReply.refuse("请填写姓名");
        }
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            return StubReply.refuse("请填写正确的手机号");
        }
        Application a = new Application();
        a.uid = uid;
        a.name = name;
        a.phone = phone;
        a.qq = request.present("QQ");
        a.idCard = request.present("IDCard");
        a.address = request.present("masterAddress");
        a.description = request.present("masterDescription");
        applications.put(uid, a);
        user.appraiseType = 2;
        return StubReply.ok("1");
    }

    private synchronized StubReply selection() {
        List<Map<String, String>> titles = new ArrayList<>();
        for (String t : productTitles) {
            Map<String, String> title = new LinkedHashMap<>();
            title.put("title", t);
            titles.add(title);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("commodittitlelist", titles);
        data.put("commoditlist", productsOf(0));
        return StubReply.ok(data);
    }

    private synchronized StubReply productionList(StubRequest request) {
        int tid = request.intParam("tid", -1);
        if (tid < 0 || tid >= productTitles.size()) {
            return StubReply.refuse("没有这个专区");
        }
        return StubReply.ok(productsOf(tid));
    }

    private StubReply courseMain(StubRequest request) {
        Map<String, Object> home = SocialRoutes.of(server).courseHome(request.longParam("uid", 0));
        home.put("test", QuesRoutes.of(server).find(QUESTION_KINDS.get(4), ""));
        return StubReply.ok(home);
    }

    private StubReply mainInfoList(StubRequest request) {
        return StubReply.ok(page(QuesRoutes.of(server).find(QUESTION_KINDS.get(3), ""),
                request.intParam("page", FIRST_PAGE), PAGE_SIZE));
    }

    /** the title's products in rows of PRODUCTS_A_ROW, as SmProduceList {list} */
    private List<Map<String, List<Product>>> productsOf(int tid) {
        List<Map<String, List<Product>>> rows = new ArrayList<>();
        for (Product p : products) {
            if (p.tid != tid) {
                continue;
            }
            if (rows.isEmpty() || rows.get(rows.size() - 1).get("list").size() == PRODUCTS_A_ROW) {
                Map<String, List<Product>> row = new LinkedHashMap<>();
                row.put("list", new ArrayList<>());
                rows.add(row);
            }
            rows.get(rows.size() - 1).get("list").add(p);
        }
        return rows;
    }
}
