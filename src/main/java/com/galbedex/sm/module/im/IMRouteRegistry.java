/*
 * Registers the two IM activities with the router so the conversation and sub-conversation-list
 * route names from ActivityRouterConfig resolve to them, and holds the customer-service uid and
 * the IM preference names. Those routes resolve here only after registerRoutes has run.
 */
package com.galbedex.sm.module.im;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.activity.SubConversationListActivity;

import java.util.Map;

public class IMRouteRegistry {

    // 客服uid
    public static final String CUSTOMER_SERVICE_UID = "YOUR_CUSTOMER_SERVICE_ID";

    /**
     * Preference file and keys for the saved IM token and uid; RongIMConversationActivity reads
     * the same literal strings rather than these constants, so renaming them here alone would
     * split the two.
     */
    public static final String IM_PREF_NAME = "rongIM";
    public static final String TOKEN_KEY = "token";
    public static final String UID_KEY = "uid";

    public static void registerRoutes() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeTable) {
                routeTable.put(ActivityRouterConfig.ACTIVITY_IM_CONVERSATION, RongIMConversationActivity.class);
                routeTable.put(ActivityRouterConfig.ACTIVITY_IM_LIST, SubConversationListActivity.class);
            }
        });
    }
}
