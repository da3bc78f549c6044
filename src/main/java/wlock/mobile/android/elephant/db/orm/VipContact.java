/*
 * Maps the contact record to the VIP table without adding fields.
 */
package wlock.mobile.android.elephant.db.orm;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VIP")
public class VipContact extends ContactRecord {
}
