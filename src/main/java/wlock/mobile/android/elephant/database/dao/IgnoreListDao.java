package wlock.mobile.android.elephant.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.sql.SQLException;

import wlock.mobile.android.elephant.db.orm.IgnoredContact;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Provides access to stored ignored contacts.
 */
public class IgnoreListDao extends BaseContactDao<IgnoredContact> {

	private static final String tag = IgnoreListDao.class.getName();

	public IgnoreListDao(Context context) {
		super(context, IgnoredContact.class);
	}

	/**
	 * Returns null if the contact is already stored; otherwise returns the created record.
	 */
	public IgnoredContact insertContact(Uri contact) throws SQLException {
		DebugLog.debug(tag, "Inserting " + getEntityName() + " for contact URI " + contact);
		IgnoredContact record = null;

		if (hasContact(contact)) {
			DebugLog.debug(tag, "Contact is already " + getEntityName()
					+ " and will not be inserted. URI: " + contact);
		} else {
			record = new IgnoredContact();
			fillFromContact(record, contact);

			// insert!
			dao.create(record);
			DebugLog.info(tag, "Created " + getEntityName() + ": " + record.toString());
		}

		return record;
	}

	/**
	 * Checks whether any stored contact matches the phone number. An empty contacts lookup
	 * yields the given default.
	 */
	public boolean containsPhone(String phoneNumber, boolean keepConnected) throws SQLException {
		Cursor cursor = null;
		try {
			// Closed in finally, so the cursor is released even when matching throws.
			cursor = queryByPhone(phoneNumber);
			return checkCursor(cursor, keepConnected);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean checkCursor(Cursor cursor, boolean keepConnected) throws SQLException {
		// A null cursor (empty number) gives false. An empty lookup gives keepConnected. Otherwise
		// any stored match decides.
		boolean posted = keepConnected;
		if (cursor == null) {
			DebugLog.debug(tag, "Contacts cursor is null");
			posted = false;
		} else if (cursor.getCount() <= 0) {
			DebugLog.debug(tag, "Contacts cursor is empty");
		} else {
			posted = anyMatches(cursor);
		}
		return posted;
	}

}
