/*
 * Defines a key-value preference store. Its reads take a default, and its writes return the store
 * so calls can be chained and ended with commit. put picks the typed setter from the value's
 * runtime class.
 */
package wlock.mobile.android.elephant.db.prefs;

import wlock.mobile.android.elephant.util.DebugLog;

public abstract class PrefsBase {

   private static final String TAG = PrefsBase.class.getName();

   public PrefsBase(Object context) {
      super();
   }

   public abstract boolean getBoolean(String key, boolean defaultValue);

   public abstract String getString(String key, String defaultValue);

   public abstract int getInt(String key, int defaultValue);

   /**
    * The boxed types are tested in order, and anything else, including null or a Double, is only
    * logged and nothing is stored. Example: put("n", 5) boxes to Integer and calls setInt.
    */
   public PrefsBase put(String key, Object value) {

      if (value instanceof String) {
         setString(key, (String) value);
      } else if (value instanceof Float) {

         setFloat(key, (float) value);
      } else if (value instanceof Long) {

         setLong(key, (long) value);
      } else if (value instanceof Integer) {

         setInt(key, (int) value);
      } else if (value instanceof Boolean) {

         setBoolean(key, (boolean) value);
      } else {

         DebugLog.error(TAG, "Type not supported: " + (value == null ? null : value.getClass().getName()));
      }

      return this;
   }

   public abstract PrefsBase setString(String key, String value);

   public abstract PrefsBase setInt(String key, int value);

   public abstract PrefsBase setLong(String key, long value);

   public abstract PrefsBase setFloat(String key, float value);

   public abstract PrefsBase setBoolean(String key, boolean value);

   public abstract boolean commit();

}
