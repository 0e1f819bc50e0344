/*
 * List view contract that receives a list of TotalRank entries as its data result.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.TotalRank;

import java.util.List;

public interface RankListView extends IBaseListView {
    void onGetDataResult(List<TotalRank> totalRanks);
}
