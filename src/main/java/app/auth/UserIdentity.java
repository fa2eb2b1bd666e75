/*
 * Carries an identifier in three optional fields and converts them to and from a Thrift protocol.
 * The two object fields count as present when non-null, while the long uses a bit in
 * __isset_vector, so the presence rules differ. setType(null) or setStringIdentifier(null) unsets
 * a field, but setLongIdentifier(0) marks the long present. read, write, equals and toString all
 * use these presence checks, so an absent field is never sent, compared or printed. Nothing in
 * this class checks which identifier goes with which type.
 */
package app.auth;

/**
 * Identifies a recipient: by user id or identity id (longIdentifier) or by e-mail (stringIdentifier), as type says.
 */
public class UserIdentity implements com.evernote.thrift.TBase<UserIdentity>, java.io.Serializable, Cloneable {
  /**
   * Descriptors for write: ids 1 to 3 with Thrift type codes 8 (I32, carrying the enum's number),
   * 11 (string) and 10 (I64); read dispatches on the same ids and codes.
   */
  private static final com.evernote.thrift.protocol.TField typeDesc = new com.evernote.thrift.protocol.TField("type", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField stringIdentifierDesc = new com.evernote.thrift.protocol.TField("stringIdentifier", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField longIdentifierDesc = new com.evernote.thrift.protocol.TField("longIdentifier", (byte)10, (short)3);

  private IdentityType type;
  private String stringIdentifier;
  private long longIdentifier;

  /** Presence bits of the primitive fields: 0 longIdentifier. */
  private boolean[] __isset_vector = new boolean[1];

  public UserIdentity() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public UserIdentity(UserIdentity other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Enum constants are singletons and Strings are immutable, so sharing these references gives
    // an independent copy; the null checks keep an absent field absent.
    if (other.type != null) {
      this.type = other.type;
    }
    if (other.stringIdentifier != null) {
      this.stringIdentifier = other.stringIdentifier;
    }
    this.longIdentifier = other.longIdentifier;
  }

  public UserIdentity deepCopy() {
    return new UserIdentity(this);
  }

  public IdentityType getType() {
    return this.type;
  }

  public void setType(IdentityType type) {
    this.type = type;
  }

  public void unsetType() {
    this.type = null;
  }

  /** Returns true if field type is set (has been assigned a value). */
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Passing true does nothing: type becomes present only when a non-null constant is assigned.
   */
  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  public String getStringIdentifier() {
    return this.stringIdentifier;
  }

  public void setStringIdentifier(String stringIdentifier) {
    this.stringIdentifier = stringIdentifier;
  }

  public void unsetStringIdentifier() {
    this.stringIdentifier = null;
  }

  /** Returns true if field stringIdentifier is set (has been assigned a value). */
  public boolean isSetStringIdentifier() {
    return this.stringIdentifier != null;
  }

  /**
   * As with setTypeIsSet, true is a no-op here; only a non-null String makes the field present.
   */
  public void setStringIdentifierIsSet(boolean value) {
    if (!value) {
      this.stringIdentifier = null;
    }
  }

  public long getLongIdentifier() {
    return this.longIdentifier;
  }

  public void setLongIdentifier(long longIdentifier) {
    this.longIdentifier = longIdentifier;
    setLongIdentifierIsSet(true);
  }

  /**
   * Clears only the bit; the stored long remains but is treated as absent by every other method.
   */
  public void unsetLongIdentifier() {
    __isset_vector[0] = false;
  }

  /** Returns true if field longIdentifier is set (has been assigned a value). */
  public boolean isSetLongIdentifier() {
    return __isset_vector[0];
  }

  public void setLongIdentifierIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof UserIdentity))
      return false;
    if (this == that)
      return true;
    UserIdentity other = (UserIdentity) that;
    if (this.isSetType() || other.isSetType()) {
      if (!(this.isSetType() && other.isSetType()))
        return false;
      // Both sides are non-null at this point, because the check above required both to be
      // present.
      if (!this.type.equals(other.type))
        return false;
    }
    if (this.isSetStringIdentifier() || other.isSetStringIdentifier()) {
      if (!(this.isSetStringIdentifier() && other.isSetStringIdentifier()))
        return false;
      if (!this.stringIdentifier.equals(other.stringIdentifier))
        return false;
    }
    // Example: two identities with equal type and stringIdentifier, where one has longIdentifier
    // set to 7 and the other has it unset, compare unequal.
    if (this.isSetLongIdentifier() || other.isSetLongIdentifier()) {
      if (!(this.isSetLongIdentifier() && other.isSetLongIdentifier()))
        return false;
      if (this.longIdentifier != other.longIdentifier)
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
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // type
          if (field.type == 8) {
            // The wire carries the enum as its I32 number, and findByValue maps that number back
            // to a constant. If the stream holds field 1 with another type, it is skipped and type
            // keeps its prior value.
            this.type = IdentityType.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // stringIdentifier
          if (field.type == 11) {
            this.stringIdentifier = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // longIdentifier
          if (field.type == 10) {
            // The presence bit must be set along with the value, or write and equals would treat
            // the decoded long as absent.
            this.longIdentifier = iprot.readI64();
            setLongIdentifierIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids other than 1 to 3 are skipped, so input with extra fields still decodes.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetType()) {
      oprot.writeFieldBegin(typeDesc);
      // getValue supplies the number that read maps back through findByValue.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetStringIdentifier()) {
      oprot.writeFieldBegin(stringIdentifierDesc);
      oprot.writeString(this.stringIdentifier);
      oprot.writeFieldEnd();
    }
    if (isSetLongIdentifier()) {
      oprot.writeFieldBegin(longIdentifierDesc);
      oprot.writeI64(this.longIdentifier);
      oprot.writeFieldEnd();
    }
    // Closes the struct; if no field is present, this marker is all that is written.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UserIdentity(");
    // first tracks whether anything has been printed yet, so ", " appears only between fields.
    // Example: with stringIdentifier "abc" and longIdentifier 42 set, the output is
    // UserIdentity(stringIdentifier:abc, longIdentifier:42).
    boolean first = true;
    if (isSetType()) {
      if (!first) sb.append(", ");
      sb.append("type:").append(this.type);
      first = false;
    }
    if (isSetStringIdentifier()) {
      if (!first) sb.append(", ");
      sb.append("stringIdentifier:").append(this.stringIdentifier);
      first = false;
    }
    if (isSetLongIdentifier()) {
      if (!first) sb.append(", ");
      sb.append("longIdentifier:").append(this.longIdentifier);
      first = false;
    }
    return sb.append(")").toString();
  }
}
