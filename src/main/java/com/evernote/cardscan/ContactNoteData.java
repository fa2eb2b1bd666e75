/*
 * Holds contact details: a list of typed fields, card image hashes, an optional profile image hash
 * and profile image URLs, and carries them between Android components as a Parcelable. Lists are
 * copied in and exposed through read-only views, while the adders, removeFields and setFields
 * change them in place. writeToParcel and the Parcel constructor share one byte layout and must
 * change together; field entries go through writeParcelable, so a ContactNoteDataCardScanField
 * comes back as that subclass.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactNoteData implements Parcelable {

  private ArrayList<ContactNoteDataField> mFields;
  private ArrayList<String> mCardImageResourceHashes;
  private String mProfileImageResourceHash;
  private ArrayList<String> mProfileImageUrls;


  /**
   * Each null collection becomes an empty list and each non-null one is copied, so later changes
   * to the caller's collections do not reach this object; only the profile hash may stay null.
   */
  public ContactNoteData(Collection<ContactNoteDataField> fields, Collection<String> cardImageResourceHashes, String profileImageResourceHash, List<String> profileImageUrls) {
    if (fields == null) {
      mFields = new ArrayList();
    } else {
      mFields = new ArrayList(fields);
    }
    if (cardImageResourceHashes == null) {
      mCardImageResourceHashes = new ArrayList();
    } else {
      mCardImageResourceHashes = new ArrayList(cardImageResourceHashes);
    }
    mProfileImageResourceHash = profileImageResourceHash;
    if (profileImageUrls == null) {
      mProfileImageUrls = new ArrayList();
    } else {
      mProfileImageUrls = new ArrayList(profileImageUrls);
    }
  }


  public void addCardImageResourceHash(String cardImageResourceHash) {
    this.mCardImageResourceHashes.add(cardImageResourceHash);
  }

  public void addField(ContactNoteDataField field) {
    this.mFields.add(field);
  }

  /**
   * Read-only view over the live list, so later addCardImageResourceHash calls show through it.
   */
  public List<String> getCardImageResourceHashes() {
    return Collections.unmodifiableList(this.mCardImageResourceHashes);
  }

  /**
   * Returns a new, modifiable list of the fields whose type is EMAIL, or an empty list if there
   * are none.
   */
  public Collection<ContactNoteDataField> getEmailFields() {
    Collection c = new ArrayList();
    for (ContactNoteDataField f : this.mFields) {
      if (f.getType() == ContactNoteDataField.ContactNoteDataFieldType.EMAIL) {
        c.add(f);
      }
    }
    return c;
  }

  public List<ContactNoteDataField> getFields() {
    return Collections.unmodifiableList(this.mFields);
  }

  public String getProfileImageResourceHash() {
    return this.mProfileImageResourceHash;
  }

  public List<String> getProfileImageUrls() {
    return Collections.unmodifiableList(this.mProfileImageUrls);
  }

  /**
   * Removes every entry equal to one in the argument, using ContactNoteDataField.equals, which
   * compares type, source, label and value but not userModified.
   */
  public void removeFields(Collection<? extends ContactNoteDataField> fields) {
    this.mFields.removeAll(fields);
  }

  /**
   * Replaces the list with a copy; a null argument throws NullPointerException from the ArrayList
   * constructor.
   */
  public void setFields(Collection<ContactNoteDataField> fields) {
    this.mFields = new ArrayList(fields);
  }

  public void setProfileImageResourceHash(String profileImageResourceHash) {
    this.mProfileImageResourceHash = profileImageResourceHash;
  }

  public String toString() {
    String profileImageUrlsString;
    // Example with fields A and B, URL list [u] and no hashes: ContactNoteData{ fields:[ A, B ],
    // profileImageUrl:"[u]", profileImageResourceHash:null, cardImageResourceHashed:[  ] }.
    StringBuilder b = new StringBuilder("ContactNoteData{ fields:[ ");
    boolean firstItem = true;
    for (ContactNoteDataField f : this.mFields) {
      if (!firstItem) {
        b.append(", ");
      }
      b.append(f.toString());
      firstItem = false;
    }
    b.append(" ], profileImageUrl:");
    if (this.mProfileImageUrls != null) {
      profileImageUrlsString = new StringBuilder("\"").append(this.mProfileImageUrls).append("\"").toString();
    } else {
      profileImageUrlsString = "null";
    }
    b.append(profileImageUrlsString);
    b.append(", ");

    b.append("profileImageResourceHash:");
    b.append(this.mProfileImageResourceHash != null ? "\"" + this.mProfileImageResourceHash + "\"" : "null");
    b.append(", ");
    b.append("cardImageResourceHashed:[ ");
    firstItem = true;
    for (String hash : this.mCardImageResourceHashes) {
      if (!firstItem) {
        b.append(", ");
      }
      b.append(hash != null ? "\"" + hash + "\"" : "null");
      firstItem = false;
    }
    b.append(" ]");
    b.append(" }");

    return b.toString();
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Layout: field count, then for each field a presence byte (1 or 0) followed by the field if
   * present; the card hash list; a presence byte plus the profile hash; the profile URL list.
   */
  public void writeToParcel(Parcel dest, int flags) {
    int size = this.mFields.size();
    dest.writeInt(size);
    for (int i = 0; i < size; i++) {
      ContactNoteDataField field = this.mFields.get(i);
      // Null entries are written as a 0 byte so that the reader rebuilds them as nulls at the same
      // index.
      if (field != null) {
        dest.writeByte((byte) 1);
        dest.writeParcelable(field, flags);
      } else {
        dest.writeByte((byte) 0);
      }
    }
    dest.writeStringList(this.mCardImageResourceHashes);
    if (this.mProfileImageResourceHash == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeString(this.mProfileImageResourceHash);
    }
    dest.writeStringList(this.mProfileImageUrls);
  }

  /**
   * Reads in exactly the order writeToParcel writes; a 0 presence byte leaves the profile hash
   * null.
   */
  protected ContactNoteData(Parcel in) {
    int size = in.readInt();
    this.mFields = new ArrayList(size);
    for (int i = 0; i < size; i++) {
      if (in.readByte() == (byte) 1) {
        // readParcelable uses the class name written by writeParcelable, so each subclass is
        // restored through its own CREATOR.
        this.mFields.add((ContactNoteDataField) in.readParcelable(ContactNoteDataField.class.getClassLoader()));
      } else {
        this.mFields.add(null);
      }
    }
    this.mCardImageResourceHashes = in.createStringArrayList();
    if (in.readByte() == (byte) 1) {
      this.mProfileImageResourceHash = in.readString();
    }
    this.mProfileImageUrls = in.createStringArrayList();
  }

  public static final Creator<ContactNoteData> CREATOR = new Creator() {
    public ContactNoteData createFromParcel(Parcel source) {
      return new ContactNoteData(source);
    }

    public ContactNoteData[] newArray(int size) {
      return new ContactNoteData[size];
    }
  };
}
