package wlock.mobile.android.elephant.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.sql.SQLException;

import wlock.mobile.android.elephant.db.orm.VipContact;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Provides access to stored VIP contacts.
 */
public class ContactRepository extends BaseContactDao<VipContact> {

	private static final String tag = ContactRepository.class.getName();

	public ContactRepository(Context context) {
		super(context, VipContact.class);
	}

	/**
	 * Returns null if the contact is already a VIP; otherwise returns the created record.
	 */
	public VipContact insertContact(Uri contact) throws SQLException {
		VipContact record = null;
		if (!hasContact(contact)) {
			record = new VipContact();
			fillFromContact(record, contact);
			dao.create(record);
			DebugLog.info(tag, "Created " + getEntityName() + ": " + record);
		}
		return record;
	}

	/**
	 * True when a contact with the number is starred while starred contacts count as VIP, or is
	 * stored as a VIP. An empty number gives false.
	 */
	public boolean hasContactMatch(String phoneNumber, boolean treatStarredAsVip) throws SQLException {
		Cursor cursor = queryByPhone(phoneNumber);
		try {
			return cursor != null && (treatStarredAsVip && anyStarred(cursor) || anyMatches(cursor));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Column 2 is STARRED, as queryByPhone projects.
	 */
	private boolean anyStarred(Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getInt(2) > 0) {
					return true;
				}
			} while (cursor.moveToNext());
		}
		return false;
	}
}
