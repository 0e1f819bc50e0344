/*
 * Adds and deletes test persons for an app user by posting OkHttp forms under
 * NetConfig.GET_URL_NEW and passing the caller's Callback to SmHttpClient.executePost.
 */
package com.galbedex.base.model.net.model;

import android.content.Context;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.impl.TestUserManager;

import okhttp3.Callback;
import okhttp3.FormBody;

public class TestUserManagerImpl implements TestUserManager {
    @Override
    public void addTestUser(Context mContext, long appuserId, String realName, String sex, String birthTime, String birthAddress, int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "testuser/addtestuser.html";
        // Each String argument goes through String.valueOf, so a null name, sex, birth time or
        // address is sent as the text "null" rather than failing.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("realname", String.valueOf(realName))
                .add("sex", String.valueOf(sex))
                .add("birthtime", String.valueOf(birthTime))
                .add("birthaddress", String.valueOf(birthAddress))
                .build();
        // Both branches post the same body, and the else covers every value other than 0, so any i
        // sends the request.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }

    @Override
    public void deleteTestUser(Context mContext, long appuserId, long testUserId, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "testuser/deletetestuser.html";
        // The test person is named only by its id, sent together with appuserId.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("testuserid", String.valueOf(testUserId))
                .build();
        SmHttpClient.executePost(url, body, baseNetCallback);
    }
}
