package wlock.mobile.android.elephant.db.missed;

import android.provider.CallLog;

import java.util.List;

import wlock.mobile.android.elephant.db.orm.MissedDetails;

/**
 * Missed calls the user has not been told about yet (new in the call log).
 */
public class CallLogMissedSource extends MissedDetailsSource {

   public CallLogMissedSource(Object resolver) {
      super(resolver);
   }

   /**
    * The flag is about messages; a new missed call is always unseen.
    */
   @Override
   public List<MissedDetails> getMissedDetails(boolean unseenOnly) {
      return queryNumbers(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
            new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, MissedDetails.TYPE_CALL);
   }
}
