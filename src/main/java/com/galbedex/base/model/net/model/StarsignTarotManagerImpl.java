/*
 * Sends question, reading and test requests as form POSTs under NetConfig.GET_URL_NEW, each
 * carrying appuserId and passed with the caller's Callback to SmHttpClient.executePost. The
 * detail, reply-page and final requests name a question through smAskQuestionId, while the
 * fortune, exam and divination requests use their own type codes or ids. Those three also take an
 * int i that decides whether the post is sent at all.
 */
package com.galbedex.base.model.net.model;

import android.content.Context;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.impl.StarsignTarotManager;

import okhttp3.Callback;
import okhttp3.FormBody;

public class StarsignTarotManagerImpl implements StarsignTarotManager {

    /**
     * 请求问题详情和回复的数据
     */
    @Override
    public void getStarsignTarotDetailAndReplys(Context mContext, long userId, int questionId, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/tarotindex.html";
        // isShowImg is always 1. Values go through add, so OkHttp escapes them.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(userId))
                .add("smAskQuestionId", String.valueOf(questionId))
                .add("isShowImg", String.valueOf(1))
                .build();
        SmHttpClient.executePost(url, body, baseNetCallback);
    }

    @Override
    public void getStarsignTarotReplys(Context mContext, long userId, int questionId, int page, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/tarotreplys.html";
        // page is forwarded as given, with no range check here.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(userId))
                .add("smAskQuestionId", String.valueOf(questionId))
                .add("page", String.valueOf(page))
                .build();
        SmHttpClient.executePost(url, body, baseNetCallback);
    }

    @Override
    public void getStarsignTarotFortune(Context mContext, long appuserId, int kind, int fortuneTimeType, int fortuneType,
                                        int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/fortune.html";
        // The form lists fortuneType before fortuneTimeType, the reverse of the parameter order.
        // The field names carry the meaning, so callers must still pass the arguments in the
        // declared order.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("kind", String.valueOf(kind))
                .add("fortuneType", String.valueOf(fortuneType))
                .add("fortuneTimeType", String.valueOf(fortuneTimeType))
                .build();
        // Both branches post the same body, and only an i of 0 or 1 sends it. For example, i = 2
        // returns with no request, and this method never hands on the callback.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else if (1 == i) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }

    @Override
    public void getStarsignTarotMentalExamResult(Context mContext, long appuserId, int examId, String answer, int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/examresult.html";
        // A null answer is posted as the text "null", because String.valueOf on a null String
        // returns that.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("examId", String.valueOf(examId))
                .add("answer", String.valueOf(answer))
                .build();
        // Same i gate as the fortune request: 0 and 1 post, and any other value does nothing.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else if (1 == i) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }

    @Override
    public void getStarsignTarotDivinationResult(Context mContext, long appuserId, int i, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "askquestion/divination.html";
        // Only the user id is sent; the result comes back through the callback.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .build();
        // Same gate again: only i of 0 or 1 sends the request.
        if (i == 0) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        } else if (1 == i) {
            SmHttpClient.executePost(url, body, baseNetCallback);
        }
    }

    @Override
    public void addaskcz(Context mContext, long appuserId, int questionId, Callback baseNetCallback) {

        String url = NetConfig.GET_URL_NEW + "askquestion/addaskcz.html";
        // Posts the user and question ids with no mode check, so every call sends a request.
        FormBody body = new FormBody.Builder()
                .add("appuserId", String.valueOf(appuserId))
                .add("smAskQuestionId", String.valueOf(questionId))
                .build();
        SmHttpClient.executePost(url, body, baseNetCallback);
    }
}
