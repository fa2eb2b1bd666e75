/*
 * Holds one optional 64-bit value and moves it through a Thrift protocol. read fills the field
 * from the stream and marks it present, and write emits it only when it is marked. equals and
 * toString also test the presence bit rather than the raw value. The bit in __isset_vector is the
 * only record of presence, so the setter, the unset method and the copy constructor all keep it in
 * step with the value.
 */
package app.auth;

/**
 * Optional attributes of a user account; emailAddressLastConfirmed is when the e-mail address was last confirmed.
 */
public class UserAttributes implements com.evernote.thrift.TBase<UserAttributes>, java.io.Serializable, Cloneable {
  /**
   * Descriptor used by write: field id 1 with Thrift type code 10 (I64); read matches the same id
   * and type when decoding.
   */
  private static final com.evernote.thrift.protocol.TField emailAddressLastConfirmedDesc = new com.evernote.thrift.protocol.TField("emailAddressLastConfirmed", (byte)10, (short)1);

  private long emailAddressLastConfirmed;

  /** Presence bits of the primitive fields: 0 emailAddressLastConfirmed. */
  private boolean[] __isset_vector = new boolean[1];

  public UserAttributes() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public UserAttributes(UserAttributes other) {
    // The presence bit is copied with the value, so a field that is unset in other stays unset in
    // the copy even though its stored long is carried over.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.emailAddressLastConfirmed = other.emailAddressLastConfirmed;
  }

  public UserAttributes deepCopy() {
    return new UserAttributes(this);
  }

  public long getEmailAddressLastConfirmed() {
    return this.emailAddressLastConfirmed;
  }

  public void setEmailAddressLastConfirmed(long emailAddressLastConfirmed) {
    this.emailAddressLastConfirmed = emailAddressLastConfirmed;
    setEmailAddressLastConfirmedIsSet(true);
  }

  /**
   * Clears only the presence bit; the old long stays in the field, and equals, write and toString
   * ignore it until a value is set again.
   */
  public void unsetEmailAddressLastConfirmed() {
    __isset_vector[0] = false;
  }

  /** Returns true if field emailAddressLastConfirmed is set (has been assigned a value). */
  public boolean isSetEmailAddressLastConfirmed() {
    return __isset_vector[0];
  }

  public void setEmailAddressLastConfirmedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof UserAttributes))
      return false;
    if (this == that)
      return true;
    UserAttributes other = (UserAttributes) that;
    // If neither side is set the two compare equal, whatever longs they hold; if only one side is
    // set they are unequal. Example: after a.setEmailAddressLastConfirmed(5) and then
    // a.unsetEmailAddressLastConfirmed(), a equals a fresh instance.
    if (this.isSetEmailAddressLastConfirmed() || other.isSetEmailAddressLastConfirmed()) {
      if (!(this.isSetEmailAddressLastConfirmed() && other.isSetEmailAddressLastConfirmed()))
        return false;
      if (this.emailAddressLastConfirmed != other.emailAddressLastConfirmed)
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
    // Reads field headers until the stop marker, type 0. Nothing is cleared first, so a field
    // missing from the stream keeps whatever value and presence this object already had.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // emailAddressLastConfirmed
          if (field.type == 10) {
            this.emailAddressLastConfirmed = iprot.readI64();
            setEmailAddressLastConfirmedIsSet(true);
          } else {
            // Field 1 arriving with a type other than I64 is skipped rather than failing, and the
            // current value is left as it was.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped, so input that carries extra fields still decodes.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetEmailAddressLastConfirmed()) {
      oprot.writeFieldBegin(emailAddressLastConfirmedDesc);
      oprot.writeI64(this.emailAddressLastConfirmed);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct, and read needs it to leave its loop; when the field is
    // absent, this marker is the only thing written.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UserAttributes(");
    boolean first = true;
    if (isSetEmailAddressLastConfirmed()) {
      if (!first) sb.append(", ");
      sb.append("emailAddressLastConfirmed:").append(this.emailAddressLastConfirmed);
      first = false;
    }
    return sb.append(")").toString();
  }
}
