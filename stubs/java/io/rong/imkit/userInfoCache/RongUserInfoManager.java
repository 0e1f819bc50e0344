/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's cache of users it has been told
 * about. Setting a user posts it on the kit's event bus so shown rows refresh.
 */
package io.rong.imkit.userInfoCache;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cached user, or null when none has been set for userId.
     */
    public synchronized UserInfo getUserInfo(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        synchronized (this) {
            users.put(userInfo.getUserId(), userInfo);
        }
        EventBus.getDefault().post(userInfo);
    }
}
