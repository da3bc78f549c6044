/*
 * Shared data access for tables that reference system contacts, with subclasses supplying the
 * entity type; each row stores a contact id and a lookup key. The constructor takes an ORMLite Dao
 * from the helper returned by ElephantDatabase.peekInstance, so acquireInstance must have run
 * first. syncAll reconciles every stored row with the contacts provider: it deletes rows whose
 * contact is gone, writes back changed ids or lookup keys, and removes duplicates. The checks
 * hasContact, hasLookup and anyMatches all go through syncAll, so each check can rewrite the table
 * as a side effect.
 */
package wlock.mobile.android.elephant.database.dao;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.db.orm.ContactRecord;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.StringUtils;

/**
 * Base implementation of ContactRecord data access.
 */
public abstract class BaseContactDao<C extends ContactRecord> {

	protected Context context;
	protected Dao<C, Integer> dao;
	private static final String tag = BaseContactDao.class.getName();
	protected Class<C> entityClass;

	public BaseContactDao(Context context, Class<C> entityClass) {
		this.context = context;
		this.entityClass = entityClass;
		try {
			// Only SQLException is caught here, so a null result from peekInstance surfaces as a
			// NullPointerException rather than the wrapped error.
			this.dao = ElephantDatabase.peekInstance(context).getDao(entityClass);
		} catch (SQLException e) {
			DebugLog.errorWithThrowable(tag, "Could not instantiate " + getClass().getName(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads entries from the data store and checks their contact info. Fixes the saved entries if any
	 * of their contact properties have changed since the last insert/update, removes them if
	 * they point to a non-existing Contact, and removes duplicates.
	 */
	public List<C> syncAll() throws SQLException {
		List<C> list = dao.queryForAll();
		Iterator<C> ir = list.iterator();
		while (ir.hasNext()) {
			C rec = ir.next();
			// A null URI means the stored id and lookup key no longer resolve to a contact, and
			// the row is treated as an orphan.
			Uri uri = AudioUtils.lookupContactUri(context, rec.getContactId(), rec.getLookupKey());
			if (uri == null) {
				DebugLog.warning(tag, "Deleting orphan from " + getEntityName() + ": " + rec);
				int rowsDeleted = dao.delete(rec);
				DebugLog.warning(tag, "Rows deleted: " + rowsDeleted);
				// Keeps the in-memory list in step with the table, so the returned list never
				// contains deleted orphans.
				ir.remove();
			} else {
				// sync the values
				Long lastKnownId = rec.getContactId();
				String lastKnownLookupKey = rec.getLookupKey();
				fillFromContact(rec, uri);
				// Only a changed contact id or lookup key triggers an update; a new display name
				// or photo alone is filled into the returned object but not written to the table.
				if (!lastKnownId.equals(rec.getContactId()) || !lastKnownLookupKey.equals(rec.getLookupKey())) {
					DebugLog.warning(tag,
							"Synchronizing " + getEntityName()
									+ " Last known contact id=" + lastKnownId
									+ ", actual=" + rec.getContactId()
									+ ", last known lookupKey=" + lastKnownLookupKey
									+ ", actual=" + rec.getLookupKey());
					int rowsUpdated = dao.update(rec);
					DebugLog.warning(tag, "Rows updated: " + rowsUpdated);
				}
			}
		}
		removeDuplicates(list);
		return list;
	}

	private void removeDuplicates(List<C> list) throws SQLException {
		// Insertion order is kept and the first occurrence wins; what counts as a duplicate
		// depends on C's equals and hashCode.
		Set<C> smap = new LinkedHashSet<C>();
		for (C rec : list) {
			if (!smap.add(rec)) {
				DebugLog.warning(tag, "Found duplicate in " + getEntityName() + ": " + rec);
				// ORMLite deletes by the object's id, so the row of the later copy is removed
				// while the first stays.
				int rowsDeleted = dao.delete(rec);
				DebugLog.warning(tag, "Rows deleted: " + rowsDeleted);
			}
		}
		list.clear();
		// Replaces the caller's list contents with the unique records in their original order.
		list.addAll(smap);
	}

	/**
	 * Reads the Contact behind the URI and fills the record's id, lookup key, display name,
	 * image and contact URI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void fillFromContact(ContactRecord rec, Uri lookupUri) throws SQLException {
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver
					.query(lookupUri,
							new String[] {
									ContactsContract.Contacts._ID,
									ContactsContract.Contacts.LOOKUP_KEY,
									ContactsContract.Contacts.DISPLAY_NAME,
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
											ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
											: ContactsContract.Contacts._ID
							}, null, null,
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
									ContactsContract.Contacts.SORT_KEY_PRIMARY
									: ContactsContract.Contacts.DISPLAY_NAME);

			// An empty result is reported as SQLException, which is what makes hasContact fail for
			// a URI that resolves to nothing.
			if (!cursor.moveToFirst()) {
				throw new SQLException("Cannot find contact for URI: " + lookupUri);
			}

			// Column indexes follow the projection order above: id, lookup key, display name, then
			// the photo value.
			rec.setContactId(cursor.getLong(0));
			rec.setLookupKey(cursor.getString(1));
			rec.setDisplayName(cursor.getString(2));
			rec.setImageUri(toPhotoUri(cursor.getString(3)));
			rec.setContactUri(lookupUri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Uri toPhotoUri(String uriString) {
		// On Honeycomb and later the thumbnail URI string is parsed as is; earlier, an id such as
		// "42" becomes the contacts URI plus "/42/photo". A null input gives a null image URI.
		return uriString == null ? null : Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				Uri.parse(uriString)
				: Uri.withAppendedPath(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, uriString),
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	public void deleteById(Integer id) throws SQLException {
		DeleteBuilder<C, Integer> db = dao.deleteBuilder();
		// Matches the _ID column name declared in the schema, not an ORMLite field name.
		db.where().eq("_ID", id);
		int rows = db.delete();
		DebugLog.info(tag, "Removed " + getEntityName() + " with id=" + id
				+ ", rows removed=" + rows);
	}

	protected boolean hasContact(Uri contactUri) throws SQLException {
		boolean rtn = false;
		if (contactUri != null) {
			// A throwaway record, used only to read the contact id behind the URI; it is never
			// saved.
			ContactRecord rec = new ContactRecord();
			fillFromContact(rec, contactUri);
			for (C v : syncAll()) {
				// Compares contact ids only, after syncAll has refreshed the stored ids, so a
				// stale stored id cannot cause a miss.
				if (rec.getContactId().equals(v.getContactId())) {
					rtn = true;
					break;
				}
			}
		}
		return rtn;
	}

	protected boolean hasLookup(long contactId, String lookupKey) throws SQLException {
		// A contact that no longer resolves gives a null URI, which hasContact turns into false.
		Uri uri = AudioUtils.lookupContactUri(context, contactId, lookupKey);
		return hasContact(uri);
	}

	protected boolean anyMatches(Cursor cursor) throws SQLException {
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Expects column 0 to be the contact id and column 1 the lookup key, as
				// queryByPhone projects them, and stops at the first row that is stored.
				if (hasLookup(cursor.getLong(0), cursor.getString(1))) {
					return true;
				}
			} while (cursor.moveToNext());
		}
		return false;
	}

	protected Cursor queryByPhone(String phoneNumber) {
		DebugLog.info(tag, "Getting contacts for phone number " + phoneNumber);
		// Returns null for an empty number, which anyMatches treats as no match. The STARRED
		// column is fetched but not read by this class.
		return !StringUtils.isEmpty(phoneNumber) ? context.getContentResolver()
				.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
						new String[] {
								PhoneLookup._ID,
								PhoneLookup.LOOKUP_KEY,
								PhoneLookup.STARRED
						}, null, null, null) : null;
	}

	public String getEntityName() {
		// Used only in log messages; it is null when no entity class was given.
		return entityClass != null ? entityClass.getSimpleName() : null;
	}

}
