/*
 * View contract that receives a single TotalRank entry rather than a list.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.TotalRank;

public interface SingleRankView extends IBaseView {
    void onGetSingleData(TotalRank totalRank);
}
