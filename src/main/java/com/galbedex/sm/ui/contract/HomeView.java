/*
 * List view contract for the home screen. It has separate callbacks for combined questions-and-ads
 * data, for a question list and for ad-only data.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.HomeQuesAndAdJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;

import java.util.List;

public interface HomeView extends IBaseListView{
    void onHomeQuesAndAdResult(HomeQuesAndAdJson data);

    /**
     * 回调如下问题
     * @param data
     */
    void onAskQuestionsResult(List<SmAskQuestionJson> data);

    void onHomeAdResult(HomeQuesAndAdJson data);
}
