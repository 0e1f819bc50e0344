/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the "me" module's messages, earnings and withdrawals, and the daily sign-in, tasks and red
 * packets, kept in memory. Money is kept in fen and sent as yuan text ("1.30").
 *
 * Rules the answers follow:
 * - Sign-in (appusersignin/signin, appuserId): once a day. Signing the day after the last sign-in
 *   continues the streak, up to SIGN_CYCLE days; any other day (or the day after a full cycle)
 *   starts again at 1. Day n of the streak credits signGold(n) gold to the account.
 * - Red packet (appusersignin/openredpack, uid): once a day, only after signing in that day; it
 *   holds redPacketFen(n) for streak day n, which goes to the user's earnings.
 * - Tasks (in appusersignin/signinfo): sign in, open the red packet, complete the profile. A done
 *   task has status 1 until its reward is taken (appusersignin/receivegold, uid, tid), then 2;
 *   the daily tasks start again each day. Rewards are gold (kind 1) or points (kind 0).
 * - Earnings (earn/...): the sum of the user's income records; the balance is that sum less every
 *   withdrawal asked for. A withdrawal (earn/withdrawals) is checked against the balance and only
 *   recorded with state "审核中": nothing is ever paid out.
 * - Messages (message/mymessages, message/myquesmessage, appuser/updatemsg, updatesysmsg,
 *   updatemymsg, dmsg): the server writes a system message for each reward and withdrawal;
 *   QuesRoutes adds the replies a user gets with addQuesMessage. Marking read and deleting act on
 *   the stored ones; appuser/updatemsg marks a system or a question message.
 *
 * - message/mymessages (uid, page from 0): [SmMessageCollection] grouped by title, newest first.
 * - message/myquesmessage (uid, page from 0): [SmMessageReplyJson].
 * - The platform message screen's three feeds part the stored messages by kind: horoscope
 *   matches (kind 17, from TestRoutes) are the horoscope feed, money and order notices (kinds 9
 *   and 11) the user's own, the rest the system feed. Each newest first, [SmMessage]:
 *   message/systemmessage and message/mymessage (userid, pageid from 0),
 *   message/myhoroscopemessage (uid, page from 0).
 * - appuser/updatemsg (userid, mid), appuser/dmsg (userid, mid): "1".
 * - appuser/updatesysmsg (userid[, kind]: without it the system feed), appuser/updatemymsg
 *   (userid: the user's own feed): marks them read; that feed's first page.
 * - earn/incomedetail (uid, page), earn/incomeranking (page): [EarnHistoryJson].
 * - earn/surplus (uid): the balance text. earn/incomecount (uid): EarnIncomeJson.
 * - earn/proxy (uid): EarnHistoryJson with the user's share address (dis_url) and the address of
 *   its QR code picture (orc_url: share/qrcode?uid=, a PNG).
 * - share/invite (uid): the invitation page the share address opens; its form posts a friend's
 *   phone back (POST share/invite: uid, phone), which the server keeps as that user's invitation
 *   unless the phone already has an account or was invited before. When that phone registers
 *   (appuser/registermobile.html), the inviter's invitation count (inviteNum) goes up and
 *   INVITE_FEN is credited to the inviter as 推广收入.
 * - earn/withdrawals (uid, amount in yuan, actualName, alipayAccount | bank and bankCard).
 * - appusersignin/signinfo (appuserId): SignInJson. appusersignin/checksignin (uid): "1" / "0".
 * - redpacket/recordlist (uid, page): RedPacketJson. redpacket/lamapdata, redpacket/cashlist:
 *   [SmCashJson], the latest withdrawals of all users.
 * Asking a master privately (亲测):
 * - master/addservicelist: the service kinds this server offers (CATALOGUE) as [SmMasterType].
 * - master/myservice (uid), appuser/mastertype (uid: the master): the master's services (all / the
 *   published ones, kind 1). master/addtype (uid, stid: catalogue ids joined by "#", kind: 1
 *   published, 2 not yet) adds the ones not there yet; master/edittype (uid, stid[, price,
 *   content]) edits one; master/changetype (uid, stid: ids joined by "#", kind) switches them
 *   (kind 0 removes them).
 * - masterques/mqtype: [MasterQuestionType] of the catalogue. masterques/ordertypelist: the order
 *   list's tabs as [MasterQuestionType], each typeId the status it lists (-1 all).
 * - masterques/insert (content: the MasterQuestion JSON): a new unpaid order (status 0) for one of
 *   the master's services at its price; content: the order id.
 * - masterques/update (uid, oid, status, price): status 1: the asker pays an unpaid order at its price
 *   from the gold the asker can spend (gold minus progold), recorded in the gold history; refused
 *   when that is not enough (the app then goes to its recharge path, which no payment here
 *   completes); content "title#tip" (the pay-finished dialog's). The master may mark a paid
 *   order answered (2).
 * - masterques/datatype (type: 1 the master's orders, else the asker's; status, -1 for all; page from 0,
 *   uid), masterques/detail (uid, mid): MasterQuestion / MasterQuestionJson.
 * - masterques/delete (uid, mid): the asker removes an unpaid order.
 * - masterques/addmasterappr (jllv, zqlv, hylv, content[, photos], uid, orderid): the asker rates a paid
 *   order once (isassess 1 open to rating, 0 rated); rating closes it (status 2).
 * - masterques/ischat (uid, muid): code 1 when the user has a paid order with that master.
 * - masterques/chatinfo (uid, muid, mid: the order's id or number): the order's chat data (QinceConversationJson): its
 *   price and the upgrade price, the service's price now; refused once the order was upgraded.
 * - masterques/upservice (uid, muid, ordernum: the mid): upgrades the asker's order to a new order at
 *   the upgrade price, paid (1) from the gold the asker can spend (recorded in the gold history),
 *   refused when that is not enough, and ends the old one; content: the new order id.
 * - appuser/editconfigstatus (uid[, line: 0 online, 1 busy, 2 offline][, trial: 0 / 1]): a master's
 *   settings, kept on the account (UserSystem's online and trial).
 */
package com.galbedex.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

public final class MeRoutes {

    /** days of one sign-in cycle (the app's seven-day strip) */
    public static final int SIGN_CYCLE = 7;
    public static final int PAGE_SIZE = 20;
    static final int FEED_SYSTEM = 0;
    static final int FEED_MINE = 1;
    static final int FEED_HOROSCOPE = 2;

    /** task ids */
    public static final int TASK_SIGN = 1;
    public static final int TASK_RED_PACKET = 2;
    public static final int TASK_PROFILE = 3;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Map<SmStubServer, MeRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<SmStubServer, MeRoutes>());

    /** gold for day n (1..SIGN_CYCLE) of the streak; the last day of the cycle gives the big reward */
    public static int signGold(int day) {
        return day >= SIGN_CYCLE ? 20 : 2 * day;
    }

    /** the red packet of streak day n, in fen */
    public static long redPacketFen(int day) {
        return 10L * Math.max(1, Math.min(day, SIGN_CYCLE));
    }

    /** one message as the app's SmMessage */
    static final class Message {
        Integer id;
        Integer mid;
        Integer kind;
        long uid;
        int status;
        String title;
        String content;
        String createtime;
        String weburl;
        transient String group;
    }

    static final class Income {
        long fen;
        String title;
        long time;
    }

    static final class Withdrawal {
        long uid;
        long fen;
        String realName;
        String account;
        long time;
        String state = "审核中";
    }

    static final class UserState {
        long lastSignDay = Long.MIN_VALUE;
        int streak;
        long redPacketDay = Long.MIN_VALUE;
        final Map<Integer, Long> claimedDay = new LinkedHashMap<>();
        final List<Income> incomes = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Object> quesMessages = new ArrayList<>();
        int invited;
    }

    private final SmStubServer server;
    private final Map<Long, UserState> states = new LinkedHashMap<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    /** the phones invited through share/invite and not registered yet, with their inviter */
    private final Map<String, Long> invitations = new LinkedHashMap<>();
    private int nextMessageId = 1;
    /** the clock, replaceable by tests that need another day */
    private volatile Clock clock = new Clock() {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    };

    public interface Clock {
        long now();
    }

    MeRoutes(SmStubServer server) {
        this.server = server;
        BY_SERVER.put(server, this);
        server.route("message/mymessages", null, this::myMessages);
        server.route("message/myquesmessage", null, this::myQuesMessages);
        server.route("message/systemmessage", null, request -> feed(request.longParam("userid", 0), FEED_SYSTEM, request.intParam("pageid", 0) + 1));
        server.route("message/mymessage", null, request -> feed(request.longParam("userid", 0), FEED_MINE, request.intParam("pageid", 0) + 1));
        server.route("message/myhoroscopemessage", null, request -> feed(request.longParam("uid", 0), FEED_HOROSCOPE, request.intParam("page", 0) + 1));
        server.route("appuser/updatemsg", null, this::markRead);
        server.route("appuser/dmsg", null, this::deleteMessage);
        server.route("appuser/updatesysmsg", null, this::markAllRead);
        server.route("appuser/updatemymsg", null, this::markMineRead);
        server.route("earn/incomedetail", null, this::incomeDetail);
        server.route("earn/incomeranking", null, this::incomeRanking);
        server.route("earn/surplus", null, this::surplus);
        server.route("earn/incomecount", null, this::incomeCount);
        server.route("earn/proxy", null, this::proxy);
        server.route("earn/withdrawals", null, this::withdraw);
        server.route("share/invite", null, this::invite);
        server.route("share/qrcode", null, this::qrCode);
        server.route("appusersignin/signin", null, this::signIn);
        server.route("appusersignin/signinfo", null, this::signInfo);
        server.route("appusersignin/checksignin", null, this::checkSignIn);
        server.route("appusersignin/receivegold", null, this::receiveGold);
        server.route("appusersignin/openredpack", null, this::openRedPacket);
        server.route("redpacket/recordlist", null, this::redPacketRecords);
        server.route("redpacket/lamapdata", null, this::latestWithdrawals);
        server.route("redpacket/cashlist", null, this::latestWithdrawals);
        server.route("master/addservicelist", null, this::serviceCatalogue);
        server.route("master/myservice", null, this::myServices);
        server.route("appuser/mastertype", null, this::mastersOpenServices);
        server.route("master/addtype", null, this::addServices);
        server.route("master/edittype", null, this::editService);
        server.route("master/changetype", null, this::changeServices);
        server.route("masterques/mqtype", null, this::questionTypes);
        server.route("masterques/ordertypelist", null, this::orderTabs);
        server.route("masterques/insert", null, this::submitOrder);
        server.route("masterques/update", null, this::updateOrder);
        server.route("masterques/datatype", null, this::orderList);
        server.route("masterques/detail", null, this::orderDetail);
        server.route("masterques/delete", null, this::deleteOrder);
        server.route("masterques/addmasterappr", null, this::appraise);
        server.route("masterques/ischat", null, this::canChat);
        server.route("masterques/chatinfo", null, this::chatInfo);
        server.route("masterques/upservice", null, this::upgradeOrder);
        server.route("appuser/editconfigstatus", null, this::masterConfig);
    }

    /** the routes of that server (for tests and the other modules' routes) */
    public static MeRoutes of(SmStubServer server) {
        return BY_SERVER.get(server);
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** credits income to a user (e.g. a commission another route computed) and tells them so */
    public synchronized void credit(long uid, long fen, String title) {
        Income income = new Income();
        income.fen = fen;
        income.title = title;
        income.time = clock.now();
        state(uid).incomes.add(income);
        addMessage(uid, "收入通知", title + "：+" + yuan(fen) + "元", 9, -1);
    }

    /** the promotion income of one invited friend who registered */
    public static final long INVITE_FEN = 200;

    /** A phone got an account (uid): credits its inviter, if share/invite kept an invitation for it. */
    public synchronized void registered(String phone, long uid) {
        Long inviter = invitations.remove(phone);
        if (inviter == null || inviter == uid) {
            return;
        }
        state(inviter).invited++;
        credit(inviter, INVITE_FEN, "推广收入");
    }

    /** makes the account a master, as the approval of a master application does */
    public synchronized void approveMaster(long uid) {
        StubUser user = server.accounts().user(uid);
        if (user != null) {
            user.appraiseType = 1;
        }
    }

    /** adds a reply to the user's question messages, as the app's SmMessageReplyJson map */
    public synchronized void addQuesMessage(long uid, Map<String, Object> reply) {
        reply.put("mid", nextMessageId++);
        state(uid).quesMessages.add(0, reply);
    }

    /** the user's unread notices: {all, the user's own feed, the replies to the user's questions} */
    public synchronized int[] unreadCounts(long uid) {
        int[] counts = new int[3];
        for (Message m : state(uid).messages) {
            if (m.status != 1) {
                counts[0]++;
                if (feedOf(m) == FEED_MINE) {
                    counts[1]++;
                }
            }
        }
        for (Object reply : state(uid).quesMessages) {
            if (!Integer.valueOf(1).equals(((Map<?, ?>) reply).get("status"))) {
                counts[0]++;
                counts[2]++;
            }
        }
        return counts;
    }

    /** a user's balance in fen: income less withdrawals asked for */
    public synchronized long balanceFen(long uid) {
        long sum = 0;
        for (Income income : state(uid).incomes) {
            sum += income.fen;
        }
        for (Withdrawal w : withdrawals) {
            if (w.uid == uid) {
                sum -= w.fen;
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- messages

    private synchronized StubReply myMessages(StubRequest request) {
        long uid = request.longParam("uid", 0);
        List<Message> page = page(newestFirst(state(uid).messages), request.intParam("page", 0) + 1);
        // grouped by title in the order the groups first appear
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Message m : page) {
            Map<String, Object> group = groups.get(m.group);
            if (group == null) {
                group = new LinkedHashMap<>();
                group.put("title", m.group);
                group.put("list", new ArrayList<Message>());
                groups.put(m.group, group);
            }
            @SuppressWarnings("unchecked")
            List<Message> list = (List<Message>) group.get("list");
            list.add(m);
        }
        return StubReply.ok(new ArrayList<>(groups.values()));
    }

    /** the platform message feed a message belongs to */
    private static int feedOf(Message m) {
        return m.kind == 17 ? FEED_HOROSCOPE : m.kind == 9 || m.kind == 11 ? FEED_MINE : FEED_SYSTEM;
    }

    private List<Message> feedMessages(long uid, int feed) {
        List<Message> list = new ArrayList<>();
        for (Message m : newestFirst(state(uid).messages)) {
            if (feedOf(m) == feed) {
                list.add(m);
            }
        }
        return list;
    }

    private synchronized StubReply feed(long uid, int feed, int page) {
        return StubReply.ok(page(feedMessages(uid, feed), page));
    }

    /** adds a horoscope match to the user's horoscope feed; the row opens the result page */
    public synchronized void addHoroscopeMessage(long uid, String summary, String url) {
        addMessage(uid, "八字合盘", summary, 17, -1).weburl = url;
    }

    private synchronized StubReply myQuesMessages(StubRequest request) {
        long uid = request.longParam("uid", 0);
        return StubReply.ok(page(state(uid).quesMessages, request.intParam("page", 0) + 1));
    }

    private synchronized StubReply markRead(StubRequest request) {
        Message m = message(request.longParam("userid", 0), request.intParam("mid", 0));
        if (m == null) {
            // one of the question messages
            for (Object reply : state(request.longParam("userid", 0)).quesMessages) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) reply;
                if (map.get("mid").equals(request.intParam("mid", 0))) {
                    map.put("status", 1);
                    return StubReply.ok("1");
                }
            }
            return StubReply.refuse("消息不存在");
        }
        m.status = 1;
        return StubReply.ok("1");
    }

    private synchronized StubReply deleteMessage(StubRequest request) {
        Message m = message(request.longParam("userid", 0), request.intParam("mid", 0));
        if (m == null) {
            return StubReply.refuse("消息不存在");
        }
        state(m.uid).messages.remove(m);
        return StubReply.ok("1");
    }

    /**
     * kind 0: every message; none: the system feed's; otherwise the messages of that kind. Kind 1 (the question
     * messages page) also marks the replies to the user's questions read.
     */
    private synchronized StubReply markAllRead(StubRequest request) {
        int kind = request.intParam("kind", -1);
        UserState state = state(request.longParam("userid", 0));
        if (kind == 0 || kind == 1) {
            for (Object reply : state.quesMessages) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) reply;
                map.put("status", 1);
            }
        }
        for (Message m : state.messages) {
            if (kind == 0 || (kind == -1 ? feedOf(m) == FEED_SYSTEM : m.kind != null && m.kind == kind)) {
                m.status = 1;
            }
        }
        // the refreshed first page, which the platform message screen puts in place of its rows
        return StubReply.ok(page(feedMessages(request.longParam("userid", 0), FEED_SYSTEM), 1));
    }

    private synchronized StubReply markMineRead(StubRequest request) {
        List<Message> mine = feedMessages(request.longParam("userid", 0), FEED_MINE);
        for (Message m : mine) {
            m.status = 1;
        }
        return StubReply.ok(page(mine, 1));
    }

    // ---------------------------------------------------------------- earnings

    private synchronized StubReply incomeDetail(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        long running = 0;
        for (Income income : state(uid).incomes) {
            running += income.fen;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("username", user.userName);
            row.put("userHead", user.userHeadUrl);
            row.put("income", "+" + yuan(income.fen) + " " + income.title);
            row.put("incomeTotal", yuan(running));
            row.put("time", time(income.time));
            rows.add(row);
        }
        Collections.reverse(rows);
        return StubReply.ok(page(rows, request.intParam("page", 1)));
    }

    private synchronized StubReply incomeRanking(StubRequest request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, UserState> e : states.entrySet()) {
            long total = 0;
            long last = 0;
            for (Income income : e.getValue().incomes) {
                total += income.fen;
                last = Math.max(last, income.time);
            }
            StubUser user = server.accounts().user(e.getKey());
            if (total <= 0 || user == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("username", user.userName);
            row.put("userHead", user.userHeadUrl);
            row.put("income", yuan(total));
            row.put("incomeTotal", yuan(total));
            row.put("time", time(last));
            row.put("fen", total);
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("fen"), (Long) a.get("fen"));
            }
        });
        for (Map<String, Object> row : rows) {
            row.remove("fen");
        }
        return StubReply.ok(page(rows, request.intParam("page", 1)));
    }

    private synchronized StubReply surplus(StubRequest request) {
        return StubReply.ok(yuan(balanceFen(request.longParam("uid", 0))));
    }

    private synchronized StubReply incomeCount(StubRequest request) {
        long uid = request.longParam("uid", 0);
        long today = day(clock.now());
        long total = 0;
        long todayFen = 0;
        for (Income income : state(uid).incomes) {
            total += income.fen;
            if (day(income.time) == today) {
                todayFen += income.fen;
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("todayIncome", yuan(todayFen));
        json.put("totalIncome", yuan(total));
        json.put("surplus", yuan(balanceFen(uid)));
        json.put("inviteNum", state(uid).invited);
        return StubReply.ok(json);
    }

    private synchronized StubReply proxy(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("username", user.userName);
        json.put("userHead", user.userHeadUrl);
        json.put("dis_url", server.getBaseUrl() + "share/invite?uid=" + uid);
        json.put("orc_url", server.getBaseUrl() + "share/qrcode?uid=" + uid);
        return StubReply.ok(json);
    }

    private synchronized StubReply qrCode(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (server.accounts().user(uid) == null) {
            return StubReply.notFound("用户不存在");
        }
        return StubReply.bytes("image/png", StubPictures.qrCode(server.getBaseUrl() + "share/invite?uid=" + uid, 300));
    }

    private synchronized StubReply invite(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser inviter = server.accounts().user(uid);
        if (inviter == null) {
            return page("邀请", "<p>邀请链接无效</p>");
        }
        String phone = request.present("phone");
        if (!"POST".equals(request.method()) || phone == null) {
            return page("邀请", "<p>" + html(inviter.userName) + "邀请你一起来测算</p>"
                    + "<form method=\"post\" action=\"invite\"><input type=\"hidden\" name=\"uid\" value=\"" + uid + "\">"
                    + "<input name=\"phone\" placeholder=\"手机号码\"><button type=\"submit\">接受邀请</button></form>");
        }
        if (!phone.matches("1\\d{10}")) {
            return page("邀请", "<p>请输入正确的手机号码</p>");
        }
        for (StubUser user : server.accounts().all()) {
            if (phone.equals(user.telephone)) {
                return page("邀请", "<p>该手机号已注册</p>");
            }
        }
        if (invitations.containsKey(phone)) {
            return page("邀请", "<p>该手机号已接受过邀请</p>");
        }
        invitations.put(phone, uid);
        return page("邀请", "<p>已接受" + html(inviter.userName) + "的邀请，请下载应用并用手机号" + phone + "注册</p>");
    }

    private static StubReply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return StubReply.bytes("text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private synchronized StubReply withdraw(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("用户不存在");
        }
        int amount = request.intParam("amount", 0);
        if (amount <= 0) {
            return StubReply.refuse("提现金额必须大于0");
        }
        String realName = request.present("actualName");
        if (realName == null) {
            return StubReply.refuse("请填写真实姓名");
        }
        String alipay = request.present("alipayAccount");
        String bank = request.present("bank");
        String card = request.present("bankCard");
        if (alipay == null && (bank == null || card == null)) {
            return StubReply.refuse("请填写支付宝账号或银行卡信息");
        }
        long fen = amount * 100L;
        if (fen > balanceFen(uid)) {
            return StubReply.refuse("余额不足，当前可提现" + yuan(balanceFen(uid)) + "元");
        }
        Withdrawal w = new Withdrawal();
        w.uid = uid;
        w.fen = fen;
        w.realName = realName;
        w.account = alipay != null ? "支付宝 " + alipay : bank + " " + card;
        w.time = clock.now();
        withdrawals.add(w);
        addMessage(uid, "提现通知", "提现申请已提交：" + yuan(fen) + "元（" + w.account + "），审核中", 9, -1);
        return StubReply.ok("提现申请已提交，" + yuan(fen) + "元审核中");
    }

    private synchronized StubReply latestWithdrawals(StubRequest request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = withdrawals.get(i);
            StubUser user = server.accounts().user(w.uid);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("username", user == null ? "" : user.userName);
            row.put("userhead", user == null ? null : user.userHeadUrl);
            row.put("price", yuan(w.fen) + "元");
            rows.add(row);
        }
        return StubReply.ok(page(rows, request.intParam("page", 1)));
    }

    // ---------------------------------------------------------------- sign-in, tasks, red packets

    private synchronized StubReply signIn(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        UserState s = state(uid);
        long today = day(clock.now());
        if (s.lastSignDay == today) {
            return StubReply.refuse("今天已经签到过了");
        }
        s.streak = s.lastSignDay == today - 1 && s.streak < SIGN_CYCLE ? s.streak + 1 : 1;
        s.lastSignDay = today;
        int gold = signGold(s.streak);
        user.userPoints += gold;
        user.totalPoints += gold;
        user.goldChanged("签到", gold, 0);
        String text = "签到成功，连续签到第" + s.streak + "天，获得" + gold + "金币";
        addMessage(uid, "签到通知", text, 3, 0);
        return StubReply.ok(text);
    }

    private synchronized StubReply signInfo(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        UserState s = state(uid);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("days", currentStreak(s));
        json.put("signed", s.lastSignDay == day(clock.now()) ? 1 : 0);
        json.put("gold", user.userPoints);
        json.put("point", user.point);
        json.put("tasks", tasks(user, s));
        return StubReply.ok(json);
    }

    private synchronized StubReply checkSignIn(StubRequest request) {
        UserState s = state(request.longParam("uid", 0));
        return StubReply.ok(s.lastSignDay == day(clock.now()) ? "1" : "0");
    }

    private synchronized StubReply receiveGold(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser user = server.accounts().user(uid);
        if (user == null) {
            return StubReply.refuse("用户不存在");
        }
        UserState s = state(uid);
        int tid = request.intParam("tid", 0);
        for (Map<String, Object> task : tasks(user, s)) {
            if (((Integer) task.get("id")) != tid) {
                continue;
            }
            int status = (Integer) task.get("status");
            if (status == 0) {
                return StubReply.refuse("任务还没有完成");
            }
            if (status == 2) {
                return StubReply.refuse("奖励已经领取过了");
            }
            s.claimedDay.put(tid, day(clock.now()));
            int kind = (Integer) task.get("kind");
            String text;
            if (kind == 0) {
                int point = (Integer) task.get("point");
                user.point += point;
                text = "领取成功，获得" + point + "积分";
            } else {
                int gold = (Integer) task.get("gold");
                user.userPoints += gold;
                user.totalPoints += gold;
                user.goldChanged("任务奖励：" + task.get("title"), gold, 0);
                text = "领取成功，获得" + gold + "金币";
            }
            addMessage(uid, "任务奖励", task.get("title") + "：" + text, 3, 0);
            return StubReply.ok(text);
        }
        return StubReply.refuse("没有这个任务");
    }

    private synchronized StubReply openRedPacket(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (server.accounts().user(uid) == null) {
            return StubReply.refuse("用户不存在");
        }
        UserState s = state(uid);
        long today = day(clock.now());
        if (s.lastSignDay != today) {
            return StubReply.refuse("请先签到再拆红包");
        }
        if (s.redPacketDay == today) {
            return StubReply.refuse("今天的红包已经拆过了");
        }
        s.redPacketDay = today;
        long fen = redPacketFen(s.streak);
        Income income = new Income();
        income.fen = fen;
        income.title = "第" + s.streak + "天签到红包";
        income.time = clock.now();
        s.incomes.add(income);
        return StubReply.ok("恭喜获得" + yuan(fen) + "元红包");
    }

    private synchronized StubReply redPacketRecords(StubRequest request) {
        long uid = request.longParam("uid", 0);
        UserState s = state(uid);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Income income : s.incomes) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("title", income.title);
            row.put("time", time(income.time));
            row.put("price", "+" + yuan(income.fen) + "元");
            rows.add(row);
        }
        for (Withdrawal w : withdrawals) {
            if (w.uid == uid) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("title", "提现（" + w.state + "）");
                row.put("time", time(w.time));
                row.put("price", "-" + yuan(w.fen) + "元");
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("money", yuan(balanceFen(uid)));
        json.put("days", currentStreak(s));
        json.put("signed", s.lastSignDay == day(clock.now()) ? 1 : 0);
        json.put("list", page(rows, request.intParam("page", 1)));
        return StubReply.ok(json);
    }

    /** the streak still standing today: signed today or yesterday, else 0 */
    private int currentStreak(UserState s) {
        long today = day(clock.now());
        return s.lastSignDay == today || s.lastSignDay == today - 1 ? s.streak : 0;
    }

    private List<Map<String, Object>> tasks(StubUser user, UserState s) {
        long today = day(clock.now());
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(task(s, TASK_SIGN, "每日签到", "每天签到一次", 1, 5, 0, s.lastSignDay == today, true));
        list.add(task(s, TASK_RED_PACKET, "拆签到红包", "签到后拆开今天的红包", 0, 0, 10, s.redPacketDay == today, true));
        list.add(task(s, TASK_PROFILE, "完善个人资料", "填写生日、城市、邮箱、头像和手机号", 1, 10, 0, user.isProfileComplete(), false));
        return list;
    }

    private Map<String, Object> task(UserState s, int id, String title, String content, int kind, int gold, int point,
                                     boolean done, boolean daily) {
        Long claimed = s.claimedDay.get(id);
        boolean taken = claimed != null && (!daily || claimed == day(clock.now()));
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("id", id);
        task.put("title", title);
        task.put("content", content);
        task.put("kind", kind);
        task.put("gold", gold);
        task.put("point", point);
        task.put("status", taken ? 2 : done ? 1 : 0);
        return task;
    }

    // ---------------------------------------------------------------- asking a master

    /** the service kinds offered: id, title, content, default price in gold */
    static final Object[][] CATALOGUE = {
            {1, "八字详批", "根据出生时间详批一生运势", 60},
            {2, "婚恋合婚", "两人八字合婚，看感情走向", 50},
            {3, "事业财运", "分析事业方向与财运起伏", 40},
            {4, "宝宝起名", "按生辰八字取名", 80},
    };

    static final class Service {
        int id;
        int stid;
        int dstid;
        int kind;
        String title;
        String content;
        Integer price;
        String pristr;
        int count;
    }

    static final class Order {
        Integer id;
        long userid;
        long mUserid;
        String username;
        String askusername;
        String mastername;
        String orderid;
        Integer status;
        Integer price;
        /** 1 while the asker may still rate the order, 0 once it was rated (its chat over) */
        Integer isassess = 1;
        Integer stid;
        String typename;
        String content;
        String birthday;
        String incunabulum;
        int sex;
        String phonenum;
        String photos;
        /** ISO 8601, which the app's Gson reads into MasterQuestion's Date */
        String createtime;
        transient long created;
        /** when it was paid (ms), 0 while unpaid */
        transient long paid;
        transient String appraisal;
        transient String appraisalPhotos;
        /** the rating's jllv, zqlv and hylv */
        transient double[] rates = new double[3];
        transient boolean upgraded;
    }

    private final Map<Long, List<Service>> services = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextServiceId = 1;
    private int nextOrderId = 1;

    private List<Service> servicesOf(long masterUid) {
        List<Service> list = services.get(masterUid);
        if (list == null) {
            list = new ArrayList<>();
            services.put(masterUid, list);
        }
        return list;
    }

    private static Object[] catalogue(int id) {
        for (Object[] c : CATALOGUE) {
            if ((Integer) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    private synchronized StubReply serviceCatalogue(StubRequest request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] c : CATALOGUE) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", c[0]);
            row.put("title", c[1]);
            row.put("content", c[2]);
            row.put("price", c[3]);
            row.put("pristr", c[3] + "金币");
            list.add(row);
        }
        return StubReply.ok(list);
    }

    private synchronized StubReply myServices(StubRequest request) {
        return StubReply.ok(servicesOf(request.longParam("uid", 0)));
    }

    private synchronized StubReply mastersOpenServices(StubRequest request) {
        return StubReply.ok(openServices(request.longParam("uid", 0)));
    }

    /** the services a master offers now, as the app's SmMasterType (also in the master's user JSON) */
    public synchronized List<Service> openServices(long uid) {
        List<Service> open = new ArrayList<>();
        for (Service s : servicesOf(uid)) {
            if (s.kind == 1) {
                open.add(s);
            }
        }
        return open;
    }

    private synchronized StubReply addServices(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser master = server.accounts().user(uid);
        if (master == null || master.appraiseType != 1) {
            return StubReply.refuse("只有大师可以添加服务");
        }
        String ids = request.present("stid");
        if (ids == null) {
            return StubReply.refuse("请选择服务");
        }
        // kind 1 publishes the services at once, 2 keeps them unpublished
        int kind = request.intParam("kind", 1) == 2 ? 2 : 1;
        int added = 0;
        for (String part : ids.split("#")) {
            Object[] c;
            try {
                c = catalogue(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c == null || serviceOfKind(uid, (Integer) c[0]) != null) {
                continue;
            }
            Service s = new Service();
            s.id = nextServiceId++;
            s.stid = s.id;
            s.dstid = (Integer) c[0];
            s.kind = kind;
            s.title = (String) c[1];
            s.content = (String) c[2];
            s.price = (Integer) c[3];
            s.pristr = s.price + "金币";
            servicesOf(uid).add(s);
            added++;
        }
        return added == 0 ? StubReply.refuse("这些服务已经添加过了") : StubReply.ok("添加成功");
    }

    private Service serviceOfKind(long uid, int dstid) {
        for (Service s : servicesOf(uid)) {
            if (s.dstid == dstid) {
                return s;
            }
        }
        return null;
    }

    private Service service(long uid, int stid) {
        for (Service s : servicesOf(uid)) {
            if (s.stid == stid || s.id == stid) {
                return s;
            }
        }
        return null;
    }

    private synchronized StubReply editService(StubRequest request) {
        Service s = service(request.longParam("uid", 0), request.intParam("stid", 0));
        if (s == null) {
            return StubReply.refuse("服务不存在");
        }
        if (request.present("price") != null) {
            int price = request.intParam("price", -1);
            if (price <= 0) {
                return StubReply.refuse("价格必须是大于0的整数");
            }
            s.price = price;
            s.pristr = price + "金币";
        }
        if (request.present("content") != null) {
            s.content = request.present("content");
        }
        return StubReply.ok("修改成功");
    }

    private synchronized StubReply changeServices(StubRequest request) {
        long uid = request.longParam("uid", 0);
        String ids = request.present("stid");
        int kind = request.intParam("kind", -1);
        if (ids == null || kind < 0) {
            return StubReply.refuse("参数错误");
        }
        int changed = 0;
        for (String part : ids.split("#")) {
            Service s;
            try {
                s = service(uid, Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                s = null;
            }
            if (s == null) {
                continue;
            }
            if (kind == 0) {
                servicesOf(uid).remove(s);
            } else {
                s.kind = kind;
            }
            changed++;
        }
        return changed == 0 ? StubReply.refuse("服务不存在") : StubReply.ok(kind == 0 ? "删除成功" : "设置成功");
    }

    private synchronized StubReply questionTypes(StubRequest request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] c : CATALOGUE) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("typeId", c[0]);
            row.put("typename", c[1]);
            list.add(row);
        }
        return StubReply.ok(list);
    }

    private synchronized StubReply orderTabs(StubRequest request) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] names = {"全部", "待支付", "进行中", "已完成"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("typeId", i - 1);
            row.put("typename", names[i]);
            list.add(row);
        }
        return StubReply.ok(list);
    }

    private synchronized StubReply submitOrder(StubRequest request) {
        Order sent;
        try {
            sent = StubReply.GSON.fromJson(request.param("content"), Order.class);
        } catch (RuntimeException e) {
            sent = null;
        }
        if (sent == null) {
            return StubReply.refuse("提交的内容有误");
        }
        StubUser asker = server.accounts().user(sent.userid);
        StubUser master = server.accounts().user(sent.mUserid);
        if (asker == null || master == null) {
            return StubReply.refuse("用户不存在");
        }
        Service s = sent.stid == null ? null : service(sent.mUserid, sent.stid);
        if (s == null || s.kind != 1) {
            return StubReply.refuse("大师没有开通这项服务");
        }
        if (sent.content == null || sent.content.trim().isEmpty()) {
            return StubReply.refuse("请填写要问的内容");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.orderid = "QC" + (100000 + o.id);
        o.userid = asker.userId;
        o.username = sent.username == null ? asker.userName : sent.username;
        o.askusername = asker.userName;
        o.mUserid = master.userId;
        o.mastername = master.userName;
        o.stid = s.stid;
        o.typename = s.title;
        o.price = s.price;
        o.status = 0;
        o.content = sent.content.trim();
        o.birthday = sent.birthday;
        o.incunabulum = sent.incunabulum;
        o.sex = sent.sex;
        o.phonenum = sent.phonenum;
        o.photos = sent.photos;
        o.created = clock.now();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        iso.setTimeZone(TimeZone.getDefault());
        o.createtime = iso.format(new Date(o.created));
        orders.add(o);
        s.count++;
        return StubReply.ok(o.orderid);
    }

    /** the master's orders that were paid (answered ones included) */
    synchronized int paidOrders(long master) {
        int count = 0;
        for (Order o : orders) {
            count += o.mUserid == master && o.status != null && o.status >= 1 ? 1 : 0;
        }
        return count;
    }

    private Order order(String orderid) {
        for (Order o : orders) {
            if (o.orderid.equals(orderid)) {
                return o;
            }
        }
        return null;
    }

    private Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private synchronized StubReply updateOrder(StubRequest request) {
        long uid = request.longParam("uid", 0);
        String oid = request.present("oid");
        Order o = oid == null ? null : order(oid);
        if (o == null || (o.userid != uid && o.mUserid != uid)) {
            return StubReply.refuse("订单不存在");
        }
        int status = request.intParam("status", -1);
        if (status == 1 && o.userid == uid && o.status == 0) {
            if (!payWithGold(o.userid, o.price, "亲测订单")) {
                return StubReply.refuse("您的金币数不够哦，立即充值吧~");
            }
            o.status = 1;
            o.paid = clock.now();
            addMessage(o.mUserid, "亲测消息", "用户" + o.askusername + "已支付订单" + o.orderid + "，请尽快解答", 11, o.id);
            return StubReply.ok("支付成功#请尽快与大师详聊");
        }
        if (status == 2 && o.mUserid == uid && o.status == 1) {
            o.status = 2;
            addMessage(o.userid, "亲测消息", "大师" + o.mastername + "已解答您的订单" + o.orderid, 11, o.id);
            return StubReply.ok("订单已完成");
        }
        return StubReply.refuse("订单状态不能这样修改");
    }

    private synchronized StubReply orderList(StubRequest request) {
        long uid = request.longParam("uid", 0);
        boolean asMaster = request.intParam("type", 0) == 1;
        int status = request.intParam("status", -1);
        List<Order> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if ((asMaster ? o.mUserid : o.userid) == uid && (status < 0 || o.status == status)) {
                mine.add(o);
            }
        }
        return StubReply.ok(page(mine, request.intParam("page", 0) + 1));
    }

    private synchronized StubReply orderDetail(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Order o = order(request.intParam("mid", 0));
        if (o == null || (o.userid != uid && o.mUserid != uid)) {
            return StubReply.refuse("订单不存在");
        }
        StubUser asker = server.accounts().user(o.userid);
        StubUser master = server.accounts().user(o.mUserid);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", o.id);
        json.put("uid", o.userid);
        json.put("masteruid", o.mUserid);
        json.put("stid", o.stid);
        json.put("orderid", o.orderid);
        json.put("status", o.status);
        json.put("orderstatus", o.status == 0 ? "待支付" : o.status == 1 ? "待解答" : "已完成");
        json.put("isassess", o.isassess);
        json.put("username", o.username);
        json.put("askusername", o.askusername);
        json.put("addr", o.incunabulum);
        json.put("userheadurl", asker == null ? null : asker.userHeadUrl);
        json.put("mastername", o.mastername);
        json.put("masterhead", master == null ? null : master.userHeadUrl);
        json.put("mastertype", o.typename);
        json.put("priceinteger", o.price);
        json.put("ordergold", o.price + "金币");
        json.put("createtime", time(o.created));
        json.put("sex", o.sex == 1 ? "男" : "女");
        json.put("birthday", o.birthday);
        json.put("content", o.content);
        json.put("quesphotos", o.photos);
        json.put("macontent", o.appraisal);
        json.put("photos", o.appraisalPhotos);
        json.put("jllv", o.rates[0]);
        json.put("zqlv", o.rates[1]);
        json.put("hylv", o.rates[2]);
        return StubReply.ok(json);
    }

    private synchronized StubReply deleteOrder(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Order o = order(request.intParam("mid", 0));
        if (o == null || o.userid != uid) {
            return StubReply.refuse("订单不存在");
        }
        if (o.status != 0) {
            return StubReply.refuse("已支付的订单不能删除");
        }
        orders.remove(o);
        return StubReply.ok("删除成功");
    }

    private synchronized StubReply appraise(StubRequest request) {
        long uid = request.longParam("uid", 0);
        String oid = request.present("orderid");
        Order o = oid == null ? null : order(oid);
        if (o == null || o.userid != uid) {
            return StubReply.refuse("订单不存在");
        }
        if (o.status == 0) {
            return StubReply.refuse("订单支付后才能评价");
        }
        if (o.isassess == 0) {
            return StubReply.refuse("已经评价过了");
        }
        String text = request.present("content");
        if (text == null) {
            return StubReply.refuse("请填写评价内容");
        }
        String[] names = {"jllv", "zqlv", "hylv"};
        double[] rates = new double[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                rates[i] = Double.parseDouble(String.valueOf(request.present(names[i])));
            }
        } catch (NumberFormatException e) {
            return StubReply.refuse("请给大师评分");
        }
        o.appraisal = text;
        o.appraisalPhotos = request.present("photos");
        o.rates = rates;
        // rating closes the order
        o.status = 2;
        o.isassess = 0;
        return StubReply.ok("评价成功");
    }

    private synchronized StubReply canChat(StubRequest request) {
        long uid = request.longParam("uid", 0);
        long muid = request.longParam("muid", 0);
        for (Order o : orders) {
            if (o.userid == uid && o.mUserid == muid && o.status >= 1) {
                return StubReply.ok("可以聊天");
            }
        }
        return StubReply.refuse("请先下单");
    }

    /** the asker's order mid (its id or number) with master muid that is not upgraded yet, or null */
    private Order trialOrder(StubRequest request, String mid) {
        // the order's id, or its number (QC...), with which the pay-finished dialog opens the chat
        String given = request.present(mid);
        Order o = given != null && given.startsWith("QC") ? order(given) : order(request.intParam(mid, 0));
        return o == null || o.upgraded || o.userid != request.longParam("uid", 0)
                || o.mUserid != request.longParam("muid", 0) ? null : o;
    }

    private synchronized StubReply chatInfo(StubRequest request) {
        Order o = trialOrder(request, "mid");
        if (o == null) {
            return StubReply.refuse("没有这个订单的聊天信息");
        }
        Service s = service(o.mUserid, o.stid);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("masterId", String.valueOf(o.mUserid));
        json.put("mid", String.valueOf(o.id));
        json.put("price", o.price);
        json.put("upprice", s == null ? o.price : s.price);
        return StubReply.ok(json);
    }

    private synchronized StubReply upgradeOrder(StubRequest request) {
        Order old = trialOrder(request, "ordernum");
        Service s = old == null ? null : service(old.mUserid, old.stid);
        if (s == null || s.kind != 1) {
            return StubReply.refuse("这个订单不能升级");
        }
        if (!payWithGold(old.userid, s.price == null ? 0 : s.price, "亲测订单升级")) {
            return StubReply.refuse("您的金币数不够哦，立即充值吧~");
        }
        Order o = StubReply.GSON.fromJson(StubReply.GSON.toJson(old), Order.class);
        o.id = nextOrderId++;
        o.orderid = "QC" + (100000 + o.id);
        o.price = s.price;
        o.status = 1;
        o.created = clock.now();
        o.paid = o.created;
        orders.add(o);
        old.upgraded = true;
        return StubReply.ok(o.orderid);
    }

    /** takes price from the gold uid can spend (gold minus progold) and records it; false when that is not enough */
    private boolean payWithGold(long uid, int price, String what) {
        StubUser user = server.accounts().user(uid);
        synchronized (server.accounts()) {
            if (user == null || user.userPoints - user.progold < price) {
                return false;
            }
            user.userPoints -= price;
            user.hadUsePoints += price;
            user.goldChanged(what, -price, 0);
            return true;
        }
    }

    /** the gold of the master's orders paid since that time (ms) */
    synchronized long paidOrderGold(long master, long since) {
        long gold = 0;
        for (Order o : orders) {
            gold += o.mUserid == master && o.paid >= since && o.paid > 0 ? o.price : 0;
        }
        return gold;
    }

    private synchronized StubReply masterConfig(StubRequest request) {
        StubUser master = server.accounts().user(request.longParam("uid", 0));
        if (master == null || master.appraiseType != 1) {
            return StubReply.refuse("只有大师可以设置");
        }
        int line = request.intParam("line", -1);
        int trial = request.intParam("trial", -1);
        if ((request.present("line") != null && (line < 0 || line > 2))
                || (request.present("trial") != null && trial != 0 && trial != 1)) {
            return StubReply.refuse("参数错误");
        }
        if (line >= 0) {
            master.online = line;
        }
        if (trial >= 0) {
            master.trial = trial;
        }
        return StubReply.ok("设置成功");
    }

    // ---------------------------------------------------------------- helpers

    private UserState state(long uid) {
        UserState s = states.get(uid);
        if (s == null) {
            s = new UserState();
            states.put(uid, s);
        }
        return s;
    }

    private Message addMessage(long uid, String group, String content, int kind, int mid) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.mid = mid;
        m.kind = kind;
        m.uid = uid;
        m.title = group;
        m.group = group;
        m.content = content;
        m.createtime = time(clock.now());
        state(uid).messages.add(m);
        return m;
    }

    private Message message(long uid, int id) {
        for (Message m : state(uid).messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** page 1 is the first; the routes whose screens count from 0 add 1 */
    private static <T> List<T> page(List<T> list, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** the day number of a time in the device's zone, in which the app shows times */
    static long day(long time) {
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY_MS);
    }

    static String yuan(long fen) {
        return String.format(Locale.ROOT, "%s%d.%02d", fen < 0 ? "-" : "", Math.abs(fen) / 100, Math.abs(fen) % 100);
    }

    private static String time(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        return format.format(new Date(time));
    }
}
