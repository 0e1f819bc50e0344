/*
 * Adds and removes questions in a user's favorites. Each method builds an OkHttp form POST under
 * NetConfig.GET_URL_NEW and passes the caller's Callback to SmHttpClient.executePost.
 */
package com.galbedex.base.model.net.model;

import android.content.Context;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.impl.MyFavoriteManager;

import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * 我的收藏 manager 实现类
 */

public class MyFavoriteManagerImpl implements MyFavoriteManager {

    /**
     * 添加我的收藏
     */
    @Override
    public void addStarsignTarotFavorite(Context mContext, long appuserId, int questionId, int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/addmyfavorites.html";
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("smAskQuestionId", String.valueOf(questionId))
                .build();
        // Both branches send the same request. Only an i of 0 or 1 posts anything; for example, i
        // = 2 returns without a request, so this method never hands on the callback.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else if (1 == i) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }

    /**
     * 删除我的收藏
     */
    @Override
    public void delStarsignTarotFavorite(Context mContext, long appuserId, String questionId, int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/delmyfavorites.html";
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("qIds", String.valueOf(questionId))
                .build();
        // Same gate as in the add method: only 0 and 1 send the request.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else if (1 == i) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }
}
