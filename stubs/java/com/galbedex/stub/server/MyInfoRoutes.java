/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the user's own pages (my info).
 *
 * - and_clt_point.html doAction=getHs (appuserId, type, pageId): the user's gold (integral)
 *   history, worked out from what the server keeps of the account: the profile-completion award
 *   (when it was credited) and the gold spent so far. type 0 lists all, 1 only gains, 2 only
 *   spending; every entry is on page 0. ReturnJson, content: the list (fields as the app's
 *   PointHistory); code 0 for an unknown user.
 * - and_clt_books.html doAction=friends (fuid): the users fuid follows; doAction=getJoinMe (fuid,
 *   pageId from 0): fuid's fans, FANS_PAGE_SIZE a page; both oldest follow first, from the follows
 *   LiveRoutes keeps. ReturnJson, content: the list (fields as the app's UserFriends; gxWme is the
 *   relation as fuid sees it: 1 fuid follows, 2 follows fuid, 3 both).
 */
package com.galbedex.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MyInfoRoutes {
    static final int FANS_PAGE_SIZE = 20;

    private final SmStubServer server;

    MyInfoRoutes(SmStubServer server) {
        this.server = server;
        server.route("and_clt_point.html", "getHs", this::pointHistory);
        server.route("and_clt_books.html", "friends", request -> follows(request, false));
        server.route("and_clt_books.html", "getJoinMe", request -> follows(request, true));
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
        if (request.intParam("pageId", 0) == 0) {
            if (user.perfectInfoRewarded && type != 2) {
                list.add(entry("完善个人信息", AccountRoutes.PERFECT_INFO_GOLD, 1));
            }
            if (user.hadUsePoints > 0 && type != 1) {
                list.add(entry("消费", (int) -user.hadUsePoints, 2));
            }
        }
        return StubReply.ok(list);
    }

    private static JsonObject entry(String msg, int gold, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("dates", "");
        o.addProperty("gold", gold);
        o.addProperty("msg", msg);
        o.addProperty("type", type);
        return o;
    }
}
