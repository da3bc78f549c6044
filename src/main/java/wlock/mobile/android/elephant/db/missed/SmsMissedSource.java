package wlock.mobile.android.elephant.db.missed;

import android.net.Uri;

import java.util.List;

import wlock.mobile.android.elephant.db.orm.MissedDetails;

/**
 * Unread SMS in the inbox.
 */
public class SmsMissedSource extends MissedDetailsSource {

   static final Uri INBOX = Uri.parse("content://sms/inbox");

   public SmsMissedSource(Object resolver) {
      super(resolver);
   }

   @Override
   public List<MissedDetails> getMissedDetails(boolean unseenOnly) {
      return queryNumbers(INBOX, "address", unreadSelection(unseenOnly), unreadArgs(unseenOnly), MissedDetails.TYPE_SMS);
   }
}
