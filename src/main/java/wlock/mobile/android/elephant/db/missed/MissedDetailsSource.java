package wlock.mobile.android.elephant.db.missed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.util.StringUtils;

/**
 * Reads what is still missed from one system provider, one MissedDetails per item.
 */
public abstract class MissedDetailsSource {

   protected final ContentResolver resolver;

   /**
    * The argument must be a ContentResolver, as DaoFactory hands it on.
    */
   public MissedDetailsSource(Object resolver) {
      this.resolver = (ContentResolver) resolver;
   }

   /**
    * @param unseenOnly count only messages the user has not seen yet
    */
   public abstract List<MissedDetails> getMissedDetails(boolean unseenOnly);

   /**
    * Reads column 0 of each row as the phone number. A provider that is not there gives an empty
    * list.
    */
   protected List<MissedDetails> queryNumbers(Uri uri, String numberColumn, String selection, String[] args, String type) {
      List<MissedDetails> list = new ArrayList<MissedDetails>();
      Cursor cursor = resolver.query(uri, new String[] { numberColumn }, selection, args, null);
      if (cursor != null) {
         try {
            while (cursor.moveToNext()) {
               list.add(create(cursor.getString(0), type));
            }
         } finally {
            cursor.close();
         }
      }
      return list;
   }

   protected static MissedDetails create(String phoneNumber, String type) {
      MissedDetails details = new MissedDetails();
      details.setPhoneNumber(phoneNumber);
      details.setType(type);
      details.setHidden(StringUtils.isEmpty(phoneNumber));
      return details;
   }

   /**
    * Unread messages, and with unseenOnly only those not seen yet either.
    */
   protected static String unreadSelection(boolean unseenOnly) {
      return unseenOnly ? "read = ? AND seen = ?" : "read = ?";
   }

   protected static String[] unreadArgs(boolean unseenOnly) {
      return unseenOnly ? new String[] { "0", "0" } : new String[] { "0" };
   }
}
