/*
 * Rebuilds MissedDetails from a Parcel through its Parcel constructor and allocates typed arrays
 * for Android unmarshalling.
 */
package wlock.mobile.android.elephant.db.orm;

import android.os.Parcel;
import android.os.Parcelable;

class MissedDetailsCreator implements Parcelable.Creator<MissedDetails> {

   @Override
   public MissedDetails createFromParcel(Parcel source) {

      return new MissedDetails(source);
   }

   @Override
   public MissedDetails[] newArray(int size) {

      return new MissedDetails[size];
   }

}
