/*
 * List view contract that receives the loaded phone contacts through onContactsDataResult.
 */
package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.comment.contacts.ContactsInfo;

import java.util.List;

public interface ContactsView extends IBaseListView {
    void onContactsDataResult(List<ContactsInfo> data);
}
