/*
 * Stores preferences as _KEY/_VALUE rows of the SHARED_PREFS table in the shared ElephantDatabase.
 * Each read queries one key and falls back to the default when no row exists. The first setter
 * opens a database transaction, later setters join it, and commit ends it, keeping the writes only
 * if all of them succeeded. Setters called without a later commit leave that transaction open.
 */
package wlock.mobile.android.elephant.db.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.util.DebugLog;

public class SqlitePrefs extends PrefsBase {

   private final static String TAG = SqlitePrefs.class.getName();

   /**
    * Starts true for each new transaction and is cleared by any failed write; commit returns it.
    */
   private boolean transactionSuccessful;

   private boolean inTransaction;
   private SQLiteDatabase database;

   public SqlitePrefs(Object context) {
      super(context);
      DebugLog.verbose(TAG, "Instantiating prefs DAO: " + this.getClass().getName());
      ElephantDatabase databaseHelper = ElephantDatabase.peekInstance((Context) context);
      database = databaseHelper.getWritableDatabase();
      inTransaction = false;
      transactionSuccessful = false;
   }

   private Cursor queryValue(String key) {
      // Binding the key as a parameter keeps it out of the SQL text; the getters read only the
      // first row.
      String query = "SELECT _VALUE from SHARED_PREFS where _KEY = ?";
      Cursor result = database.rawQuery(query, new String[] { key });
      return result;
   }

   @Override
   public String getString(String key, String defaultValue) {

      String result = defaultValue;
      Cursor cursor = null;

      try {
         cursor = queryValue(key);
         // When no row exists the default stays in place; the cursor is closed in finally even if
         // reading throws.
         if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_VALUE");
            result = cursor.getString(columnIndex);
         }

      } finally {

         if (cursor != null) {
            cursor.close();
         }
      }

      return result;
   }

   @Override
   public int getInt(String key, int defaultValue) {

      int result = defaultValue;
      Cursor cursor = null;

      try {
         cursor = queryValue(key);
         if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_VALUE");
            result = cursor.getInt(columnIndex);
         }

      } finally {

         if (cursor != null) {
            cursor.close();
         }
      }

      return result;

   }

   @Override
   public boolean getBoolean(String key, boolean defaultValue) {

      boolean result = defaultValue;
      Cursor cursor = null;

      try {
         cursor = queryValue(key);
         if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_VALUE");
            int value = cursor.getInt(columnIndex);
            // A positive stored number reads as true and zero or a negative number as false; a
            // missing row keeps the default.
            result = value > 0;
         }

      } finally {

         if (cursor != null) {
            cursor.close();
         }
      }

      return result;

   }

   private void beginTransactionOnce() {

      // Only the first setter of a batch opens the transaction, so every write until commit shares
      // it. Resetting the flag here keeps a failure from an earlier batch out of this one.
      if (!inTransaction) {

         database.beginTransaction();
         inTransaction = true;
         transactionSuccessful = true;
      }

   }

   /**
    * Works as an upsert: it updates the row for the key and inserts only when no row matched. Any
    * failure, including -1 from insert or a thrown error, clears transactionSuccessful instead of
    * propagating, so setters do not throw from here.
    */
   private void replaceValues(ContentValues values) {

      try {

         String where = "_KEY=?";
         String key = values.getAsString("_KEY");

         String[] args = { key };
         int numUpdatedRows = database.update("SHARED_PREFS", values, where, args);
         boolean success = false;
         if (numUpdatedRows > 0) {
            success = true;
         } else {
            long id = database.insert("SHARED_PREFS", null, values);
            if (id > 0) {
               success = true;
            }
         }

         if (!success) {
            transactionSuccessful = false;
         }

      } catch (Throwable error) {
         transactionSuccessful = false;
         DebugLog.errorWithThrowable(TAG, "Failed to replace", error);
      }

   }

   @Override
   public PrefsBase setString(String key, String value) {

      beginTransactionOnce();

      ContentValues values = new ContentValues();
      values.put("_KEY", key);
      values.put("_VALUE", value);

      replaceValues(values);
      return this;

   }

   @Override
   public PrefsBase setInt(String key, int value) {

      beginTransactionOnce();
      ContentValues values = new ContentValues();
      values.put("_KEY", key);
      values.put("_VALUE", value);

      replaceValues(values);
      return this;

   }

   @Override
   public PrefsBase setLong(String key, long value) {

      beginTransactionOnce();
      ContentValues values = new ContentValues();
      values.put("_KEY", key);
      values.put("_VALUE", value);

      replaceValues(values);
      return this;

   }

   @Override
   public PrefsBase setFloat(String key, float value) {

      beginTransactionOnce();
      ContentValues values = new ContentValues();
      values.put("_KEY", key);
      values.put("_VALUE", value);

      replaceValues(values);
      return this;

   }

   @Override
   public PrefsBase setBoolean(String key, boolean value) {

      beginTransactionOnce();
      ContentValues values = new ContentValues();
      values.put("_KEY", key);
      values.put("_VALUE", value);

      replaceValues(values);
      return this;

   }

   @Override
   public boolean commit() {

      // Without setTransactionSuccessful, endTransaction rolls back every write of the batch. For
      // example, a good setString followed by a failing setInt keeps neither write, and commit
      // returns false.
      if (inTransaction) {
         if (transactionSuccessful) {

            database.setTransactionSuccessful();
         } else {
            DebugLog.error(TAG, "Transaction was not successful");
         }
         database.endTransaction();
      } else {
         DebugLog.error(TAG, "Tried to commit while transaction was not in progress");
      }

      // Resetting lets the next setter open a fresh transaction. With no transaction open, commit
      // returns the result of the last batch, or false if none ran.
      inTransaction = false;
      return transactionSuccessful;
   }

}
