package com.galbedex.sm.presenter;

import android.content.Context;

import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.base.util.ChineseToEnglish;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.comment.contacts.ContactsManager;
import com.galbedex.sm.ui.contract.ContactsView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the phone's contacts for the contacts page: reads them from the device, gives each its
 * name's pinyin for the search page, groups them by their sort key (A to Z, "#" for the rest) and
 * marks the first contact of each group, where the page draws the group's header.
 */
public class ContactsPresenter extends BaseListPresenter<ContactsView> {
    private ArrayList<ContactsInfo> contacts;
    private Map<String, List<ContactsInfo>> groupedContacts;

    /**
     * userId and smUserPhone name the logged-in user and the phone of the chosen profile; the
     * contacts themselves come from the device.
     */
    public void loadContacts(Context context, long userId, long smUserPhone) {
        contacts = new ArrayList<>(ContactsManager.queryContacts(context));
        for (ContactsInfo info : contacts) {
            info.setNamePinyin(ChineseToEnglish.getPingYin(info.getName()));
        }
        groupedContacts = group(contacts);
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
