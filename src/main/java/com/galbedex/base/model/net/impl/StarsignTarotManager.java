/*
 * Declares the question and reading requests: a question's detail with its replies, further reply
 * pages, fortune, exam and divination results, and one more post tied to a question id. Each
 * method posts for a user id and answers through the given OkHttp Callback.
 */
package com.galbedex.base.model.net.impl;

import android.content.Context;

import okhttp3.Callback;

public interface StarsignTarotManager {
    public void getStarsignTarotDetailAndReplys(Context mContext, long userId, int questionId,Callback callback);
    public void getStarsignTarotReplys(Context mContext, long userId, int questionId, int page,Callback callback);
    // 运势
    public void getStarsignTarotFortune(Context mContext, long appuserId, int kind, int fortuneTimeType, int fortuneType,
                                        int i,Callback callback);
    // 心灵测试
    public void getStarsignTarotMentalExamResult(Context mContext, long appuserId, int examId, String answer, int i,Callback callback);
    // 占卜
    public void getStarsignTarotDivinationResult(Context mContext, long appuserId, int i,Callback callback);
    public void addaskcz(Context mContext, long appuserId, int questionId,Callback callback);
}
