/*
 * Application entry point that wires up every library and module before any screen runs.
 * attachBaseContext installs MultiDex first, so classes from secondary dex files can load once
 * onCreate begins. onCreate then initializes the router, the global context, networking against
 * NetConfig.GET_URL_NEW, click analytics, the image loader and the feature modules. Next it hands
 * the router's route map to ActivityRouter and starts IM. Crash reporting goes through both
 * CrashHandler and Bugly, with Umeng's own catching turned off. Activity routes are registered
 * last.
 */
package com.galbedex.sm;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.chenenyu.router.Configuration;
import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.util.CrashHandler;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.UIUtils;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.NetLib;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.sm.glide.GlideImageLoader;
import com.galbedex.sm.module.hb.HBBuild;
import com.galbedex.sm.module.hb.activity.QDActivity;
import com.galbedex.sm.module.hb.activity.VIPClubActivity;
import com.galbedex.sm.module.im.IMRouteRegistry;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.module.quesnews.news.VideoDetailActivity;
import com.galbedex.sm.module.quesnews.test.MoreTestActivity;
import com.galbedex.sm.module.social.views.MySocialActivity;
import com.galbedex.sm.module.social.views.SocialAddActivity;
import com.galbedex.sm.module.social.views.SocialDetailActivity;
import com.galbedex.sm.module.social.views.SocialTopicDetailActivity;
import com.galbedex.sm.module.social.views.SocialTopicListActivity;
import com.galbedex.sm.ui.WelcomeActivity;
import com.galbedex.sm.ui.views.home.ApplyToBeMasterActivity;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.SearchActivity;
import com.galbedex.sm.ui.views.info.BindPhoneActivity;
import com.galbedex.sm.ui.views.info.DailyAlmanacActivity;
import com.galbedex.sm.ui.views.info.InitDataActivity;
import com.galbedex.sm.ui.views.info.InitEmailActivity;
import com.galbedex.sm.ui.views.info.InitIntrodictionActivity;
import com.galbedex.sm.ui.views.info.InitNickNameActivity;
import com.galbedex.sm.ui.views.info.InitNoteActivity;
import com.galbedex.sm.ui.views.login.LoginActivity;
import com.galbedex.sm.ui.views.login.PhoneFindAndRegisterActivity;
import com.galbedex.sm.ui.views.login.PhoneLoginActivity;
import com.galbedex.sm.ui.views.myinfo.AddAccountActivity;
import com.galbedex.sm.ui.views.myinfo.CheckDepositActivity;
import com.galbedex.sm.ui.views.myinfo.ContactsActivity;
import com.galbedex.sm.ui.views.myinfo.EvaluationActivity;
import com.galbedex.sm.ui.views.myinfo.FavoriteActivity;
import com.galbedex.sm.ui.views.myinfo.FollowAndFansActivity;
import com.galbedex.sm.ui.views.myinfo.GoldChargeListActivity;
import com.galbedex.sm.ui.views.myinfo.IntegralHistoryActivity;
import com.galbedex.sm.ui.views.myinfo.MentionActivity;
import com.galbedex.sm.ui.views.myinfo.MentionRecordActivity;
import com.galbedex.sm.ui.views.myinfo.MyDraftBoxActivity;
import com.galbedex.sm.ui.views.myinfo.MyFootActivity;
import com.galbedex.sm.ui.views.myinfo.MyPlatFormMessageActivity;
import com.galbedex.sm.ui.views.myinfo.MyPublicRecordActivity;
import com.galbedex.sm.ui.views.myinfo.MyReplyActivity;
import com.galbedex.sm.ui.views.myinfo.RuckActivity;
import com.galbedex.sm.ui.views.myinfo.SettingImageShowActivity;
import com.galbedex.sm.ui.views.myinfo.UserInfoActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext is the earliest hook in the application, which is why MultiDex is
        // installed here and not in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // After super, the router is initialized with debuggable taken from AppBuildInfo.debug
        // (false) and the "app" module registered, before any handleRouteTable call below.
        super.onCreate();

        /* Router */
        Router.initialize(new Configuration.Builder().setDebuggable(AppBuildInfo.debug).registerModules("app").build());
        SmApplication.init(this);//设置全局应用上下文

        //网络和组件库
        NetLib.init(this, NetConfig.GET_URL_NEW);
        // Click analytics uses the same server URL as NetLib, with the default channel.
        SmClickAgent.init(NetConfig.GET_URL_NEW, BaseConfig.DEFAULT_CHANNEL);
        // The Glide-based loader singleton becomes NetLib's image loader.
        NetLib.initImageLoader(GlideImageLoader.getInstance());
        HBBuild.init(this);
        UIUtils.init(this);
        // These module calls run in sequence after networking and UI utilities are set up and
        // before the route table is handed over.
        Qince.injectRouteInfo();
        IMRouteRegistry.registerRoutes();//im
        MeClient.init(this);
        QuesNewsRouter.init(this);
        LiveAppointmentManager.init(this);
        // The handler gives ActivityRouter the route map that the router passes in, so
        // ActivityRouter can resolve the paths registered by the routing library.
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeMap) {
                ActivityRouter.getInstance().setRouterMap(routeMap);
            }
        });

        /* 初始化IM */
        RongImManager.getInstance().init(this);
        // Umeng stops catching uncaught exceptions, leaving crash capture to CrashHandler and
        // Bugly below.
        MobclickAgent.setCatchUncaughtExceptions(false);
        /* 初始化异常收集 */
        CrashHandler.getInstance().init(this);
        String packageName = this.getPackageName();
        String processName = SmApplication.getCurProcessName(this);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Uploads are allowed only from the main process, whose name equals the package name, or
        // when the process name cannot be found. A secondary process such as "pkg:remote" does not
        // upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(BaseConfig.DEFAULT_CHANNEL);  //设置渠道
        /* 设置为非开发设备 */
        CrashReport.setIsDevelopmentDevice(this, false);
        // Bugly calls this when a crash is handled and attaches the returned map to the report.
        // synchronized keeps concurrent crash threads from overlapping, and LinkedHashMap keeps
        // uid before username.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                Map<String, String> m = new LinkedHashMap<>();

                // The "" + concatenation turns the user id into a string. A null value becomes the
                // text "null" instead of failing.
                m.put("uid", "" + (UserDataManager.getInstance().getUserId()));
                // The username is added only when user system data exists, so reports made before
                // login carry only uid.
                if (UserDataManager.getInstance().getUserSystem() != null) {
                    m.put("username", "" + (UserDataManager.getInstance().getUserSystem().getUserName()));
                }
                return m;
            }

        });
        // The Bugly app id is read from the manifest meta-data key META_BUYLG_APPID. The third
        // argument turns off Bugly's debug mode. The strategy is fully set up above because it is
        // passed in here.
        CrashReport.initCrashReport(getApplicationContext(), AppUtil.getAppMetaData(this, "META_BUYLG_APPID"), false, strategy);
        // Activity routes are registered after every other setup step in onCreate.
        registerActivityRoutes();
    }

    /**
     * Puts route-path constants from ActivityRouterConfig into the router's map, each pointing to
     * an Activity class. A later put with an equal key replaces the earlier class.
     */
    private static void registerActivityRoutes() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeMap) {
                //public
                routeMap.put(ActivityRouterConfig.WEBVIEW_ACTIVITY, WebViewActivity.class);
                routeMap.put(ActivityRouterConfig.WELCOME_ACTIVITY, WelcomeActivity.class);
                routeMap.put(ActivityRouterConfig.DAILY_ALMANAC_ACTIVITY, DailyAlmanacActivity.class);
                //home
                routeMap.put(ActivityRouterConfig.APPLY_TO_MASTER_ACTIVITY, ApplyToBeMasterActivity.class);
                // Keys and classes are paired as written; the sign-in key opens VIPClubActivity
                // and the pocket key opens QDActivity.
                routeMap.put(ActivityRouterConfig.SIGN_IN_ACTIVITY, VIPClubActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_REA_POCKET, QDActivity.class);
                routeMap.put(ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY, MainFragmentActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MORE_PAY_TEST, MoreTestActivity.class);
                // MyPublicRecordActivity is also registered under ACTIVITY_MY_PUBLIC further down,
                // so two route keys lead to the same screen.
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_PUBLIC_RECORD, MyPublicRecordActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SEARCH, SearchActivity.class);
                //info
                routeMap.put(ActivityRouterConfig.ACTIVITY_BINDPHONE, BindPhoneActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_USER_INFO, UserInfoActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_USER_DATA, InitDataActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_EMAIL, InitEmailActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_INTRODUCTION, InitIntrodictionActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_NICKNAME, InitNickNameActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_NOTE, InitNoteActivity.class);
                //information
                routeMap.put(ActivityRouterConfig.ACTIVITY_INFORMAITION, InformationActivity.class);
                //social 广场
                routeMap.put(ActivityRouterConfig.ACTIVITY_SOCIAL_ADD, SocialAddActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SOCIAL_DETAIL, SocialDetailActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SOCIAL_TOPPIC_DETAIL, SocialTopicDetailActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SOCIAL_TOPPIC_LIST, SocialTopicListActivity.class);
                //video
                routeMap.put(ActivityRouterConfig.ACTIVIT_VIDEO_DETAIL, VideoDetailActivity.class);
                //login
                routeMap.put(ActivityRouterConfig.ACTIVITY_PHONE_FIND_REGISTER, PhoneFindAndRegisterActivity.class);
                // The main login key opens LoginActivity; the phone key opens PhoneLoginActivity.
                routeMap.put(ActivityRouterConfig.ACTIVITY_LOGIN_MAIN, LoginActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_LOGIN_PHONE, PhoneLoginActivity.class);
                //myinfo
                routeMap.put(ActivityRouterConfig.ACTIVITY_ADD_ACCOUNT, AddAccountActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_CHECK_GOLD, CheckDepositActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_EVALUTAION, EvaluationActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_FANS, FollowAndFansActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_GOLD_LIST, GoldChargeListActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_INTEGRAL_HISTORY, IntegralHistoryActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MENTION, MentionActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MENTION_RECORD, MentionRecordActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_FAVORITE, FavoriteActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_FOOTER, MyFootActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_PRATFORM_MESSAGE, MyPlatFormMessageActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_DRAFTBOX, MyDraftBoxActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_REPLY, MyReplyActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_SOCIAL, MySocialActivity.class);
                // Second key for MyPublicRecordActivity, which is also mapped under
                // ACTIVITY_MY_PUBLIC_RECORD in the home group.
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_PUBLIC, MyPublicRecordActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_MY_RUCK, RuckActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_SETTING_IMAGE, SettingImageShowActivity.class);
                // ContactsActivity is the last entry; the handler returns nothing, so all
                // registration happens through these puts.
                routeMap.put(ActivityRouterConfig.ACTIVITY_CONTACTS, ContactsActivity.class);

            }
        });
    }

}
