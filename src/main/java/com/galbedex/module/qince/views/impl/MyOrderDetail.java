/*
 * View callbacks for one order detail screen: the loaded detail arrives as MasterQuestionJson,
 * delete, pay and comment results as ReturnJson, and failures as a Throwable.
 */
package com.galbedex.module.qince.views.impl;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.MasterQuestionJson;
import com.galbedex.sm.db.entity.ReturnJson;

public interface MyOrderDetail extends IBaseView {
    void onGetOrderDetailResult(MasterQuestionJson resultJson);

    void onRequestFailed(Throwable e);

    void onDeleteOrderResult(ReturnJson resultJson);

    void onPayForQinceResult(ReturnJson resultJson);

    void onPostCommentResult(ReturnJson resultJson);

}
