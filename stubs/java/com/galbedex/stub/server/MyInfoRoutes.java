/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the user's own pages (my info).
 *
 * - and_clt_point.html doAction=getHs (appuserId, type, pageId from 0): the user's gold history,
 *   each change of the balance the server made (StubUser.goldChanges), newest first,
 *   HISTORY_PAGE_SIZE a page; dates "yyyy年MM月dd日", type 1 for pro-gold. type 1 lists only
 *   gains, -1 only spending, 0 all. ReturnJson, content: the list (fields as the app's
 *   PointHistory); code 0 for an unknown user.
 * - and_clt_books.html doAction=friends (fuid): the users fuid follows; doAction=getJoinMe (fuid,
 *   pageId from 0): fuid's fans, FANS_PAGE_SIZE a page; both oldest follow first, from the follows
 *   LiveRoutes keeps. ReturnJson, content: the list (fields as the app's UserFriends; gxWme is the
 *   relation as fuid sees it: 1 fuid follows, 2 follows fuid, 3 both).
 * - and_clt_cashorder.html, the user's cash accounts (withdrawal targets), kept per user:
 *   doAction=getBankType (appuserId): the banks a card may belong to (BANKS); getCashAccount
 *   (appuserId): the accounts, the default first (fields as the app's Account). Both raw text
 *   lists, which the app reads as they are. addCashAccount (appuserId, accounttypeId 1 card /
 *   2 Alipay / 3 WeChat, banktypeId, banknumber, name, isdefaul, phonenumber, remarks),
 *   updateCashAccount (the same and cashaccountId) and deleteCashAccount (appuserId,
 *   cashaccountId): content "1"; a new default account makes the others not default.
 *   insertCashOrder (appuserId, cashaccountId, consumegold, type 0 gold / 1 qince gold): a
 *   withdrawal of MIN_CASH_GOLD to MAX_CASH_GOLD gold to one of the user's accounts, taken from
 *   that balance (gold less progold, or progold) and refused when it is short; it waits for review
 *   (status 1), GOLD_PER_YUAN gold a yuan. ReturnJson, content a text. getCashRecords (appuserId):
 *   the withdrawals, newest first (fields as CashOrderTemp); getCashSumMonth (appuserId): {sum,
 *   sumMonth}, the gold withdrawn in all and this month. Both raw text.
 * - appuser/sendrequest (uid, phone, name): the user invites a contact from the phone book; one
 *   invitation per contact and day (the device's zone); refused unless the phone has 11 digits. To a contact
 *   whose phone has an account it sends gold instead: that account gets CONTACT_GIFT_GOLD, once
 *   per user and contact (a second one is refused). ReturnJson, content: a text.
 * - appuser/contactslist (uid): the contacts the user invited, {list: [{number, status 0, kind: 1
 *   when invited today}]} (as the app's ContactsInfo); a contact whose phone has an account since
 *   comes as status 1 with its name (zmName), kind 1 once the user sent it gold;
 *   refused for an unknown user.
 * - common/goldlist.html (appuserId, kind, prepaidlist: the tier set, "default"): the recharge
 *   tiers, GOLD_TIERS yuan each at GOLD_PER_YUAN gold a yuan; ReturnJson, content: {list:
 *   [PrepaidJsonB]}; refused for an unknown user or tier set. Paying goes through the app's pay
 *   path, which no payment here completes.
 * - mingshu/update.html (uid, un, sex, bd, place, phone, qq, addr): the user's details for the
 *   命书 (fate book) to be sent, kept per user (a later one replaces it). Raw text: "1", or "-1"
 *   for an unknown user or a missing name, birth time, place, phone or address.
 */
package com.galbedex.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MyInfoRoutes {
    static final int FANS_PAGE_SIZE = 20;
    /** the gold a contact who joined gets when the user sends it gold */
    public static final int CONTACT_GIFT_GOLD = 20;
    static final int HISTORY_PAGE_SIZE = 20;
    static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行"};
    static final String[] ACCOUNT_TYPES = {"储蓄卡", "支付宝", "微信"};

    /** A cash account; field names as the app's Account. */
    static final class CashAccount {
        Integer accountType;
        String accountTypeName;
        String bankTypeName;
        String banknumber;
        Integer cashaccountId;
        int isdefault;
        String name;
        String phonenumber;
        String remarks;
    }

    static final int MIN_CASH_GOLD = 100;
    static final int MAX_CASH_GOLD = 5000;
    static final int GOLD_PER_YUAN = 10;
    static final int[] GOLD_TIERS = {6, 30, 68, 128, 328};

    /** A withdrawal; field names as the app's CashOrderTemp. */
    static final class CashOrder {
        Long createtime;
        int cashmoney;
        int consumegold;
        String ordernumber;
        int sparegold;
        int status = 1;
        transient long uid;
    }

    private final Map<Long, List<CashAccount>> cashAccounts = new LinkedHashMap<>();
    private final List<CashOrder> cashOrders = new ArrayList<>();
    private int nextCashAccountId = 1;
    /** per user, each invited phone and the day (MeRoutes.day) it was last invited */
    private final Map<Long, Map<String, Long>> invitations = new LinkedHashMap<>();
    /** per user, the phones of the joined contacts it sent gold to */
    private final Map<Long, Set<String>> gifts = new LinkedHashMap<>();

    /** per user, the last 命书 request's fields as sent */
    private final Map<Long, Map<String, String>> mingshu = new LinkedHashMap<>();

    private final SmStubServer server;

    MyInfoRoutes(SmStubServer server) {
        this.server = server;
        server.route("and_clt_point.html", "getHs", this::pointHistory);
        server.route("and_clt_books.html", "friends", request -> follows(request, false));
        server.route("and_clt_books.html", "getJoinMe", request -> follows(request, true));
        server.route("and_clt_cashorder.html", "getBankType", this::banks);
        server.route("and_clt_cashorder.html", "getCashAccount", this::cashAccounts);
        server.route("and_clt_cashorder.html", "addCashAccount", this::saveCashAccount);
        server.route("and_clt_cashorder.html", "updateCashAccount", this::saveCashAccount);
        server.route("and_clt_cashorder.html", "deleteCashAccount", this::deleteCashAccount);
        server.route("and_clt_cashorder.html", "insertCashOrder", this::withdraw);
        server.route("and_clt_cashorder.html", "getCashRecords", this::cashRecords);
        server.route("and_clt_cashorder.html", "getCashSumMonth", this::cashSums);
        server.route("appuser/sendrequest", null, this::invite);
        server.route("mingshu/update.html", null, this::mingshu);
        server.route("common/goldlist.html", null, this::goldTiers);
        server.route("appuser/contactslist", null, this::contacts);
    }

    private synchronized StubReply contacts(StubRequest request) {
        long uid = request.longParam("uid", -1);
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("请您先登录");
        }
        long today = MeRoutes.day(System.currentTimeMillis());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : invitations.getOrDefault(uid, new LinkedHashMap<>()).entrySet()) {
            JsonObject o = new JsonObject();
            StubUser joined = server.accounts().byTelephone(e.getKey());
            o.addProperty("number", e.getKey());
            o.addProperty("status", joined == null ? 0 : 1);
            boolean done = joined == null ? e.getValue() == today : gifts.getOrDefault(uid, new HashSet<>()).contains(e.getKey());
            o.addProperty("kind", done ? 1 : 0);
            o.addProperty("zmName", joined == null ? null : joined.userName);
            list.add(o);
        }
        JsonObject content = new JsonObject();
        content.add("list", StubReply.GSON.toJsonTree(list));
        return StubReply.ok(content);
    }

    private StubReply goldTiers(StubRequest request) {
        if (server.accounts().user(request.longParam("appuserId", -1)) == null) {
            return StubReply.refuse("请您先登录");
        }
        if (!"default".equals(request.present("prepaidlist"))) {
            return StubReply.refuse("充值列表不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < GOLD_TIERS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("jinbi", GOLD_TIERS[i] * GOLD_PER_YUAN);
            o.addProperty("jine", GOLD_TIERS[i]);
            o.addProperty("content", "金币充值");
            o.addProperty("payway", "1,2,5");
            list.add(o);
        }
        JsonObject content = new JsonObject();
        content.add("list", StubReply.GSON.toJsonTree(list));
        return StubReply.ok(content);
    }

    private synchronized StubReply mingshu(StubRequest request) {
        long uid = request.longParam("uid", -1);
        Map<String, String> form = new LinkedHashMap<>();
        for (String name : new String[]{"un", "sex", "bd", "place", "phone", "qq", "addr"}) {
            String value = request.present(name);
            if (value == null && !"qq".equals(name)) {
                return StubReply.text("-1");
            }
            form.put(name, value);
        }
        if (server.accounts().user(uid) == null) {
            return StubReply.text("-1");
        }
        mingshu.put(uid, form);
        return StubReply.text("1");
    }

    private synchronized StubReply invite(StubRequest request) {
        long uid = request.longParam("uid", -1);
        String phone = request.present("phone");
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("请您先登录");
        }
        if (phone == null || !phone.matches("\\d{11}")) {
            return StubReply.refuse("该通讯录好友不是手机号码");
        }
        String name = request.present("name");
        StubUser joined = server.accounts().byTelephone(phone);
        if (joined != null) {
            if (!gifts.computeIfAbsent(uid, k -> new HashSet<>()).add(phone)) {
                return StubReply.refuse("已向该好友送过金币");
            }
            joined.userPoints += CONTACT_GIFT_GOLD;
            joined.totalPoints += CONTACT_GIFT_GOLD;
            joined.goldChanged("好友赠送", CONTACT_GIFT_GOLD, 0);
            return StubReply.ok("已向" + (name == null ? phone : name) + "赠送" + CONTACT_GIFT_GOLD + "金币");
        }
        Map<String, Long> mine = invitations.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        long today = MeRoutes.day(System.currentTimeMillis());
        if (Long.valueOf(today).equals(mine.get(phone))) {
            return StubReply.refuse("今天已邀请过该好友");
        }
        mine.put(phone, today);
        return StubReply.ok("已向" + (name == null ? phone : name) + "发出邀请");
    }

    private StubReply banks(StubRequest request) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < BANKS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("banktypeId", i + 1);
            o.addProperty("bankname", BANKS[i]);
            list.add(o);
        }
        return StubReply.text(StubReply.GSON.toJson(list));
    }

    private synchronized StubReply cashAccounts(StubRequest request) {
        List<CashAccount> list = new ArrayList<>(accountsOf(request.longParam("appuserId", -1)));
        list.sort((a, b) -> b.isdefault - a.isdefault);
        return StubReply.text(StubReply.GSON.toJson(list));
    }

    private synchronized StubReply saveCashAccount(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("请您先登录");
        }
        int type = request.intParam("accounttypeId", 0);
        int bank = request.intParam("banktypeId", 0);
        String number = request.present("banknumber");
        String name = request.present("name");
        if (type < 1 || type > 3 || number == null || name == null || (type == 1 && (bank < 1 || bank > BANKS.length))) {
            return StubReply.refuse("帐户信息不完整");
        }
        CashAccount account;
        if ("updateCashAccount".equals(request.param("doAction"))) {
            account = find(uid, request.intParam("cashaccountId", 0));
            if (account == null) {
                return StubReply.refuse("帐户不存在");
            }
        } else {
            account = new CashAccount();
            account.cashaccountId = nextCashAccountId++;
            accountsOf(uid).add(account);
        }
        account.accountType = type;
        account.accountTypeName = ACCOUNT_TYPES[type - 1];
        account.bankTypeName = type == 1 ? BANKS[bank - 1] : null;
        account.banknumber = number;
        account.name = name;
        account.phonenumber = request.present("phonenumber");
        account.remarks = request.present("remarks");
        account.isdefault = request.intParam("isdefaul", 0) == 1 ? 1 : 0;
        for (CashAccount other : accountsOf(uid)) {
            if (account.isdefault == 1 && other != account) {
                other.isdefault = 0;
            }
        }
        return StubReply.ok("1");
    }

    private synchronized StubReply deleteCashAccount(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        CashAccount account = find(uid, request.intParam("cashaccountId", 0));
        if (account == null) {
            return StubReply.refuse("帐户不存在");
        }
        accountsOf(uid).remove(account);
        return StubReply.ok("1");
    }

    private synchronized StubReply withdraw(StubRequest request) {
        long uid = request.longParam("appuserId", -1);
        StubUser user = server.accounts().user(uid);
        int gold = request.intParam("consumegold", 0);
        boolean qince = request.intParam("type", 0) == 1;
        if (user == null || find(uid, request.intParam("cashaccountId", 0)) == null) {
            return StubReply.refuse("请选择提现帐号");
        }
        if (gold < MIN_CASH_GOLD || gold > MAX_CASH_GOLD) {
            return StubReply.refuse("提现金币须在" + MIN_CASH_GOLD + "到" + MAX_CASH_GOLD + "之间");
        }
        synchronized (server.accounts()) {
            if ((qince ? user.progold : user.userPoints - user.progold) < gold) {
                return StubReply.refuse("您的金币余额不足");
            }
            user.userPoints -= gold;
            user.hadUsePoints += gold;
            if (qince) {
                user.progold -= gold;
            }
            user.goldChanged("提现", -gold, qince ? 1 : 0);
            CashOrder order = new CashOrder();
            order.uid = uid;
            order.createtime = System.currentTimeMillis();
            order.consumegold = gold;
            order.cashmoney = gold / GOLD_PER_YUAN;
            order.ordernumber = "TX" + order.createtime + cashOrders.size();
            order.sparegold = (int) user.userPoints;
            cashOrders.add(0, order);
        }
        return StubReply.ok("提现申请已提交");
    }

    private synchronized StubReply cashRecords(StubRequest request) {
        return StubReply.text(StubReply.GSON.toJson(ordersOf(request.longParam("appuserId", -1))));
    }

    private synchronized StubReply cashSums(StubRequest request) {
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        JsonObject sums = new JsonObject();
        int sum = 0;
        int sumMonth = 0;
        for (CashOrder o : ordersOf(request.longParam("appuserId", -1))) {
            sum += o.consumegold;
            sumMonth += o.createtime >= month.getTimeInMillis() ? o.consumegold : 0;
        }
        sums.addProperty("sum", sum);
        sums.addProperty("sumMonth", sumMonth);
        return StubReply.text(sums.toString());
    }

    private List<CashOrder> ordersOf(long uid) {
        List<CashOrder> list = new ArrayList<>();
        for (CashOrder o : cashOrders) {
            if (o.uid == uid) {
                list.add(o);
            }
        }
        return list;
    }

    /** the user's cash account with that id, or null */
    synchronized CashAccount find(long uid, int id) {
        for (CashAccount a : accountsOf(uid)) {
            if (a.cashaccountId == id) {
                return a;
            }
        }
        return null;
    }

    private List<CashAccount> accountsOf(long uid) {
        return cashAccounts.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private StubReply follows(StubRequest request, boolean fans) {
        long uid = request.longParam("fuid", -1);
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("用户不存在");
        }
        List<Long> ids = server.live().followList(uid, fans);
        int from = fans ? request.intParam("pageId", 0) * FANS_PAGE_SIZE : 0;
        List<JsonObject> list = new ArrayList<>();
        for (int i = Math.max(from, 0); i < ids.size() && (!fans || i < from + FANS_PAGE_SIZE); i++) {
            StubUser u = server.accounts().user(ids.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.userId);
            o.addProperty("userName", u.userName);
            o.addProperty("userHeadUrl", u.userHeadUrl);
            o.addProperty("appraiseType", u.appraiseType);
            o.addProperty("userLevel", u.userLevel);
            o.addProperty("gxWme", server.live().relation(uid, u.userId));
            list.add(o);
        }
        return StubReply.ok(list);
    }

    private StubReply pointHistory(StubRequest request) {
        StubUser user = server.accounts().user(request.longParam("appuserId", -1));
        if (user == null) {
            return StubReply.refuse("请您先登录");
        }
        int type = request.intParam("type", 0);
        List<JsonObject> list = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        for (int i = user.goldChanges.size() - 1; i >= 0; i--) {
            StubUser.GoldChange c = user.goldChanges.get(i);
            if (type == 0 || (type == 1) == (c.gold > 0)) {
                JsonObject o = new JsonObject();
                o.addProperty("dates", day.format(new Date(c.time)));
                o.addProperty("gold", c.gold);
                o.addProperty("msg", c.msg);
                o.addProperty("type", c.type);
                list.add(o);
            }
        }
        int from = Math.max(0, request.intParam("pageId", 0)) * HISTORY_PAGE_SIZE;
        return StubReply.ok(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + HISTORY_PAGE_SIZE, list.size()))));
    }
}
