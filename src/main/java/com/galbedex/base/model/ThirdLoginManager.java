/*
 * Signs a user in through a third-party platform in three chained asynchronous steps. First the
 * platform grants access, then the user's profile is fetched, then a UserSystem built from that
 * profile is registered on the server. Each step is started only from the previous step's
 * onComplete. Both platform steps use an AuthListener bound to the same callback, so a failure or
 * cancel at either step ends the login. The map returned by the access step is not used; only the
 * profile map feeds registerToServer.
 */
package com.galbedex.base.model;

import android.app.Activity;
import android.text.TextUtils;

import com.galbedex.base.R;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录（微信、QQ、微博）：先向平台授权（UMShareAPI.doOauthVerify），再取平台上的用户资料
 * （getPlatformInfo），然后以平台账号注册/登录到服务器（PostModel.register，QQ 用 qqRegister）。
 * 服务器的返回（用户 JSON，或 "not_exist"、"-1"）交给 callback。
 * 授权被取消时 callback 直接 onComplete；授权或取资料失败时 callback.onError。
 */
public class ThirdLoginManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ThirdLoginManager instance;

    private ThirdLoginManager() {
    }

    public static ThirdLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null) {
                    instance = new ThirdLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 微信、微博等平台登录
     */
    public void loginByThird(Activity activity, SHARE_MEDIA platform, SimpleSubscriber<String> callback) {
        // The -1 is never read, because registerToServer passes qqLogin on only when the platform
        // is SHARE_MEDIA.QQ.
        login(activity, platform, -1, callback);
    }

    /**
     * QQ 登录
     *
     * @param qqLogin 1：新的 QQ 登录；0：老用户的 QQ 登录（作为 qqlogin 参数交给服务器）
     */
    public void loginByQQ(Activity activity, int qqLogin, SimpleSubscriber<String> callback) {
        login(activity, SHARE_MEDIA.QQ, qqLogin, callback);
    }

    /**
     * The profile fetch is nested inside the access listener's onComplete, so it only runs after
     * access succeeds. A cancel at either step skips registration entirely.
     */
    private void login(final Activity activity, final SHARE_MEDIA platform, final int qqLogin,
                       final SimpleSubscriber<String> callback) {
        final UMShareAPI api = UMShareAPI.get(activity);
        api.doOauthVerify(activity, platform, new AuthListener(activity, callback) {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                api.getPlatformInfo(activity, platform, new AuthListener(activity, callback) {
                    @Override
                    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> profile) {
                        registerToServer(activity, platform, qqLogin, profile, callback);
                    }
                });
            }
        });
    }

    private void registerToServer(Activity activity, SHARE_MEDIA platform, int qqLogin, Map<String, String> profile,
                                  SimpleSubscriber<String> callback) {
        // 微信以 unionid 作为登录名（同一用户在各应用相同），其他平台用 uid / openid
        String dlname = first(profile, "unionid", "uid", "openid");
        // If profile is null, or none of the three keys has a non-empty value, the server is not
        // called and the callback gets the generic login-failed error instead.
        if (TextUtils.isEmpty(dlname)) {
            if (callback != null) {
                callback.onError(new ReturnJsonCodeException(activity.getString(R.string.base_net_login_failed)));
            }
            return;
        }
        UserSystem user = new UserSystem();
        user.setLoginName(dlname);
        user.setUserName(first(profile, "name", "screen_name"));
        user.setUserHeadUrl(first(profile, "iconurl", "profile_image_url"));
        String gender = first(profile, "gender");
        // A missing gender leaves sex unset. Any value other than the three accepted ones, for
        // example "f", sets 0.
        if (gender != null) {
            user.setSex(("男".equals(gender) || "m".equalsIgnoreCase(gender) || "1".equals(gender)) ? 1 : 0);
        }
        // QQ goes to qqRegister, which also receives qqLogin; every other platform uses register
        // with the login name and user only.
        if (platform == SHARE_MEDIA.QQ) {
            HttpManager.getPostModelImpl().qqRegister(dlname, qqLogin, user, callback);
        } else {
            HttpManager.getPostModelImpl().register(dlname, user, callback);
        }
    }

    /**
     * Returns the value of the first key whose value is non-empty. For example, with name "" and
     * screen_name "Tom", first(profile, "name", "screen_name") gives "Tom". It returns null when
     * the map is null or no key matches.
     */
    private static String first(Map<String, String> data, String... keys) {
        if (data == null) {
            return null;
        }
        for (String key : keys) {
            String value = data.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 授权和取资料共用的失败、取消处理
     */
    private abstract static class AuthListener implements UMAuthListener {
        private final Activity activity;
        private final SimpleSubscriber<String> callback;

        AuthListener(Activity activity, SimpleSubscriber<String> callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (callback != null) {
                String message = activity.getString(R.string.base_net_login_failed);
                // The platform's message, when present, is appended after a full-width colon,
                // giving the login-failed text followed by "：" and the throwable's message.
                if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                    message = message + "：" + t.getMessage();
                }
                callback.onError(new ReturnJsonCodeException(message));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancel ends the flow with onComplete and no onNext, so callers see neither a value
            // nor an error.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
