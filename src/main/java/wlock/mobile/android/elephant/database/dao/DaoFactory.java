/*
 * Static creators for the app's data-access objects. createByType picks a missed-details source
 * from a numeric type, and each other method returns a new instance bound to the given context,
 * with nothing cached between calls.
 */
package wlock.mobile.android.elephant.database.dao;

import android.content.Context;

import wlock.mobile.android.elephant.db.missed.CallLogMissedSource;
import wlock.mobile.android.elephant.db.missed.MissedDetailsSource;
import wlock.mobile.android.elephant.db.missed.MmsMissedSource;
import wlock.mobile.android.elephant.db.missed.SmsMissedSource;
import wlock.mobile.android.elephant.db.prefs.PrefsBase;
import wlock.mobile.android.elephant.db.prefs.SqlitePrefs;

/**
 * Centralizes DAO object creation.
 */
public abstract class DaoFactory {


	/**
	 * Type 1 gives an SMS source, 2 an MMS source and 3 a call-log source; any other value returns
	 * null, so callers must check.
	 */
	public static MissedDetailsSource createByType(int missedType, Object missedArgument) {
		switch (missedType) {
			case 1:
				return new SmsMissedSource(missedArgument);
			case 2:
				return new MmsMissedSource(missedArgument);
			case 3:
				return new CallLogMissedSource(missedArgument);
		}
		return null;
	}

	public static PrefsBase createSharedPrefsDao(Context context) {
		return new SqlitePrefs(context);
	}

	public static NightModeDao createNightModeDao(Context context) {
		return new NightModeDao(context);
	}

	/**
	 * Builds a ContactRepository for the VIP list on each call.
	 */
	public static ContactRepository createVipDao(Context context) {
		return new ContactRepository(context);
	}

	public static IgnoreListDao createIgnoreListDao(Context context) {
		return new IgnoreListDao(context);
	}
}
