package wlock.mobile.android.elephant.db.orm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One missed (or just received) call or message: its phone number, its type and whether the
 * number is hidden. Parcelable, so that it travels to NotifyService as an intent extra.
 */
public class MissedDetails implements Parcelable {

   public static final String TYPE_SMS = "SMS";

   public static final String TYPE_MMS = "MMS";

   public static final String TYPE_CALL = "CALL";

   public static final Parcelable.Creator<MissedDetails> CREATOR = new MissedDetailsCreator();

   private String phoneNumber;

   private String type;

   /**
    * Null while it is not known whether the number is hidden.
    */
   private Boolean hidden;

   public MissedDetails() {
   }

   MissedDetails(Parcel source) {
      phoneNumber = source.readString();
      type = source.readString();
      hidden = (Boolean) source.readValue(Boolean.class.getClassLoader());
   }

   public String getPhoneNumber() {
      return phoneNumber;
   }

   public void setPhoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Boolean getHidden() {
      return hidden;
   }

   public void setHidden(Boolean hidden) {
      this.hidden = hidden;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(phoneNumber);
      dest.writeString(type);
      dest.writeValue(hidden);
   }

   @Override
   public String toString() {
      return "MissedDetails [type=" + type + ", phoneNumber=" + phoneNumber + ", hidden=" + hidden + "]";
   }

}
