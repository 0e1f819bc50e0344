package com.galbedex.module.qince.masterapi;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;

import okhttp3.Callback;

/**
 * Network calls for the qince question feature. Most results go to the given callback; only the
 * order status update goes to an Rx subscriber.
 */
public interface QinceManager {

    void getMasterServiceTypes(long uid, Callback callback);

    void submitQuestion(@NonNull MasterQuestion question, Callback callback);

    void updateOrderStatus(long uid, String oid, int status, int price, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * Sets the order to the given status after the user's payment went through; the same request
     * as updateOrderStatus.
     */
    void payOrder(long uid, String oid, int status, int price, SimpleSubscriber<ReturnJson> subscriber);

    void getQuestionTypes(int type, Callback callback);

    void loadMasterQuestions(int type, int status, int page, long uid, Callback callback);

    void getQuestionDetail(long uid, int mid, int type, Callback callback);

    void addMasterAppraisal(float jllv, float zqlv, float hylv, String content, int stid, int mid, long muid, long uid, String orderid, String photos, Callback callback);

    void deleteQuestion(long uid, int mid, Callback callback);

    /**
     * Cancels the user's own order that is not answered yet; the server removes its question.
     */
    void cancelOrder(long uid, int mid, Callback callback);

    void checkCanChat(long uid, long muid, Callback callback);

    /**
     * Opens payment for the question's price; requestCode is handed on unchanged to the router.
     */
    void openPayment(Fragment from, MasterQuestion payQuestion, int requestCode);
}
