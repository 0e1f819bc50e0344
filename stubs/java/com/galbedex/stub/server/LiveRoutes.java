/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * live rooms, follows of anchors and the chat records the app keeps on the server, in memory.
 *
 * - live/createlive (uid, title, time "yyyy-MM-dd HH:mm", kind 0 open / 1 paid / 2 password,
 *   price, pw, photo: base64 cover): a room of a known user; a paid room needs a whole price above
 *   0, a password room a password; a time not after now opens it at once (status 1), a later time
 *   books it (status 0). ReturnJson, content: the room. The cover is served at live/cover/<id>.
 * - live/moreliveroom (sign 0 all / 1 masters' rooms, page from 0), live/mylive (uid, page),
 *   live/myfollow (uid, page): pages of 10 rooms, live first, then waiting, then ended.
 * - live/mainlist: {first: masters' rooms, second: open or waiting rooms}, as the app's
 *   recommended page titles them.
 * - live/roominfo (lid): the room. live/deletelive (uid, lids "1,2"): deletes the user's own rooms.
 * - live/otheruserdata (uid, tuid): the anchor's counts; live/otheruserdetail (uid, tuid): the
 *   anchor's name, whether uid follows (gz) and all the anchor's rooms. and_clt_books.html
 *   doAction=makeFriend (uid, aid) / delFriend (appuserId, userId) follow and unfollow a user
 *   (the follows these read); content "1".
 * - live/updatenum (uid, lid, kind 1 enter / 0 leave): who is in the room; entering counts once
 *   in totalnum. A paid or password room lets in its anchor and the users let in by live/allow
 *   (uid, lid), which lets a user into a password room (the app checks the password) and refuses
 *   for a paid room, as no entry is ever paid here. live/liveinfo (lid, uid): the room's num
 *   (totalnum), gz, gag (the whole room silenced), status and statusstr, as texts. live/closelive (uid, lid): the anchor ends the live. live/roomgag (uid, lid[,
 *   tuid], kind 1 / 0): the anchor silences a user or the whole room, or lifts it; live/gaglist
 *   (lid): the silenced users. A user silenced alone is refused room texts (kinds 0-5) here and,
 *   as the IM service's ban does, by the IM stand-in, which asks this server (ChatRoomGags).
 * - live/liveds (fiudu, tiudu, lid, point): a reward in gold from what the sender can spend (gold
 *   minus progold), refused when that is not enough; content: the animation's address, empty
 *   as this server has none.
 *   live/rewardlist (uid, lid): the reward amounts offered (gold, content). live/sendflower (uid,
 *   lid): a free flower to the anchor of a room that has not ended; content: the animation's
 *   address, empty as this server has none.
 * - common/systemtime: the server's clock in ms (the rooms' countdowns).
 * - masterques/sendmsg (kind, content, simg, imgurl, vl, vd, fid, tid[, lid, objname]): stores a
 *   chat record (kind 6: a room's tip, 7: a room's notice of entering, leaving, ending or
 *   silencing); ReturnJson, content: its id (from 1000001). masterques/chathistroy (fid, tid[, msgid]): with msgid, a
 *   room's records (tid: the room) before that id, newest first (the room puts each on top), else
 *   the records between fid and tid, oldest first; at most 20, the latest.
 * Nothing is ever marked paid here.
 */
package com.galbedex.stub.server;

import com.google.gson.JsonObject;

import io.rong.imlib.ChatRoomGags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LiveRoutes {

    private static final int PAGE_SIZE = 10;
    private static final int HISTORY_SIZE = 20;
    private static final int[] REWARD_GOLD = {2, 5, 10, 20, 50};

    /** One room; field names as the app's Smliveroomjson. */
    static final class Room {
        int id;
        long uid;
        int kind;
        Integer status;
        String statusstr;
        String statusstr1;
        String title;
        String time;
        String username;
        String userhead;
        String imgurl;
        String password;
        String price;
        Integer gz;
        Integer gzcount;
        Integer totalnum;
        transient long startMillis;
        transient long endMillis;
        transient boolean silenced;
        transient final Set<Long> present = new HashSet<>();
        transient final Set<Long> silencedUsers = new HashSet<>();
        transient final Set<Long> allowed = new HashSet<>();
    }

    /** One chat record; field names as the app's SmChatMsg. */
    static final class ChatRecord {
        Integer id;
        long uid;
        long muid;
        String username;
        String headurl;
        Integer kind;
        String objname;
        String content;
        String img;
        String simg;
        String voicedata;
        Integer voicelength;
        Date createtime;
        String createtimestr;
        transient int lid;
    }

    private final SmStubServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, byte[]> covers = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
    private final List<ChatRecord> records = new ArrayList<>();
    private int nextRoomId = 1;
    /** as a server shared by all users, far ahead of one device's IM message ids, which a room's rows share */
    private int nextRecordId = 1_000_001;

    LiveRoutes(SmStubServer server) {
        this.server = server;
        server.route("live/createlive", null, this::createLive);
        server.route("live/moreliveroom", null, this::moreRooms);
        server.route("live/mylive", null, this::myRooms);
        server.route("live/myfollow", null, this::followedRooms);
        server.route("live/mainlist", null, this::mainList);
        server.route("live/roominfo", null, this::roomInfo);
        server.route("live/deletelive", null, this::deleteRooms);
        server.route("live/otheruserdata", null, this::anchorData);
        server.route("live/otheruserdetail", null, this::anchorDetail);
        server.route("and_clt_books.html", "makeFriend", this::follow);
        server.route("and_clt_books.html", "delFriend", this::unfollow);
        server.route("common/systemtime", null, request -> StubReply.ok(String.valueOf(System.currentTimeMillis())));
        server.route("live/updatenum", null, this::enterOrLeave);
        server.route("live/allow", null, this::allow);
        server.route("live/liveinfo", null, this::liveInfo);
        server.route("live/sendflower", null, this::sendFlower);
        server.route("live/rewardlist", null, this::rewardList);
        server.route("live/closelive", null, this::closeLive);
        server.route("live/liveds", null, this::reward);
        server.route("live/roomgag", null, this::silence);
        server.route("live/gaglist", null, this::silencedList);
        server.route("masterques/sendmsg", null, this::sendMessage);
        ChatRoomGags.register(this::silenced);
        server.route("masterques/chathistroy", null, this::history);
        server.routePrefix("live/cover/", this::cover);
    }

    // ---------------------------------------------------------------- rooms

    private synchronized StubReply createLive(StubRequest request) {
        StubUser user = server.accounts().user(request.longParam("uid", 0));
        if (user == null) {
            return StubReply.refuse("请先登录");
        }
        String title = request.present("title");
        if (title == null) {
            return StubReply.refuse("请填写直播主题");
        }
        int kind = request.intParam("kind", -1);
        if (kind < 0 || kind > 2) {
            return StubReply.refuse("直播类型错误");
        }
        String price = request.present("price");
        if (kind == 1 && (price == null || !price.matches("\\d{1,6}") || Integer.parseInt(price) <= 0)) {
            return StubReply.refuse("请设置入场费用");
        }
        String pw = request.present("pw");
        if (kind == 2 && pw == null) {
            return StubReply.refuse("请设置入场密码");
        }
        long start;
        try {
            start = format().parse(request.present("time") == null ? "" : request.present("time")).getTime();
        } catch (ParseException e) {
            return StubReply.refuse("直播时间错误");
        }
        Room room = new Room();
        room.id = nextRoomId++;
        room.uid = user.userId;
        room.kind = kind;
        room.title = title;
        room.startMillis = start;
        room.time = format().format(new Date(start));
        room.username = user.userName;
        room.userhead = user.userHeadUrl;
        room.price = kind == 1 ? price : null;
        room.password = kind == 2 ? pw : null;
        room.totalnum = 0;
        String photo = request.present("photo");
        if (photo != null) {
            try {
                covers.put(room.id, Base64.getMimeDecoder().decode(photo));
                room.imgurl = "live/cover/" + room.id;
            } catch (IllegalArgumentException ignored) {
                // an unreadable cover leaves the room without one
            }
        }
        rooms.put(room.id, room);
        return StubReply.ok(view(room, user.userId));
    }

    private synchronized StubReply cover(StubRequest request) {
        String id = request.path().substring("live/cover/".length());
        byte[] data = id.matches("\\d{1,9}") ? covers.get(Integer.parseInt(id)) : null;
        return data == null ? StubReply.notFound("没有这个封面") : StubReply.bytes("image/jpeg", data);
    }

    private synchronized StubReply moreRooms(StubRequest request) {
        int sign = request.intParam("sign", 0);
        long viewer = request.longParam("uid", 0);
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (sign != 1 || isMaster(room.uid)) {
                list.add(room);
            }
        }
        return StubReply.ok(page(list, request.intParam("page", 0), viewer));
    }

    private synchronized StubReply myRooms(StubRequest request) {
        long uid = request.longParam("uid", 0);
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.uid == uid) {
                list.add(room);
            }
        }
        return StubReply.ok(page(list, request.intParam("page", 0), uid));
    }

    private synchronized StubReply followedRooms(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Set<Long> anchors = follows.containsKey(uid) ? follows.get(uid) : Collections.<Long>emptySet();
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (anchors.contains(room.uid)) {
                list.add(room);
            }
        }
        return StubReply.ok(page(list, request.intParam("page", 0), uid));
    }

    private synchronized StubReply mainList(StubRequest request) {
        long viewer = request.longParam("uid", 0);
        List<Room> first = new ArrayList<>();
        List<Room> second = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (isMaster(room.uid)) {
                first.add(room);
            }
            if (status(room) != 2) {
                second.add(room);
            }
        }
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("first", page(first, 0, viewer));
        main.put("second", page(second, 0, viewer));
        return StubReply.ok(main);
    }

    private synchronized StubReply roomInfo(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        if (room == null) {
            return StubReply.refuse("直播间不存在");
        }
        return StubReply.ok(view(room, request.longParam("uid", 0)));
    }

    private synchronized StubReply deleteRooms(StubRequest request) {
        long uid = request.longParam("uid", 0);
        String lids = request.present("lids");
        if (lids == null) {
            return StubReply.refuse("请选择要删除的直播");
        }
        int deleted = 0;
        for (String lid : lids.split(",")) {
            if (!lid.trim().matches("\\d{1,9}")) {
                continue;
            }
            Room room = rooms.get(Integer.parseInt(lid.trim()));
            if (room != null && room.uid == uid) {
                rooms.remove(room.id);
                covers.remove(room.id);
                deleted++;
            }
        }
        return deleted == 0 ? StubReply.refuse("没有可删除的直播") : StubReply.ok(String.valueOf(deleted));
    }

    // ---------------------------------------------------------------- in a room

    /** kind 1: uid enters lid (counted once in totalnum), kind 0: leaves; content: who is in */
    private synchronized StubReply enterOrLeave(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        long uid = request.longParam("uid", 0);
        if (room == null || server.accounts().user(uid) == null) {
            return StubReply.refuse("直播间不存在");
        }
        if (request.intParam("kind", 1) == 1) {
            if (room.kind != 0 && room.uid != uid && !room.allowed.contains(uid)) {
                return StubReply.refuse(room.kind == 1 ? "请先支付入场费用" : "请输入入场密码");
            }
            if (room.present.add(uid)) {
                room.totalnum = (room.totalnum == null ? 0 : room.totalnum) + 1;
            }
        } else {
            room.present.remove(uid);
        }
        return StubReply.ok(String.valueOf(room.present.size()));
    }

    /** lets uid into a password room; a paid room is never paid here */
    private synchronized StubReply allow(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        long uid = request.longParam("uid", 0);
        if (room == null || server.accounts().user(uid) == null) {
            return StubReply.refuse("直播间不存在");
        }
        if (room.kind == 1 && room.uid != uid) {
            return StubReply.refuse("入场费用尚未支付");
        }
        room.allowed.add(uid);
        return StubReply.ok("1");
    }

    /** the room's counts and states as the viewer uid sees them now */
    private synchronized StubReply liveInfo(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        if (room == null) {
            return StubReply.refuse("直播间不存在");
        }
        long uid = request.longParam("uid", 0);
        view(room, uid);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("num", String.valueOf(room.totalnum));
        info.put("gz", String.valueOf(room.gz));
        info.put("gag", room.silenced ? "1" : "0");
        info.put("status", String.valueOf(room.status));
        info.put("statusstr", room.statusstr);
        return StubReply.ok(info);
    }

    /** uid sends the anchor of room lid a flower */
    private synchronized StubReply sendFlower(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        long uid = request.longParam("uid", 0);
        if (room == null || server.accounts().user(uid) == null) {
            return StubReply.refuse("直播间不存在");
        }
        if (status(room) == 2) {
            return StubReply.refuse("直播已结束");
        }
        if (room.uid == uid) {
            return StubReply.refuse("不能给自己送花");
        }
        return StubReply.ok("");
    }

    /** the reward amounts offered in room lid */
    private synchronized StubReply rewardList(StubRequest request) {
        if (!rooms.containsKey(request.intParam("lid", 0))) {
            return StubReply.refuse("直播间不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int gold : REWARD_GOLD) {
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put("gold", gold);
            reward.put("content", "赞赏主持人" + gold + "金币");
            list.add(reward);
        }
        return StubReply.ok(list);
    }

    /** the anchor ends the live */
    private synchronized StubReply closeLive(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        if (room == null) {
            return StubReply.refuse("直播间不存在");
        }
        if (room.uid != request.longParam("uid", 0)) {
            return StubReply.refuse("只有主播可以结束直播");
        }
        room.endMillis = System.currentTimeMillis();
        return StubReply.ok("1");
    }

    /** fiudu rewards the anchor tiudu in room lid with point gold, from the gold fiudu can spend */
    private synchronized StubReply reward(StubRequest request) {
        StubUser from = server.accounts().user(request.longParam("fiudu", 0));
        StubUser to = server.accounts().user(request.longParam("tiudu", 0));
        Room room = rooms.get(request.intParam("lid", 0));
        int point = request.intParam("point", 0);
        if (from == null || to == null || room == null) {
            return StubReply.refuse("打赏信息错误");
        }
        if (point <= 0) {
            return StubReply.refuse("打赏金币错误");
        }
        if (from.userId == to.userId) {
            return StubReply.refuse("不能打赏自己");
        }
        synchronized (server.accounts()) {
            if (from.userPoints - from.progold < point) {
                return StubReply.refuse("金币不足，请先充值吧~");
            }
            from.userPoints -= point;
            from.hadUsePoints += point;
            to.userPoints += point;
            to.totalPoints += point;
            from.goldChanged("直播打赏", -point, 0);
            to.goldChanged(StubUser.REWARD_RECEIVED, point, 0);
        }
        return StubReply.ok("");
    }

    /** the anchor silences (kind 1) or lets speak (kind 0) tuid, or the whole room without tuid */
    private synchronized StubReply silence(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        if (room == null) {
            return StubReply.refuse("直播间不存在");
        }
        if (room.uid != request.longParam("uid", 0)) {
            return StubReply.refuse("只有主播可以禁言");
        }
        boolean on = request.intParam("kind", 1) == 1;
        long tuid = request.longParam("tuid", 0);
        if (tuid == 0) {
            room.silenced = on;
        } else if (on) {
            room.silencedUsers.add(tuid);
        } else {
            room.silencedUsers.remove(tuid);
        }
        return StubReply.ok("1");
    }

    /** whether uid is silenced alone in room lid */
    private synchronized boolean silenced(String lid, String uid) {
        Room room = lid.matches("\\d{1,9}") ? rooms.get(Integer.parseInt(lid)) : null;
        return room != null && room.silencedUsers.contains(uid.matches("\\d{1,18}") ? Long.parseLong(uid) : null);
    }

    /** the users silenced in room lid */
    private synchronized StubReply silencedList(StubRequest request) {
        Room room = rooms.get(request.intParam("lid", 0));
        if (room == null) {
            return StubReply.refuse("直播间不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long uid : room.silencedUsers) {
            StubUser user = server.accounts().user(uid);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("lid", room.id);
            entry.put("uid", uid);
            entry.put("username", user == null ? null : user.userName);
            entry.put("userhead", user == null ? null : user.userHeadUrl);
            list.add(entry);
        }
        return StubReply.ok(list);
    }

    // ---------------------------------------------------------------- anchors and follows

    private synchronized StubReply anchorData(StubRequest request) {
        StubUser anchor = server.accounts().user(request.longParam("tuid", 0));
        if (anchor == null) {
            return StubReply.refuse("用户不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", anchor.userName);
        data.put("userhead", anchor.userHeadUrl);
        data.put("lookcount", String.valueOf(watched(anchor.userId)));
        data.put("gzcount", String.valueOf(followers(anchor.userId)));
        data.put("livecount", String.valueOf(roomsOf(anchor.userId).size()));
        return StubReply.ok(data);
    }

    private synchronized StubReply anchorDetail(StubRequest request) {
        long viewer = request.longParam("uid", 0);
        StubUser anchor = server.accounts().user(request.longParam("tuid", 0));
        if (anchor == null) {
            return StubReply.refuse("用户不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", anchor.userName);
        data.put("userhead", anchor.userHeadUrl);
        data.put("gz", isFollowing(viewer, anchor.userId) ? 1 : 0);
        List<Room> rooms = roomsOf(anchor.userId);
        data.put("lives", page(rooms, 0, rooms.size(), viewer));
        return StubReply.ok(data);
    }

    private synchronized StubReply follow(StubRequest request) {
        return setFollow(request.longParam("uid", 0), request.longParam("aid", 0), true);
    }

    private synchronized StubReply unfollow(StubRequest request) {
        return setFollow(request.longParam("appuserId", 0), request.longParam("userId", 0), false);
    }

    private StubReply setFollow(long uid, long tuid, boolean follow) {
        if (server.accounts().user(uid) == null || server.accounts().user(tuid) == null) {
            return StubReply.refuse("用户不存在");
        }
        if (uid == tuid) {
            return StubReply.refuse("不能关注自己");
        }
        if (!follows.containsKey(uid)) {
            follows.put(uid, new LinkedHashSet<Long>());
        }
        if (follow) {
            follows.get(uid).add(tuid);
        } else {
            follows.get(uid).remove(tuid);
        }
        return StubReply.ok("1");
    }

    // ---------------------------------------------------------------- chat records

    private synchronized StubReply sendMessage(StubRequest request) {
        long fid = request.longParam("fid", 0);
        StubUser sender = server.accounts().user(fid);
        if (sender == null) {
            return StubReply.refuse("请先登录");
        }
        int kind = request.intParam("kind", -1);
        if (kind < 0 || kind > 7) {
            return StubReply.refuse("消息类型错误");
        }
        if (kind < 6 && silenced(String.valueOf(request.param("lid")), String.valueOf(fid))) {
            return StubReply.refuse("您已被主持人禁言");
        }
        ChatRecord record = new ChatRecord();
        record.id = nextRecordId++;
        record.uid = fid;
        record.muid = request.longParam("tid", 0);
        record.lid = request.intParam("lid", 0);
        record.username = sender.userName;
        record.headurl = sender.userHeadUrl;
        record.kind = kind;
        record.content = request.param("content");
        record.objname = request.param("objname");
        record.simg = request.param("simg");
        record.img = request.param("imgurl");
        record.voicedata = request.param("vd");
        record.voicelength = request.intParam("vl", 0);
        record.createtime = new Date();
        record.createtimestr = String.valueOf(record.createtime.getTime());
        records.add(record);
        return StubReply.ok(String.valueOf(record.id));
    }

    private synchronized StubReply history(StubRequest request) {
        long fid = request.longParam("fid", 0);
        long tid = request.longParam("tid", 0);
        String msgid = request.present("msgid");
        List<ChatRecord> found = new ArrayList<>();
        if (msgid != null) {
            long before = request.longParam("msgid", -1);
            for (ChatRecord r : records) {
                if (r.muid == tid && (before <= 0 || r.id < before)) {
                    found.add(r);
                }
            }
        } else {
            for (ChatRecord r : records) {
                if ((r.uid == fid && r.muid == tid) || (r.uid == tid && r.muid == fid)) {
                    found.add(r);
                }
            }
        }
        int from = Math.max(0, found.size() - HISTORY_SIZE);
        List<ChatRecord> answer = new ArrayList<>(found.subList(from, found.size()));
        if (msgid != null) {
            Collections.reverse(answer);
        }
        return StubReply.ok(answer);
    }

    // ---------------------------------------------------------------- helpers

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    /** 0 waiting, 1 live, 2 ended (a room ends 4 hours after its start) */
    private static int status(Room room) {
        long now = System.currentTimeMillis();
        if (room.endMillis > 0) {
            return 2;
        }
        if (now < room.startMillis) {
            return 0;
        }
        return now < room.startMillis + 4 * 60 * 60 * 1000L ? 1 : 2;
    }

    private boolean isMaster(long uid) {
        StubUser user = server.accounts().user(uid);
        return user != null && user.appraiseType == 1;
    }

    /** uid's fans (fssl) and follows (hssl), and gxWme: 1 viewer follows uid, 2 uid follows viewer, 3 both */
    synchronized void addFollows(JsonObject json, long uid, long viewer) {
        json.addProperty("fssl", followers(uid));
        json.addProperty("hssl", follows.containsKey(uid) ? follows.get(uid).size() : 0);
        json.addProperty("gxWme", relation(viewer, uid));
    }

    /** the users uid follows (fans false) or who follow uid (fans true), oldest follow first */
    synchronized List<Long> followList(long uid, boolean fans) {
        List<Long> list = new ArrayList<>();
        if (!fans) {
            if (follows.containsKey(uid)) {
                list.addAll(follows.get(uid));
            }
        } else {
            for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
                if (e.getValue().contains(uid)) {
                    list.add(e.getKey());
                }
            }
        }
        return list;
    }

    synchronized int relation(long viewer, long other) {
        return (isFollowing(viewer, other) ? 1 : 0) + (isFollowing(other, viewer) ? 2 : 0);
    }

    private boolean isFollowing(long viewer, long anchor) {
        return follows.containsKey(viewer) && follows.get(viewer).contains(anchor);
    }

    private int followers(long anchor) {
        int n = 0;
        for (Set<Long> set : follows.values()) {
            if (set.contains(anchor)) {
                n++;
            }
        }
        return n;
    }

    private int watched(long anchor) {
        int n = 0;
        for (Room room : roomsOf(anchor)) {
            n += room.totalnum == null ? 0 : room.totalnum;
        }
        return n;
    }

    private List<Room> roomsOf(long uid) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.uid == uid) {
                list.add(room);
            }
        }
        return list;
    }

    /** the room as the viewer sees it now: its status and texts, follow state and count */
    private Room view(Room room, long viewer) {
        int status = status(room);
        room.status = status;
        room.statusstr = status == 0 ? "即将开始" : status == 1 ? "正在直播" : "已结束";
        room.statusstr1 = room.statusstr;
        room.gz = isFollowing(viewer, room.uid) ? 1 : 0;
        room.gzcount = followers(room.uid);
        return room;
    }

    private List<Room> page(List<Room> list, int page, long viewer) {
        return page(list, page, PAGE_SIZE, viewer);
    }

    private List<Room> page(List<Room> list, int page, int size, long viewer) {
        List<Room> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                int order = rank(status(a)) - rank(status(b));
                return order != 0 ? order : Long.compare(b.startMillis, a.startMillis);
            }
        });
        List<Room> out = new ArrayList<>();
        int from = Math.max(0, page) * size;
        for (int i = from; i < sorted.size() && i < from + size; i++) {
            out.add(view(sorted.get(i), viewer));
        }
        return out;
    }

    private static int rank(int status) {
        return status == 1 ? 0 : status == 0 ? 1 : 2;
    }
}
