/*
 * Maps the contact record to the IGNORED table without adding fields.
 */
package wlock.mobile.android.elephant.db.orm;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "IGNORED")
public class IgnoredContact extends ContactRecord {
}
