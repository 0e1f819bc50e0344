package com.galbedex.base.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityParamsConfig;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.fx.FloatWindowManager;
import com.galbedex.base.views.widget.fx.FloatingService;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.PrepaidJsonB;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ActivityRouter {

    /**
     * Route table supplied through setRouterMap; this class only stores it and returns it from
     * getRouterMap, and never consults it when navigating.
     */
    private Map<String, Class<?>> routerMap;

    /**
     * Tells the caller whether the user chose to turn the floating window on (true) or off (false)
     * in the deprecated openFloatWindow dialogs.
     */
    public interface FloatWindowCallback {
        void isSelected(boolean isFloat);
    }

    private static ActivityRouter router;

    private ActivityRouter() {

    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the class lock stops two racing threads from each creating one.
     */
    public static ActivityRouter getInstance() {
        if (router == null) {
            synchronized (ActivityRouter.class) {
                if (router == null) {
                    router = new ActivityRouter();
                }
            }
        }
        return router;
    }

    public void setRouterMap(Map<String, Class<?>> routerMap) {
        this.routerMap = routerMap;
    }

    public Map<String, Class<?>> getRouterMap() {
        return this.routerMap;
    }

    /**
     * @param activity    源Activity
     * @param url         目标activity的url跳转地址
     * @param requestCode requestCode
     */
    public static void startActivity(Context activity, String url, int requestCode) {
        // If checkActivity has already launched the url (chat-room route) or rejected it, nothing
        // more is started; otherwise Router opens the route with the given request code.
        if (checkActivity(activity, url, null, false)) return;
        Router.build(url).requestCode(requestCode).go(activity);
    }

    /**
     * getIntent
     *
     * @param context context
     * @param url     url
     * @return Intent
     */
    public static Intent getIntent(Context context, String url) {
        // Resolves the route to an Intent without starting it; chat-room urls are not rewritten
        // here, unlike in the startActivity overloads.
        return Router.build(url).getIntent(context);
    }

    /**
     * Launches a route with string extras. checkActivity diverts chat-room urls before any Intent
     * is built. If Router resolves no Intent, the call returns without doing anything.
     * putExtra2Intent drops empty or null extra values.
     */
    public static void startActivity(Context context, String url, Map<String, String> intentData, boolean isFlagActivityNew, int requestCode) {
        if (checkActivity(context, url, intentData, isFlagActivityNew)) {
            return;
        }

        Intent intent = Router.build(url).requestCode(requestCode).getIntent(context);
        if (intent == null) {
            return;
        }

        // NEW_TASK is needed when the caller is not an Activity, for example a Service or the
        // application context.
        if (isFlagActivityNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        putExtra2Intent(intentData, intent);

        // Only an Activity can receive a result, so requestCode is used there; from any other
        // Context it is ignored and a plain startActivity is made.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Copies each non-empty value as a String extra. A null map does nothing, and keys with null
     * or empty values are skipped: {a=1, b=""} yields only the extra a=1.
     */
    private static void putExtra2Intent(Map<String, String> intentData, Intent intent) {
        // 填入数据
        if (intentData != null) {
            Set<String> keySet = intentData.keySet();
            for (String key : keySet) {
                String value = intentData.get(key);
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra(key, value);
                }
            }
        }
    }

    /**
     * Returns true when the caller must stop: either the url contains the chat-room route and was
     * launched here, or urlRequest returned null for it. Returns false for every other url,
     * including null or empty ones, so normal routing goes on.
     */
    private static boolean checkActivity(Context context, String url, Map<String, String> intentData, boolean isFlagActivityNew) {
        if ((!TextUtils.isEmpty(url)) && url.contains(ActivityRouterConfig.ACTIVITY_LIVE_CHARROOM)) {
            Map<String, String> urlParams = StringUtil.urlRequest(url);
            if (urlParams == null) {
                return true;
            }
            Uri.Builder urlBuilder = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                    .buildUpon()
                    .appendPath("conversation")
                    .appendPath("chatroom");
            Set<String> keySet = urlParams.keySet();
            for (String key : keySet) {
                String value = urlParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    urlBuilder.appendQueryParameter(key, value);
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, urlBuilder.build());
            // Launch failures are only printed. The method still returns true, so the caller does
            // not fall back to Router.
            try {
                if (isFlagActivityNew) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                putExtra2Intent(intentData, intent);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 打开个人中心
     *
     * @param context 源Activity
     * @param userId  userId
     */
    public static void startUserInfoActivity(Context context, long userId) {
        // Produces ACTIVITY_USER_INFO?idstr=<userId>; userId 42 gives ...?idstr=42.
        Map<String, String> map = new HashMap<>();
        map.put("idstr", String.valueOf(userId));
        String objs = getQueryString(map);
        Router.build(ActivityRouterConfig.ACTIVITY_USER_INFO + "?" + objs).go(context);
    }

    /**
     * 快速打开网页
     *
     * @param context   源Activity
     * @param title     标题
     * @param url       地址
     * @param image     分享图片的地址
     * @param shareKind 分享的类型
     */
    public static void startWebViewActivity(Context context, String title, String url, String image, int shareKind) {
        // Delegates with url as the page url, an empty share url, from set to -1 so it is left out
        // of the query, and requestCode 0.
        startWebViewActivity(context, title, url, "", image, shareKind, -1, 0);
    }

    /**
     * 打开网页
     *
     * @param context     源Activity
     * @param title       标题
     * @param url         地址
     * @param from        类型
     * @param requestCode requestCode
     */
    public static void startWebViewActivity(Context context, String title, String url, int from, int requestCode) {
        // Delegates with shareKind -1 and an empty share image, so the query holds only title,
        // plus from when from is not negative.
        startWebViewActivity(context, title, url, "", "", -1, from, requestCode);
    }

    /**
     * 打开网页
     *
     * @param context  源Activity
     * @param webUrl   地址
     * @param masterid 大师id
     */
    public static void startMasterWebActivity(Context context, String webUrl, long masterid) {
        // A fixed title, shareKind 11 and the master id go into the query. The page url travels as
        // a Router extra rather than inside the route query, which getQueryString does not encode.
        Map<String, String> maps = new HashMap<>();
        maps.put("title", "大师详情");
        maps.put("shareKind", String.valueOf(11));
        maps.put("masteruid", String.valueOf(masterid));
        final String objs = getQueryString(maps);
        Router.build(ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + objs).with("url", webUrl).go(context);
    }

    /**
     * shareKind -1 means "not given", and any negative from is treated the same way; both keys are
     * then left out of the query. Title is always added, and a null title appears as the text null
     * because StringBuilder appends it. Example: title "News", shareKind 3 and from -1 give
     * WEBVIEW_ACTIVITY?title=News&shareKind=3, with key order following HashMap iteration. The
     * page url, share url and image go as Router extras.
     */
    public static void startWebViewActivity(Context context, String title, String oUrl, String url, String image, int shareKind, int from,
                                            int requestCode) {
        Map<String, String> maps = new HashMap<>();
        maps.put("title", title);
        if (shareKind != -1) {
            maps.put("shareKind", String.valueOf(shareKind));
        }
        if (from > -1) {
            maps.put("from", String.valueOf(from));
        }
        final String objs = getQueryString(maps);

        Router.build(ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + objs)
                .with("url", oUrl)
                .with("shareUrl", url)
                .with("shareImage", image)
                .requestCode(requestCode)
                .go(context);
    }

    /**
     * 打开网页
     *
     * @param context     源
     * @param params      参数
     * @param requestCode requestCode
     */
    public static void startWebViewActivity(Context context, Map<String, Object> params, int requestCode) {
        // params must not be null. Missing entries fall back to the defaults below. Unlike the
        // other overload, from, to and shareKind are always put in the query, as -1 when absent.
        Object sharecontent = params.get("shareContent");
        Object shareUrl = params.get("shareUrl");
        Object url = params.get("url");

        Object title = params.get("title");
        Object from = params.get("from");
        Object to = params.get("to");
        Object shareKind = params.get("shareKind");
        Object image = params.get("shareImage");
        if (title == null) {
            title = "";
        }
        // Blank share text falls back to the title, and a blank share url falls back to the page
        // url. For example, params holding only url=X and title=T share T and X.
        if (sharecontent == null || TextUtils.isEmpty(sharecontent + "")) {
            sharecontent = title;
        }

        if (url == null) {
            url = "";
        }

        if (shareUrl == null || TextUtils.isEmpty(shareUrl + "")) {
            shareUrl = url;
        }

        if (from == null) {
            from = -1;
        }
        if (to == null) {
            to = -1;
        }
        if (shareKind == null) {
            shareKind = -1;
        }
        if (image == null || TextUtils.isEmpty(image + "")) {
            image = "";
        }

        // Each value is turned into a String with + "", so an Integer 5 becomes "5".
        ArrayMap<String, String> maps = new ArrayMap<>();
        maps.put("title", title + "");
        maps.put("from", from + "");
        maps.put("to", to + "");
        maps.put("shareKind", shareKind + "");
        final String objs = getQueryString(maps);

        Router.build(ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + objs)
                .with("url", url)
                .with("shareUrl", shareUrl)
                .with("shareImage", image)
                .with("shareContent", sharecontent + "")
                .requestCode(requestCode)
                .go(context);
    }

    /**
     * 跳转到登录页
     *
     * @param context 源
     */
    public static void goToLoginActivity(Context context) {
        // Sends the fixed flags i=0, isClose=true and IsToMain=true to the login route as query
        // parameters.
        Map<String, String> maps = new HashMap<>();
        maps.put("i", String.valueOf(0));
        maps.put("isClose", String.valueOf(true));
        maps.put("IsToMain", String.valueOf(true));
        String objs = getQueryString(maps);
        Router.build(ActivityRouterConfig.ACTIVITY_LOGIN_MAIN + "?" + objs).go(context);
    }

    /**
     * 打开充值页
     *
     * @param context     源Activity
     * @param deposit     deposit
     * @param goldCount   goldCount
     * @param payway      payway
     * @param requestCode requestCode
     */
    public static void startPayActivity(Context context, int deposit, int goldCount, String payway, int requestCode) {
        // The caller's payway string goes into the content field, while the payway field is fixed
        // to "1,2,5" and the id to 1. The object is serialized with Gson and passed as the data
        // query value, next to deposit_type=2.
        PrepaidJsonB prepaidJsonB = new PrepaidJsonB();
        prepaidJsonB.setJinbi(goldCount);
        prepaidJsonB.setJine(deposit);
        prepaidJsonB.setContent(payway);
        prepaidJsonB.setPayway("1,2,5");
        prepaidJsonB.setId(1);
        Map<String, String> maps = new HashMap<>();
        maps.put("deposit_type", String.valueOf(2));
        maps.put("data", GsonSingleton.getInstance().toJson(prepaidJsonB));
        String objs = getQueryString(maps);
        Router.build(ActivityRouterConfig.ACTIVITY_CHECK_GOLD + "?" + objs).requestCode(requestCode).go(context);
    }

    /**
     * 打开充值页
     *
     * @param fragment    源Fragment
     * @param deposit     deposit
     * @param goldCount   goldCount
     * @param payway      payway
     * @param requestCode requestCode
     */
    public static void startPayActivity(Fragment fragment, int deposit, int goldCount, String payway, int requestCode) {
        // Builds the same request as the Context overload, but hands it to Router with the
        // Fragment as the source.
        PrepaidJsonB prepaidJsonB = new PrepaidJsonB();
        prepaidJsonB.setJinbi(goldCount);
        prepaidJsonB.setJine(deposit);
        prepaidJsonB.setContent(payway);
        prepaidJsonB.setPayway("1,2,5");
        prepaidJsonB.setId(1);
        Map<String, String> maps = new HashMap<>();
        maps.put("deposit_type", String.valueOf(2));
        maps.put("data", GsonSingleton.getInstance().toJson(prepaidJsonB));
        String objs = getQueryString(maps);
        Router.build(ActivityRouterConfig.ACTIVITY_CHECK_GOLD + "?" + objs).requestCode(requestCode).go(fragment);
    }

    /**
     * 开始积分商城
     *
     * @param context 源Activity
     */
    public static void startIntegralMallActivity(Context context) {
        // Uses requestCode 0.
        startIntegralMallActivity(context, 0);
    }

    /**
     * 开始积分商城
     *
     * @param context     源Activity
     * @param requestCode requestCode
     */
    public static void startIntegralMallActivity(Context context, int requestCode) {
        // With no logged-in user, the login page opens instead and requestCode is not used.
        if (UserDataManager.getInstance().getUserSystem() == null) {
            goToLoginActivity(context);
            return;
        } else {
            Map<String, String> maps = new HashMap<>();
            maps.put("title", "积分商城");
            // The points url carries the current user's id and is placed as is, unencoded, as the
            // url query value of the web view route.
            maps.put("url", NetConfig.GET_URL_NEW + "point/url?uid=" + UserDataManager.getInstance().getUserSystem().getUserId());
            maps.put("to", "2");//用户积分商城
            String objs = getQueryString(maps);
            Router.build(ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + objs).requestCode(requestCode).go(context);
        }
    }

    /**
     * Joins every entry as key=value followed by '&', then cuts the last '&'. {a=1, b=2} gives
     * a=1&b=2 or b=2&a=1, depending on map iteration order. Keys and values are not encoded, and
     * null values become the text null. params must hold at least one entry: for an empty map the
     * string is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getQueryString(Map<String, String> params) {
        Set<String> keys = params.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append("=").append(params.get(key));
            sb.append("&");
        }
        String s = sb.toString();
        return s.substring(0, s.length() - 1);
    }

    /**
     * 注入 Router
     */
    public static void injectRouter() {
        // Registers four of this module's activity classes in Router's route table, each under its
        // ActivityRouterConfig path.
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeTable) {
                routeTable.put(ActivityRouterConfig.ACTIVITY_IMAGE_PAGE, ImagePageActivity.class);
                routeTable.put(ActivityRouterConfig.ACTIVITY_IMAGE_SHOWER, ImageShowerActivity.class);
                routeTable.put(ActivityRouterConfig.ACTIVITY_PDF, PDFWebViewActivity.class);
                routeTable.put(ActivityRouterConfig.ACTIVITY_DOWNLOAD_TASK, FileDownloadListActivity.class);
            }
        });
    }

    /**
     * 系统设置
     *
     * @param context source
     */
    public static void startSystemSettingActivity(Context context) {
        Intent intent = new Intent();
        // Targets the system Settings component explicitly. Only a SecurityException is caught; it
        // shows a toast asking the user to open settings by hand.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings");
        intent.setComponent(cn);
        intent.setAction("android.intent.action.VIEW");
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(context, "请手动打开设置页面", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openQQCustom(final Context context) {
        // Has two outcomes. If the app under AppUtil.PACKAGE_NAME_QQ is installed, a notice dialog
        // opens a chat deep link once the user confirms. Otherwise a dialog offers to open its
        // store page. The context must be able to host an AlertDialog.
        if (AppUtil.isAppInstalled(context, AppUtil.PACKAGE_NAME_QQ)) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("即将打开QQ客服聊天窗口。\n若消息发送失败，要先添加好友噢。")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // setFlags replaces any existing flags with NEW_TASK; this launch is
                            // not inside a try/catch.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intent1);
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("您需要先下载手机QQ客户端，才可以联系客服QQ")
                    .setPositiveButton("前往下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Uri uri = Uri.parse("market://details?id=com.tencent.mobileqq");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The store app package comes from
                                // BaseConfig.getMarketPackageName. Any exception while launching
                                // shows a toast asking for a manual download.
                                intent.setPackage(BaseConfig.getMarketPackageName(context, 0));
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                Toast.makeText(context, "打开应用市场失败，请手动下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public static void openWeChat(Context context) {
        // Opens another app's launcher component directly. If it can't be started, the exception
        // is caught and a toast says the app isn't installed.
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception e) {
            SmToast.showToast(context, "您未安装微信");
        }
    }

    /**
     * 打开悬浮窗
     *
     * @param activity activity
     * @param callback 是否开启
     */
    @Deprecated
    public static void openFloatWindow(final Activity activity, final ActivityRouter.FloatWindowCallback callback) {
        // On Lollipop and above, the flow adds a usage-access step and a window-permission check;
        // below that, it only offers starting or stopping the service. The prompt text depends on
        // whether isFloat is already set in the user setting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String msg;
            if (UserDataManager.getInstance().getUserSetting().isFloat()) {
                msg = "当前供奉悬浮窗已开启，是否要进行其他操作?";
            } else {
                msg = "开启供奉悬浮窗，您可以从桌面快速进入供奉。为不影响其他应用页面，建议您授予应用 [有权查看使用情况的应用] 权限。";
            }
            new SmDefaultDialog
                    .Builder(activity)
                    .setTitle("供奉悬浮窗设置")
                    .setMessage(msg)
                    .setPositiveButton("马上操作", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            new AlertDialog
                                    .Builder(activity)
                                    .setTitle("悬浮窗开关")
                                    .setItems(new String[]{"开启并授权", "关闭", "取消"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                            // Starts the floating service only when a FloatJson is
                                            // stored. It sets isFloat, passes the url and image
                                            // extras, reports true to the callback, then calls
                                            // checkWindow. The runnable runs synchronously in item
                                            // 0 below.
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
                                                    if (floatJson != null) {
                                                        UserDataManager.getInstance().getUserSetting().setIsFloat(true);
                                                        Intent intent = new Intent(activity, FloatingService.class);
                                                        intent.putExtra(FloatingService.URL, floatJson.getGodurl());
                                                        intent.putExtra(FloatingService.IMG, floatJson.getGodLocalImage());
                                                        activity.startService(intent);
                                                        if (callback != null) {
                                                            callback.isSelected(true);
                                                        }

                                                        checkWindow(activity);
                                                    }
                                                }
                                            };
                                            // Item 0 turns the window on and item 1 turns it off.
                                            // Item 2 matches no case, so only the dismiss above
                                            // happens.
                                            switch (which) {
                                                case 0:
                                                    runnable.run();

                                                    // Runs even when no FloatJson is stored. If
                                                    // ScreenUtils.isSwitch returns false,
                                                    // ScreenUtils.startSavityActivity is called;
                                                    // otherwise a toast says the permission is already
                                                    // granted.
                                                    if (!ScreenUtils.isSwitch(activity)) {
                                                        ScreenUtils.startSavityActivity(activity);
                                                    } else {
                                                        Toast.makeText(activity, "您已经授权 [有权查看使用情况的应用] 权限", Toast.LENGTH_SHORT).show();
                                                    }
                                                    break;
                                                case 1:
                                                    // Turning off reports false first, then stops
                                                    // FloatingService and clears isFloat, whether or not
                                                    // the service was running.
                                                    if (callback != null) {
                                                        callback.isSelected(false);
                                                    }

                                                    Intent intent = new Intent(activity, FloatingService.class);
                                                    activity.stopService(intent);
                                                    UserDataManager.getInstance().getUserSetting().setIsFloat(false);

                                                    break;
                                            }
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            String msg;
            if (UserDataManager.getInstance().getUserSetting().isFloat()) {
                msg = "当前供奉悬浮窗已开启，是否要进行其他操作?";
            } else {
                msg = "开启供奉悬浮窗，您可以从桌面快速进入供奉。";
            }
            new SmDefaultDialog
                    .Builder(activity)
                    .setTitle("供奉悬浮窗设置")
                    .setMessage(msg)
                    .setPositiveButton("马上操作", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            new AlertDialog
                                    .Builder(activity)
                                    .setTitle("悬浮窗开关")
                                    .setItems(new String[]{"开启", "关闭", "取消"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                            // Offers the same choices as above, but without the
                                            // usage-access step or checkWindow. Choosing on does
                                            // nothing, and the callback is not called, when no
                                            // FloatJson is stored.
                                            switch (which) {
                                                case 0:
                                                    FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
                                                    if (floatJson != null) {
                                                        UserDataManager.getInstance().getUserSetting().setIsFloat(true);
                                                        Intent intent = new Intent(activity, FloatingService.class);
                                                        intent.putExtra(FloatingService.URL, floatJson.getGodurl());
                                                        intent.putExtra(FloatingService.IMG, floatJson.getGodLocalImage());
                                                        activity.startService(intent);
                                                        if (callback != null) {
                                                            callback.isSelected(true);
                                                        }
                                                    }
                                                    break;
                                                case 1:
                                                    if (callback != null) {
                                                        callback.isSelected(false);
                                                    }

                                                    Intent intent = new Intent(activity, FloatingService.class);
                                                    activity.stopService(intent);
                                                    UserDataManager.getInstance().getUserSetting().setIsFloat(false);

                                                    break;
                                            }
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

        }
    }

    /**
     * Picks the main route's type from the first substring of the package name that matches,
     * checked in the order sm8, sm6, sm3, sm5, sm1, bzsm; any other package gets type=sm. A
     * package containing sm6 yields MAIN_FRAGMENT_ACTIVITY?type=sm6, and one containing both sm3
     * and sm1 yields sm3.
     */
    @NotNull
    public static Intent getMainActivityByPackageName(Context context) {
        String packageName = context.getPackageName();
        String url = ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY;
        if (packageName.contains("sm8")) {
            url = url + "?type=sm8";
        } else if (packageName.contains("sm6")) {
            url = url + "?type=sm6";
        } else if (packageName.contains("sm3")) {
            url = url + "?type=sm3";
        } else if (packageName.contains("sm5")) {
            url = url + "?type=sm5";
        } else if (packageName.contains("sm1")) {
            url = url + "?type=sm1";
        } else if (packageName.contains("bzsm")) {
            url = url + "?type=bzsm";
        } else {
            url = url + "?type=sm";
        }
        return Router.build(url).getIntent(context);

    }

    public static void startMainActivity(Context context, int state1, int state2) {
        // Passes the two page indexes as extras; no NEW_TASK flag is added here.
        Intent intent = getMainActivityByPackageName(context);
        intent.putExtra(ActivityParamsConfig.MainView.PAGE_1, state1);
        intent.putExtra(ActivityParamsConfig.MainView.PAGE_2, state2);
        context.startActivity(intent);
    }

    public static void startMainActivity(final Activity activity, final boolean isLogin) {

        // Reads the class registered for the main route from Router's table. If one exists, every
        // other activity on the ActivityManagerUtil stack is popped; if not, all of them are. Then
        // the main route is started with isLogin and the caller is finished.
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeTable) {
                Class<?> mainCls = routeTable.get(ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY);
                if (mainCls != null) {
                    ActivityManagerUtil.getScreenManager().popAllActivityExceptOne(mainCls);
                } else {
                    ActivityManagerUtil.getScreenManager().popAllActivity();
                }
                Intent intent = getMainActivityByPackageName(activity);
                intent.putExtra(ActivityParamsConfig.MainView.LOGIN, isLogin);
                // setFlags replaces the existing flags rather than adding to them, leaving only
                // CLEAR_TOP. The caller is finished after the start so it does not stay behind the
                // main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * 跳转到发短信
     *
     * @param context context
     * @param phone   手机号
     * @param body    短信内容
     */
    public static void startSMSEditActivity(Context context, String phone, String body) {
        // The number is appended to smsto: as given, and the text goes in the sms_body extra; any
        // launch failure shows a toast.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "短信页面打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开悬浮窗
     *
     * @param context context
     */
    public static void openFloatWindow(Context context) {
        // Starts the floating service only when a FloatJson with a non-empty local image exists,
        // and also passes where to show the window, taken from the user setting. Otherwise it does
        // nothing and isFloat is left unchanged. Unlike the deprecated dialog version, it has no
        // callback and no permission check.
        FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
        if (floatJson != null && !TextUtils.isEmpty(floatJson.getGodLocalImage())) {
            UserDataManager.getInstance().getUserSetting().setIsFloat(true);
            Intent intent = new Intent(context, FloatingService.class);
            intent.putExtra(FloatingService.URL, floatJson.getGodurl());
            intent.putExtra(FloatingService.IMG, floatJson.getGodLocalImage());
            intent.putExtra(FloatingService.WHERE_2_SHOW, UserDataManager.getInstance().getUserSetting().getWhere2ShowFloatView());
            context.startService(intent);
        }
    }

    /**
     * Shows a one-button notice only when FloatWindowManager.checkPermission returns false; the
     * service has already been started in either case.
     */
    private static void checkWindow(Activity activity) {
        if (!FloatWindowManager.getInstance().checkPermission(activity)) {
            new SmDefaultDialog
                    .Builder(activity)
                    .setMessage("已开启供奉悬浮窗。若桌面悬浮窗未成功启动，请在[设置]中开启悬浮窗授权。")
                    .setNegativeButton("知道了", null)
                    .showPositiveButton(false)
                    .show();
        }
    }
}
