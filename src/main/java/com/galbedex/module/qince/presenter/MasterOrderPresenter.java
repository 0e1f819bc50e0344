/*
 * Drives the order detail screen: each method starts one qince request through the shared manager
 * from QinceManagerProvider and turns the outcome into a call on the MyOrderDetail view. Every
 * handler checks that a view is still attached before reporting, so a response arriving after the
 * view is gone is dropped. Failures end in onRequestFailed, and a failed detail load also passes a
 * null detail first. Deleting is the one step that asks the user to confirm and shows a progress
 * dialog while the request runs.
 */
package com.galbedex.module.qince.presenter;

import android.app.Dialog;
import android.content.Context;

import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.module.qince.views.impl.MyOrderDetail;
import com.galbedex.sm.db.entity.MasterQuestionJson;
import com.galbedex.sm.db.entity.ReturnJson;

import java.io.IOException;

import okhttp3.Call;

public class MasterOrderPresenter extends BasePresenter<MyOrderDetail> {

    /**
     * The callback is passed after unShowDefaultMessage(), which the appraisal and delete
     * callbacks do not call.
     */
    public void loadOrderDetail(long uid,Integer mid, int type) {
        QinceManagerProvider.getQinceManager().getQuestionDetail(uid, mid, type,new OkHttpUICallBack<MasterQuestionJson>(getView()){
            @Override
            public void _onResponse(Call call, MasterQuestionJson response) throws IOException {
                handleResponse(call,response);
            }

            public void handleResponse(Call call, MasterQuestionJson response) throws IOException {
                if (MasterOrderPresenter.this.getView() != null) {
                    MasterOrderPresenter.this.getView().onGetOrderDetailResult(response);
                }
            }
            @Override
            public void _onFailure(Call call, Throwable e) {
                super._onFailure(call,e);
                if (MasterOrderPresenter.this.getView() != null) {
                    // Sending null through the normal result method lets the view handle a failed
                    // load on its usual path before onRequestFailed reports the error.
                    MasterOrderPresenter.this.getView().onGetOrderDetailResult(null);
                    MasterOrderPresenter.this.getView().onRequestFailed(e);
                }
            }

        }.unShowDefaultMessage());
    }


    public void postComment(float jllv, float zqlv, float hylv, String content, int stid, int mid, long muid, long uid, String orderid, String photos) {
        // Photos may be null or empty; the manager then leaves that field out of the form.
        QinceManagerProvider.getQinceManager().addMasterAppraisal(jllv,zqlv,hylv,content,stid,mid,muid,uid,orderid,photos,new OkHttpUICallBack<ReturnJson>(getView()){
            @Override
            public void _onResponse(Call call, ReturnJson response) throws IOException {
                handleResponse(call,response);
            }
            public void handleResponse(Call call, ReturnJson response) throws IOException {
                if (MasterOrderPresenter.this.getView() != null) {
                    MasterOrderPresenter.this.getView().onPostCommentResult(response);
                }
            }
            @Override
            public void _onFailure(Call call, Throwable e) {
                super._onFailure(call, e);
                if (MasterOrderPresenter.this.getView() != null) {
                    MasterOrderPresenter.this.getView().onRequestFailed(e);
                }
            }
        });
    }

    public void payForQince(long uid, String orderId, final int price) {
        // Marks the order with the fixed status 1 through the Retrofit update, the same request
        // payOrder would send; the price is passed on unchanged.
        QinceManagerProvider.getQinceManager().updateOrderStatus(uid, orderId, 1, price, new ResultUICallback(getView(), true, false) {
            @Override
            public void onNext(Object o) {
                handleResult((ReturnJson) o);
            }

            public void handleResult(ReturnJson result) {
                // Base handling of the result runs before the view is told.
                super.onNext(result);
                if (MasterOrderPresenter.this.getView() != null) {
                    MasterOrderPresenter.this.getView().onPayForQinceResult(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (MasterOrderPresenter.this.getView() != null) {
                    MasterOrderPresenter.this.getView().onRequestFailed(e);
                }
            }
        });
    }

    public void confirmDeleteOrder(final Context context, final long uid, final int mid) {
        // The dialog text speaks of cancelling, and deleteQuestion is the same masterques/delete
        // post that cancelOrder sends.
        new SmDefaultDialog.Builder(context).setTitle("删除确认提示").setMessage("您确认要取消亲测订单么?").setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                // The confirm dialog closes before the progress dialog opens, so the two never
                // overlap.
                dialog.dismiss();
                final SmProgressDialog progressDialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").show();
                QinceManagerProvider.getQinceManager().deleteQuestion(uid,mid,new OkHttpUICallBack<ReturnJson>(MasterOrderPresenter.this.getView()){
                    @Override
                    public void _onFinished() {
                        super._onFinished();
                        progressDialog.dismiss();
                    }
                    @Override
                    public void _onResponse(Call call, ReturnJson response) throws IOException {
                        handleResponse(call,response);
                    }
                    public void handleResponse(Call call, ReturnJson response) throws IOException {
                        if (MasterOrderPresenter.this.getView() != null) {
                            MasterOrderPresenter.this.getView().onDeleteOrderResult(response);
                        }
                    }
                    @Override
                    public void _onFailure(Call call, Throwable e) {
                        super._onFailure(call,e);
                        if (MasterOrderPresenter.this.getView() != null) {
                            MasterOrderPresenter.this.getView().onRequestFailed(e);
                        }
                    }
                });
            }
        }).show();
    }



}
