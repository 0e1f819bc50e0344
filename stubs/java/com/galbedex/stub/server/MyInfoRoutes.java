/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the user's own pages (my info).
 *
 * - and_clt_point.html doAction=getHs (appuserId, type, pageId): the user's gold (integral)
 *   history, worked out from what the server keeps of the account: the profile-completion award
 *   (when it was credited) and the gold spent so far. type 0 lists all, 1 only gains, 2 only
 *   spending; every entry is on page 0. ReturnJson, content: the list (fields as the app's
 *   PointHistory); code 0 for an unknown user.
 */
package com.galbedex.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MyInfoRoutes {
    private final SmStubServer server;

    MyInfoRoutes(SmStubServer server) {
        this.server = server;
        server.route("and_clt_point.html", "getHs", this::pointHistory);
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
