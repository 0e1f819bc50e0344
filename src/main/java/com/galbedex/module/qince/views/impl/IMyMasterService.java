/*
 * View callbacks for a list screen of master service types, each delivering results as
 * SmMasterType objects.
 */
package com.galbedex.module.qince.views.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmMasterType;

import java.util.List;

public interface IMyMasterService extends IBaseListView {
    void onGetMyMasterServiceResult(List<SmMasterType> serviceList);

    void onSetServiceStatusResult(SmMasterType smMasterType);

    /**
     * Gets the result string with the entry list after a deletion.
     */
    void onDeleteMyServiceSuccess(String result, List<SmMasterType> data);

    void onGetMyMasterServiceCache(List<SmMasterType> smMasterTypeList);

    void onGetAddService(List<SmMasterType> serviceList);
}
