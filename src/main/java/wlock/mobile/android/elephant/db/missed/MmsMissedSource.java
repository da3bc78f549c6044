package wlock.mobile.android.elephant.db.missed;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import wlock.mobile.android.elephant.db.orm.MissedDetails;

/**
 * Unread MMS in the inbox. The sender of each is in its addr table, as type 137 (from).
 */
public class MmsMissedSource extends MissedDetailsSource {

   static final Uri INBOX = Uri.parse("content://mms/inbox");

   public MmsMissedSource(Object resolver) {
      super(resolver);
   }

   @Override
   public List<MissedDetails> getMissedDetails(boolean unseenOnly) {
      List<MissedDetails> list = new ArrayList<MissedDetails>();
      Cursor cursor = resolver.query(INBOX, new String[] { "_id" }, unreadSelection(unseenOnly), unreadArgs(unseenOnly), null);
      if (cursor != null) {
         try {
            while (cursor.moveToNext()) {
               Uri addresses = Uri.parse("content://mms/" + cursor.getLong(0) + "/addr");
               List<MissedDetails> senders = queryNumbers(addresses, "address", "type = ?", new String[] { "137" }, MissedDetails.TYPE_MMS);
               list.add(senders.isEmpty() ? create(null, MissedDetails.TYPE_MMS) : senders.get(0));
            }
         } finally {
            cursor.close();
         }
      }
      return list;
   }
}
