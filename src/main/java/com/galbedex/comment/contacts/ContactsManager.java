/*
 * Reads each phone-number row from the device contacts, ordered by the primary sort key, and turns
 * it into a ContactsInfo with a cleaned number and a one-character index key. Each row is compared
 * only with the last row kept: same name and same number is dropped, while same name with a
 * different number labels both rows with their numbers.
 */
package com.galbedex.comment.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager {
	public static List<ContactsInfo> queryContacts(Context context) {
		List<ContactsInfo> localContentsInfo = new ArrayList<>();
		try {
			Uri uri = Phone.CONTENT_URI;
			String[] projection = { Phone.DISPLAY_NAME, Phone.SORT_KEY_ALTERNATIVE,
					Phone.CONTACT_ID, Phone.NUMBER };
			String selection = null;
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, projection, selection, null, Phone.SORT_KEY_PRIMARY);

			if (cursor == null) {
				return localContentsInfo;
			}

			ContactsInfo beforeContactsInfo = null;
			String beforeName = null;
			try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// Rows without a number, and later rows without a name, are never added.
				if (number == null) {
					continue;
				}
				int contact_id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
				// Index 1 is SORT_KEY_ALTERNATIVE because of the projection order; reordering the
				// projection changes this.
				String sortKey = getSortkey(cursor.getString(1));

				ContactsInfo info = new ContactsInfo();
				info.setId(contact_id);
				number = number.replace(" ", "").replace("-", "");
				info.setNumber(number);
				info.setSortKey(sortKey);
				info.setName(name);
				/*
				 * If the previous entry has the same name
				 * and a different number, modify both names
				 */

				if (name != null) {
					if (beforeContactsInfo != null) {
						// For example, "Ann" 123 followed by "Ann" 456 becomes "Ann(123)" and
						// "Ann(456)", while a second "Ann" 123 is skipped.
						if (name.equals(beforeName)) {
							if (!TextUtils.equals(beforeContactsInfo.getNumber(), info.getNumber())) {
								beforeContactsInfo.setName(beforeName + "(" + beforeContactsInfo.getNumber() + ")");
								info.setName(info.getName() + "(" + info.getNumber() + ")");
							} else {
								continue;
							}
						}
					}
					localContentsInfo.add(info);
					beforeContactsInfo = info;
					beforeName = name;
				}

			}

			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localContentsInfo;

	}

	/**
	 * For example, "smith" gives "S", while "3ab", an empty string or null gives "#".
	 */
	private static String getSortkey(String sortKeyString) {
		if (TextUtils.isEmpty(sortKeyString)) {
			return "#";
		}
		String key = sortKeyString.substring(0, 1).toUpperCase();

		if (key.matches("[A-Z]")) {
			return key.toUpperCase();
		} else {
			return "#";
		}
	}
}
