/*
 * Holds one contact as stored by ORMLite, with only the generated row id, lookup key and contact
 * id mapped to columns, while display name and the two URIs live only in memory. It has no table
 * of its own; IgnoredContact and VipContact each map it to one. Records sort by display name but
 * are equal and hashed by contact id alone.
 */
package wlock.mobile.android.elephant.db.orm;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;

public class ContactRecord implements Comparable<ContactRecord> {

   /**
    * ORMLite assigns this on insert because of generatedId, so it stays null on a record that has
    * not been created yet.
    */
   @DatabaseField(canBeNull = false, columnName = "_ID", generatedId = true)
   private Integer               id;

   @DatabaseField(canBeNull = false, columnName = "LOOKUP_KEY")
   private String                lookupKey;

   @DatabaseField(canBeNull = false, columnName = "CONTACT_ID")
   private Long                  contactId;

   /**
    * Not annotated, so ORMLite neither writes nor reads it; it is only set through its setter.
    */
   private String                displayName;

   private Uri                   imageUri;

   private Uri                   contactUri;


   public Integer getId() {
      return id;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   public String getLookupKey() {
      return lookupKey;
   }

   public void setLookupKey(String lookupKey) {
      this.lookupKey = lookupKey;
   }

   public Long getContactId() {
      return contactId;
   }

   public void setContactId(Long contactId) {
      this.contactId = contactId;
   }

   public Uri getImageUri() {
      return imageUri;
   }

   public void setImageUri(Uri imageUri) {
      this.imageUri = imageUri;
   }

   public String getDisplayName() {
      return displayName;
   }

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public Uri getContactUri() {
      return contactUri;
   }

   public void setContactUri(Uri contactUri) {
      this.contactUri = contactUri;
   }

   private void setIfNull(Long contactId, String lookupKey, String displayName, Uri imageUri, Uri contactUri,
            Boolean vipMode) {

      if (this.contactId == null) {
         this.contactId = contactId;
      }

      if (this.lookupKey == null) {
         this.lookupKey = lookupKey;
      }

      if (this.displayName == null) {
         this.displayName = displayName;
      }

      if (this.imageUri == null) {
         this.imageUri = imageUri;
      }

      if (this.contactUri == null) {
         this.contactUri = contactUri;
      }

   }


   @Override
   public String toString() {
      return "id = [" + id + ", contactId=" + contactId + ", lookupKey=" + lookupKey + ", contactUri=" + contactUri + ", displayName="
               + displayName + ", imageUri=" + imageUri + "]";
   }

   /**
    * Orders by display name with nulls first, so two records with different contact ids but the
    * same name compare as 0. Example: a null name against "Ann" gives -1.
    */
   @Override
   public int compareTo(ContactRecord another) {
      int result = 0;

      if (displayName == null && another.displayName == null) {
         result = 0;
      } else if (displayName == null) {
         result = -1;
      } else if (another.displayName == null) {
         result = 1;
      } else {
         result = displayName.compareTo(another.displayName);
      }

      return result;
   }

   /**
    * Equal only for the same concrete class and the same contact id, where both null counts as
    * equal. A VipContact and an IgnoredContact with contact id 42 are therefore not equal, and id,
    * key and name are ignored.
    */
   @Override
   public boolean equals(Object o) {
      boolean result = false;
      if (o == this) {
         result = true;
      } else if (o == null || o.getClass() != this.getClass()) {
         result = false;
      } else {
         ContactRecord e = (ContactRecord) o;
         result = (contactId == e.contactId) || (contactId != null && e.contactId != null && contactId.equals(e.contactId));

      }
      return result;
   }

   @Override
   public int hashCode() {

      // Built from contact id alone so it agrees with equals; a null contact id hashes to 31 * 7 =
      // 217.
      int hash = 7;

      hash = 31 * hash + (contactId == null ? 0 : contactId.hashCode());

      return hash;
   }

}
