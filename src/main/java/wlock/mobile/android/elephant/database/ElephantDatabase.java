/*
 * Keeps one shared, reference-counted ORMLite SQLite helper and defines the schema built on first
 * creation. acquireInstance fetches the helper from OpenHelperManager when none is held and
 * increments a counter on every call. release decrements that counter; at zero or below it hands
 * the helper back to OpenHelperManager and, once the database reports closed, drops the static
 * instance and publishes a ReleaseEvent on the EventBus. peekInstance returns whatever is held
 * without counting, so code that peeks depends on an earlier acquireInstance. onCreate runs raw
 * CREATE TABLE statements for five tables, and onUpgrade only logs.
 */
package wlock.mobile.android.elephant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import wlock.mobile.android.elephant.event.ReleaseEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * SQLite Database Helper for Elephant.
 */
public final class ElephantDatabase extends OrmLiteSqliteOpenHelper {

	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	public ElephantDatabase(Context context) {
		// Passes a null cursor factory, so SQLiteOpenHelper uses its default cursors.
		super(context, DB_NAME, null, DB_VERSION);
	}

	private static final String tag = ElephantDatabase.class.getName();

	private static final String DB_NAME = "Elephant.db";
	/**
	 * onUpgrade performs no migration, so raising this number only produces a log line on existing
	 * installs.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Shared by all static methods, which are synchronized on the class, so reads and writes of
	 * this field happen under that lock.
	 */
	private static ElephantDatabase instance = null;

	/**
	 * Number of acquireInstance calls not yet matched by a release; it can drop below zero if
	 * release keeps being called while an open instance is still held.
	 */
	private static volatile int instanceCount = 0;

	//*********************************************************************************************
	// Code Block: Instantiation
	//*********************************************************************************************

	public synchronized static ElephantDatabase peekInstance(Context context) {
		// Does not touch instanceCount, and returns null before the first acquire or after a
		// completed release.
		return instance;
	}

	public synchronized static ElephantDatabase acquireInstance(Context context) {
		if (instance == null) {
			// Acquisitions are on record but no instance backs them; this is only logged and
			// creation still goes ahead.
			if (instanceCount >= 1) {
				DebugLog.warning(tag, "Instance is null, instanceCount=" + instanceCount);
			}
			if (isDatabaseOpen()) {
				DebugLog.warning(tag, "Instance is null, database was open");
			}
			// OpenHelperManager keeps its own usage count for the helper, which releaseHelper
			// later decrements.
			instance = OpenHelperManager.getHelper(context, ElephantDatabase.class);
		}

		// Counted on every call, including the one that created the instance: two acquires give 2,
		// and only the second matching release reaches 0.
		instanceCount++;
		DebugLog.verbose(tag, "instanceCount=" + instanceCount);

		return instance;
	}

	public synchronized static void release() {
		DebugLog.debug(tag, "Attempting to release");
		if (instance != null) {
			instanceCount--;

			if (instanceCount <= 0) {
				// Runs only when this class's own count hits zero, so each acquire/release pair
				// maps onto one getHelper/releaseHelper pair.
				OpenHelperManager.releaseHelper();

				// only drop the instance once the database is actually closed
				if (!isDatabaseOpen()) {
					instance = null;
					// and announce the release
					EventBus.getInstance().publish(new ReleaseEvent());
				} else {
					// The instance is kept, so the next acquireInstance reuses it and counts up
					// from the current value rather than creating a new helper.
					DebugLog.warning(tag, "DB is still open, instanceCount=" + instanceCount);
				}

			}

			DebugLog.verbose(tag, "instanceCount=" + instanceCount);
		} else {
			// The counter is left unchanged when there is nothing to release.
			DebugLog.warning(tag, "Tried to release, instance was null, instanceCount=" + instanceCount);
		}
	}

	private static boolean isDatabaseOpen() {
		// False whenever no instance is held, whatever state the underlying file is in.
		return instance != null && instance.isOpen();
	}

	//*********************************************************************************************
	// Code Block: OrmLiteSqliteOpenHelper methods
	//*********************************************************************************************

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Uses the supplied SQLiteDatabase directly; the ORMLite connectionSource is not used for
		// schema creation.
		DebugLog.info(tag, "Creating database " + DB_NAME + " v" + DB_VERSION);

		try {
			executeSql(db, createSharedPrefsTable());
			executeSql(db, createNightModeTable());
			executeSql(db, createNightModeIntervalTable());
			executeSql(db, createVipTable());
			executeSql(db, createIgnoredTable());

			DebugLog.info(tag, "Created database " + db);
		} catch (Exception e) {
			DebugLog.errorWithThrowable(tag, "Cannot create database", e);
			// Rethrowing unchecked makes the failure surface from the open call instead of leaving
			// a half-built database silently in use.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Logs each statement at verbose level before running it, so a failing CREATE appears in the
	 * log just ahead of the error.
	 */
	private void executeSql(SQLiteDatabase db, String sql) {
		DebugLog.verbose(tag, sql);
		db.execSQL(sql);
	}

	//*********************************************************************************************
	// Code Block: Shared Preferences
	//*********************************************************************************************

	private String createSharedPrefsTable() {
		// _KEY is UNIQUE, so SQLite rejects a second row with the same key; _VALUE may be null.
		return "CREATE TABLE SHARED_PREFS("
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_KEY TEXT NOT NULL UNIQUE, "
				+ "_VALUE TEXT "
				+ ")";
	}

	//*********************************************************************************************
	// Code Block: Night Mode
	//*********************************************************************************************

	private String createNightModeTable() {
		return "CREATE TABLE NIGHT_MODE("
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "NAME TEXT NOT NULL, "
				+ "STATUS INTEGER NOT NULL, "
				+ "START_TIME INTEGER NOT NULL, "
				+ "DURATION INTEGER NOT NULL"
				+ ")";
	}

	private String createNightModeIntervalTable() {
		// _ID is not autoincremented here; the key is the pair (_ID, NIGHT_MODE_ID), so the same
		// _ID may repeat under different night modes.
		return "CREATE TABLE NIGHT_MODE_INTERVAL("
				+ "_ID INTEGER NOT NULL, "
				+ "NIGHT_MODE_ID INTEGER NOT NULL, "
				+ "DAY_OF_WEEK INTEGER NOT NULL, "
				+ "START_TIME INTEGER NOT NULL, "
				+ "END_TIME INTEGER NOT NULL, "
				+ "SPAN INTEGER NOT NULL, "
				+ "primary key (_ID, NIGHT_MODE_ID), "
				+ "foreign key (NIGHT_MODE_ID) references NIGHT_MODE (_ID)"
				+ ")";
	}

	//*********************************************************************************************
	// Code Block: Contacts
	//*********************************************************************************************

	private String createVipTable() {
		// VIP and IGNORED share the same columns, linking a row to a system contact by both its
		// contact id and its lookup key.
		return "CREATE TABLE VIP("
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CONTACT_ID INTEGER NOT NULL, "
				+ "LOOKUP_KEY TEXT NOT NULL "
				+ ")";
	}

	private String createIgnoredTable() {
		return "CREATE TABLE IGNORED("
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CONTACT_ID INTEGER NOT NULL, "
				+ "LOOKUP_KEY TEXT NOT NULL "
				+ ")";
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only logs the version change; no tables are altered or recreated.
		DebugLog.info(tag, "Upgrade database " + DB_NAME + " from v" + oldVersion + " to v" + newVersion);
	}

}
