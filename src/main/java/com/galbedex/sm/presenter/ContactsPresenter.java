package com.galbedex.sm.presenter;

import android.content.Context;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.util.ChineseToEnglish;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.comment.contacts.ContactsManager;
import com.galbedex.sm.db.entity.ContactMainJson;
import com.galbedex.sm.ui.contract.ContactsView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the phone's contacts for the contacts page: reads them from the device, gives each its
 * name's pinyin for the search page, groups them by their sort key (A to Z, "#" for the rest) and
 * marks the first contact of each group, where the page draws the group's header; then marks
 * the contacts the server knows (GetMode.contactsList: the ones the user invited today) before the
 * page shows them.
 */
public class ContactsPresenter extends BaseListPresenter<ContactsView> {
    private ArrayList<ContactsInfo> contacts;
    private Map<String, List<ContactsInfo>> groupedContacts;

    /**
     * userId and smUserPhone name the logged-in user and the phone of the chosen profile; the
     * contacts themselves come from the device, their invitation state from the server.
     */
    public void loadContacts(Context context, long userId, long smUserPhone) {
        contacts = new ArrayList<>(ContactsManager.queryContacts(context));
        for (ContactsInfo info : contacts) {
            info.setNamePinyin(ChineseToEnglish.getPingYin(info.getName()));
        }
        groupedContacts = group(contacts);
        HttpManager.getGetModeImpl().contactsList(userId, new ResultUICallback<ContactMainJson>(getView()) {
            @Override
            public void onNext(ContactMainJson known) {
                super.onNext(known);
                for (ContactsInfo server : known.getList()) {
                    for (ContactsInfo info : contacts) {
                        if (server.getNumber() != null && server.getNumber().equals(info.getNumber())) {
                            info.setStatus(server.getStatus());
                            info.setKind(server.getKind());
                            info.setZmName(server.getZmName());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showContacts();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                showContacts();
            }
        }.unShowDefaultMessage());
    }

    private void showContacts() {
        if (getView() != null) {
            getView().onContactsDataResult(contacts);
            getView().onLoadDataCompleted(true);
        }
    }

    /** Groups contacts by sort key in list order and marks each group's first contact. */
    public static Map<String, List<ContactsInfo>> group(List<ContactsInfo> list) {
        Map<String, List<ContactsInfo>> groups = new LinkedHashMap<>();
        for (ContactsInfo info : list) {
            List<ContactsInfo> group = groups.get(info.getSortKey());
            info.setInGroupFirst(group == null);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(info.getSortKey(), group);
            }
            group.add(info);
        }
        return groups;
    }

    public List<ContactsInfo> getContacts() {
        return contacts;
    }

    public Map<String, List<ContactsInfo>> getGroupedContacts() {
        return groupedContacts;
    }
}
