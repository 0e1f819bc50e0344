package com.galbedex.sm.db.entity;

import com.galbedex.comment.contacts.ContactsInfo;

import java.io.Serializable;
import java.util.List;

/** the contacts the server knows of the user's (appuser/contactslist): number, status, kind */
public class ContactMainJson implements Serializable {
    private List<ContactsInfo> list;

    public List<ContactsInfo> getList() {
        return list;
    }
}
