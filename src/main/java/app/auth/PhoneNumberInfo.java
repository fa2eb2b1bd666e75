/*
 * Holds one optional string that travels as field 1 of a Thrift struct. The field counts as
 * present only while it is non-null, so unsetPhoneNumber, setPhoneNumberIsSet(false) and
 * setPhoneNumber(null) all leave it unset. read fills it from a protocol stream, write emits it
 * only when present, and equals compares it only when either side has it.
 */
package app.auth;

/**
 * The mobile number bound to an account.
 */
public class PhoneNumberInfo implements com.evernote.thrift.TBase<PhoneNumberInfo>, java.io.Serializable, Cloneable {
  /**
   * Field descriptor used by write: 11 is the Thrift string wire type and 1 is the field id that
   * read matches on.
   */
  private static final com.evernote.thrift.protocol.TField phoneNumberDesc = new com.evernote.thrift.protocol.TField("phoneNumber", (byte)11, (short)1);

  private String phoneNumber;

  public PhoneNumberInfo() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public PhoneNumberInfo(PhoneNumberInfo other) {
    if (other.phoneNumber != null) {
      this.phoneNumber = other.phoneNumber;
    }
  }

  public PhoneNumberInfo deepCopy() {
    return new PhoneNumberInfo(this);
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void unsetPhoneNumber() {
    this.phoneNumber = null;
  }

  /** Returns true if field phoneNumber is set (has been assigned a value). */
  public boolean isSetPhoneNumber() {
    return this.phoneNumber != null;
  }

  /**
   * Passing true changes nothing, because this field counts as set only once a non-null string is
   * assigned.
   */
  public void setPhoneNumberIsSet(boolean value) {
    if (!value) {
      this.phoneNumber = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof PhoneNumberInfo))
      return false;
    if (this == that)
      return true;
    PhoneNumberInfo other = (PhoneNumberInfo) that;
    // Two objects with the field unset on both sides are equal; one set and one unset are not.
    if (this.isSetPhoneNumber() || other.isSetPhoneNumber()) {
      if (!(this.isSetPhoneNumber() && other.isSetPhoneNumber()))
        return false;
      if (!this.phoneNumber.equals(other.phoneNumber))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker that ends the struct.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // phoneNumber
          // A field with id 1 but another wire type is skipped rather than read, leaving the
          // current value in place.
          if (field.type == 11) {
            this.phoneNumber = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetPhoneNumber()) {
      oprot.writeFieldBegin(phoneNumberDesc);
      oprot.writeString(this.phoneNumber);
      oprot.writeFieldEnd();
    }
    // The stop marker lets the reader's loop end after the last field.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("PhoneNumberInfo(");
    boolean first = true;
    if (isSetPhoneNumber()) {
      if (!first) sb.append(", ");
      sb.append("phoneNumber:").append(this.phoneNumber);
      first = false;
    }
    return sb.append(")").toString();
  }
}
