/*
 * List view contract that receives a list of TotalRank entries for a master ranking.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.TotalRank;

import java.util.List;

public interface MasterRankView extends IBaseListView {
    void onGetMastData(List<TotalRank> totalRanks);
}
