/*
 * Static entry point for the "me" module. init stores the application context once and registers
 * this module's activities with the router on that first call only. getHttpModel hands out a
 * MeHttpModel held through a WeakReference, created lazily under a class lock, so callers share
 * one instance while any caller keeps it reachable.
 */
package com.galbedex.sm.module.me;

import android.annotation.SuppressLint;
import android.content.Context;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.sm.module.me.model.MeHttpModel;
import com.galbedex.sm.module.me.api.MeService;
import com.galbedex.sm.module.me.view.EarnMoneyActivity;
import com.galbedex.sm.module.me.view.EarnMoneyDepositActivity;
import com.galbedex.sm.module.me.view.EarnMoneyHistoryListActivity;
import com.galbedex.sm.module.me.view.EarnMoneyRankListActivity;
import com.galbedex.sm.module.me.view.EarnMoneyShareActivity;
import com.galbedex.sm.module.me.view.message.MyGlobalMessageActivity;
import com.galbedex.sm.module.me.view.system.AboutUsActivity;
import com.galbedex.sm.module.me.view.system.FloatSettingActivity;
import com.galbedex.sm.module.me.view.system.MasterSettingActivity;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <p>描述：我的模块客户端，注册路由并提供网络模型</p>
 */
public class MeClient {
    /**
     * It holds the application context, so this static field does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Because the reference is weak, the service can be collected once no caller holds it, and the
     * next getHttpModel call then builds a new one.
     */
    private static WeakReference<MeService> meModel;

    /**
     * @param context 内部会转换成Application Context
     */
    public static void init(Context context) {
        // Only the first call stores a context and registers routes; later calls do nothing, even
        // with a different context.
        if (null == mContext) {
            mContext = context.getApplicationContext();
            //动态注册路由信息
            injectRouteInfo();
        }
    }

    private static void injectRouteInfo() {
        // Ten route keys are mapped to activity classes, so routing to any of these keys opens the
        // matching screen.
        Router.handleRouteTable(new RouteTable() {

            @Override
            public void handle(Map<String, Class<?>> routeMap) {
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY, EarnMoneyActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_HISTORY, EarnMoneyHistoryListActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_RANK, EarnMoneyRankListActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_DEPOSIT, EarnMoneyDepositActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_SHARE, EarnMoneyShareActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ME_MY_GLOBAL_MESSAGE, MyGlobalMessageActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_ABOUT_US, AboutUsActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SETTING, OtherSettingsActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SETTING_FLOAT, FloatSettingActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MASTER_SETTING, MasterSettingActivity.class);
            }
        });
    }

    public static MeService getHttpModel() {
        // The service is copied into a local strong reference, so it cannot be cleared between the
        // null check and the return.
        MeService service = null == meModel ? null : meModel.get();
        if (null == service) {
            // The second check inside the lock stops two threads that both saw null from each
            // creating a service.
            synchronized (MeClient.class) {
                service = null == meModel ? null : meModel.get();
                if (null == service) {
                    service = new MeHttpModel();
                    meModel = new WeakReference<>(service);
                }
            }
        }
        return service;
    }
}
