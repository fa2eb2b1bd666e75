/*
 * Represents one typed contact value, made up of its type, its source, an optional label and the
 * value text, plus a userModified flag that the constructor leaves false. Both nested enums write
 * themselves as their ordinal and are rebuilt by indexing values(), so reordering or inserting
 * constants changes what a written parcel decodes to. equals and hashCode use type, source, label
 * and value and ignore userModified. The parcel layout puts a presence byte before each nullable
 * member and ends with the flag byte; subclasses such as ContactNoteDataCardScanField append their
 * own data after it.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactNoteDataField implements Parcelable {

  private String mLabel;
  private ContactNoteDataFieldSourceType mSource;
  private ContactNoteDataFieldType mType;
  private String mValue;
  private boolean mUserModified;

  public enum ContactNoteDataFieldSourceType implements Parcelable {
    UNKNOWN_SOURCE,
    BUSINESS_CARD,
    ADDRESS_BOOK,
    SNS_LINKEDIN,
    SNS_FACEBOOK;

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(ordinal());
    }

    public int describeContents() {
      return 0;
    }

    public static final Creator<ContactNoteDataFieldSourceType> CREATOR = new Creator() {
      public ContactNoteDataFieldSourceType createFromParcel(Parcel source) {
        // An ordinal outside the range of constants throws ArrayIndexOutOfBoundsException.
        return ContactNoteDataFieldSourceType.values()[source.readInt()];
      }

      public ContactNoteDataFieldSourceType[] newArray(int size) {
        return new ContactNoteDataFieldSourceType[size];
      }
    };
  }

  public enum ContactNoteDataFieldType implements Parcelable {
    NAME,
    EMAIL,
    PHONE,
    FAX,
    MOBILE,
    TITLE,
    COMPANY,
    URL,
    WEB,
    ADDRESS,
    TWITTER,
    PICTURE_URL,
    WEIBO,
    LINKEDIN,
    FACEBOOK,
    NOTE;

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(ordinal());
    }

    public int describeContents() {
      return 0;
    }

    public static final Creator<ContactNoteDataFieldType> CREATOR = new Creator() {
      public ContactNoteDataFieldType createFromParcel(Parcel source) {
        return ContactNoteDataFieldType.values()[source.readInt()];
      }

      public ContactNoteDataFieldType[] newArray(int size) {
        return new ContactNoteDataFieldType[size];
      }
    };
  }

  public ContactNoteDataField(@NonNull ContactNoteDataFieldType type, ContactNoteDataFieldSourceType source, String label, String value) {
    this.mType = type;
    this.mSource = source;
    this.mLabel = label;
    this.mValue = value;
  }

  public String getLabel() {
    return this.mLabel;
  }

  public ContactNoteDataFieldSourceType getSource() {
    return this.mSource;
  }

  public ContactNoteDataFieldType getType() {
    return this.mType;
  }

  public String getValue() {
    return this.mValue;
  }

  public boolean isUserModified() {
    return this.mUserModified;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ContactNoteDataField)) {
      return false;
    }
    ContactNoteDataField that = (ContactNoteDataField) o;
    // Enums are compared by identity, while label and value are compared null-safely with equals.
    if (this.mType != that.mType) {
      return false;
    }
    if (this.mSource != that.mSource) {
      return false;
    }
    if (this.mLabel != null ? !this.mLabel.equals(that.mLabel) : that.mLabel != null) {
      return false;
    }
    if (this.mValue != null) {
      return this.mValue.equals(that.mValue);
    }
    return that.mValue == null;
  }

  public void setLabel(String label) {
    this.mLabel = label;
  }

  /**
   * Changing this flag has no effect on equals or hashCode.
   */
  public void setUserModified(boolean userModified) {
    this.mUserModified = userModified;
  }

  public void setValue(String value) {
    this.mValue = value;
  }

  public int hashCode() {
    // Computes ((type*31 + source)*31 + label)*31 + value, using 0 for any null member, so an
    // all-null field hashes to 0. Enum hash codes are identity-based, so results differ between
    // processes.
    int result;
    int valueHash = 0;
    if (this.mType != null) {
      result = this.mType.hashCode();
    } else {
      result = 0;
    }
    int hash = result * 31;
    if (this.mSource != null) {
      result = this.mSource.hashCode();
    } else {
      result = 0;
    }
    hash = (hash + result) * 31;
    if (this.mLabel != null) {
      result = this.mLabel.hashCode();
    } else {
      result = 0;
    }
    hash = (hash + result) * 31;
    if (this.mValue != null) {
      valueHash = this.mValue.hashCode();
    }
    return hash + valueHash;
  }

  public String toString() {
    StringBuilder b = new StringBuilder("ContactNoteDataField{");
    b.append(" type:");
    b.append(this.mType != null ? this.mType.name() : null);
    b.append(", label:");
    // The label is quoted only when it is non-null, while value, source and userModified are
    // always wrapped in quotes, so a null value prints as value:"null".
    b.append(this.mLabel != null ? "\"" + this.mLabel + "\"" : "null");
    b.append(", ");
    b.append("value:").append("\"").append(this.mValue).append("\"");
    b.append(", ");
    b.append("source:").append("\"").append(this.mSource).append("\"");
    b.append(", ");
    b.append("userModified:").append("\"").append(this.mUserModified).append("\"");
    b.append(" }");
    return b.toString();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // Each of the four nullable members is preceded by a 1 or 0 presence byte; the enums go
    // through writeParcelable and the strings through writeString.
    if (this.mType == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(this.mType, flags);
    }
    if (this.mSource == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(this.mSource, flags);
    }
    if (this.mLabel == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeString(this.mLabel);
    }
    if (this.mValue == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeString(this.mValue);
    }
    // Always written as 1 or 0, and read back as true only for 1.
    dest.writeByte((byte) (this.mUserModified ? 1 : 0));
  }

  /**
   * Must read the same sequence that writeToParcel writes; any member whose presence byte is not 1
   * stays null.
   */
  protected ContactNoteDataField(Parcel in) {
    if (in.readByte() == (byte) 1) {
      this.mType = (ContactNoteDataFieldType) in.readParcelable(ContactNoteDataFieldType.class.getClassLoader());
    }
    if (in.readByte() == (byte) 1) {
      this.mSource = (ContactNoteDataFieldSourceType) in.readParcelable(ContactNoteDataFieldSourceType.class.getClassLoader());
    }
    if (in.readByte() == (byte) 1) {
      this.mLabel = in.readString();
    }
    if (in.readByte() == (byte) 1) {
      this.mValue = in.readString();
    }
    this.mUserModified = in.readByte() == (byte) 1;
  }

  public static final Creator<ContactNoteDataField> CREATOR = new Creator() {
    public ContactNoteDataField createFromParcel(Parcel source) {
      return new ContactNoteDataField(source);
    }

    public ContactNoteDataField[] newArray(int size) {
      return new ContactNoteDataField[size];
    }
  };
}
