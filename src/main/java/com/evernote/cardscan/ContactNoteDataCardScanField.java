/*
 * Extends a contact field with the position, size, orientation and weight of the card item it was
 * read from, all fixed at construction. Equality, hashing, toString and parceling each add these
 * six ints to the base-class behaviour. The parcel layout appends them after the base fields, in a
 * fixed order that writeToParcel and the Parcel constructor must share.
 */
package com.evernote.cardscan;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ContactNoteDataCardScanField extends ContactNoteDataField {

  private final int mHeight;
  private final int mOrientation;
  private final int mPosX;
  private final int mPosY;
  private final int mWeight;
  private final int mWidth;

  /**
   * Copies the item's value as the field value, along with its six geometry ints; item must not be
   * null.
   */
  public ContactNoteDataCardScanField(@NonNull ContactNoteDataFieldType type, ContactNoteDataFieldSourceType source, String label, BizCardItem item) {
    super(type, source, label, item.value);
    this.mPosX = item.xPos;
    this.mPosY = item.yPos;
    this.mWidth = item.width;
    this.mHeight = item.height;
    this.mWeight = item.weight;
    this.mOrientation = item.orientation;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Only another card-scan field can be equal, and it must match on the base fields (type,
    // source, label, value) and on all six geometry ints.
    if (!(o instanceof ContactNoteDataCardScanField)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ContactNoteDataCardScanField that = (ContactNoteDataCardScanField) o;
    if (this.mPosX != that.mPosX) {
      return false;
    }
    if (this.mPosY != that.mPosY) {
      return false;
    }
    if (this.mWidth != that.mWidth) {
      return false;
    }
    if (this.mHeight != that.mHeight) {
      return false;
    }
    if (this.mOrientation != that.mOrientation) {
      return false;
    }
    if (this.mWeight != that.mWeight) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Folds the base hash and the six ints with multiplier 31 in the order posX, posY, width,
    // height, orientation, weight. With all six at zero, the result is the base hash times 31^6,
    // which stays consistent with equals.
    return (((((((((((super.hashCode() * 31) + this.mPosX) * 31) + this.mPosY) * 31) + this.mWidth) * 31) + this.mHeight) * 31) + this.mOrientation) * 31) + this.mWeight;
  }

  public int getHeight() {
    return this.mHeight;
  }

  public int getOrientation() {
    return this.mOrientation;
  }

  public int getPosX() {
    return this.mPosX;
  }

  public int getPosY() {
    return this.mPosY;
  }

  public int getWeight() {
    return this.mWeight;
  }

  public int getWidth() {
    return this.mWidth;
  }

  public String toString() {
    // A null type prints as null. Sample output: ContactNoteDataCardScanField[type: EMAIL; value:
    // a@b; xPos: 10; yPos: 20; width: 100; height: 12; orient: 0; weight: 5].
    StringBuilder b = new StringBuilder("ContactNoteDataCardScanField[");
    b.append("type: ");
    b.append(getType() != null ? getType().name() : null);
    b.append("; ");
    b.append("value: ");
    b.append(getValue());
    b.append("; ");
    b.append("xPos: ");
    b.append(this.mPosX);
    b.append("; ");
    b.append("yPos: ");
    b.append(this.mPosY);
    b.append("; ");
    b.append("width: ");
    b.append(this.mWidth);
    b.append("; ");
    b.append("height: ");
    b.append(this.mHeight);
    b.append("; ");
    b.append("orient: ");
    b.append(this.mOrientation);
    b.append("; ");
    b.append("weight: ");
    b.append(this.mWeight);
    b.append("]");

    return b.toString();
  }

  public void writeToParcel(Parcel dest, int flags) {
    // The base fields go first, so super(in) in the Parcel constructor consumes them before the
    // six ints are read back in this same order.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mPosX);
    dest.writeInt(this.mPosY);
    dest.writeInt(this.mWidth);
    dest.writeInt(this.mHeight);
    dest.writeInt(this.mOrientation);
    dest.writeInt(this.mWeight);
  }

  protected ContactNoteDataCardScanField(Parcel in) {
    super(in);
    this.mPosX = in.readInt();
    this.mPosY = in.readInt();
    this.mWidth = in.readInt();
    this.mHeight = in.readInt();
    this.mOrientation = in.readInt();
    this.mWeight = in.readInt();
  }

  public static final Creator<ContactNoteDataCardScanField> CREATOR = new Creator() {
    public ContactNoteDataCardScanField createFromParcel(Parcel source) {
      return new ContactNoteDataCardScanField(source);
    }

    public ContactNoteDataCardScanField[] newArray(int size) {
      return new ContactNoteDataCardScanField[size];
    }
  };
}
