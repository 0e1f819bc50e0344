/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): gives the location module the users it
 * shows.
 */
package io.rong.imkit.plugin.location;

import io.rong.imlib.model.UserInfo;

public interface IUserInfoProvider {

    void getUserInfo(String userId, UserInfoCallback callback);

    interface UserInfoCallback {
        void onGotUserInfo(UserInfo userInfo);
    }
}
