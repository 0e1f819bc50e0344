/*
 * Declares adding and deleting test persons stored under an app user, with the server's answer
 * sent to the OkHttp Callback.
 */
package com.galbedex.base.model.net.impl;

import android.content.Context;

import okhttp3.Callback;

public interface TestUserManager {
     //添加测试人
    void addTestUser(Context context, long appuserId,String realName,String sex,String birthTime,String birthAddress, int i,Callback callback);
     //删除测试人
    void deleteTestUser(Context context, long appuserId,long testUserId,Callback callback);
}
