/*
 * Names a note by guid and says whether rich-text-editor content is wanted, and moves both to and
 * from a Thrift protocol stream. guid counts as set when non-null, while the primitive flag keeps
 * its presence in a separate bit. equals, write and toString consider only set fields, and read
 * fills each known field that has the expected type until the stop marker.
 */
package app.auth;

/**
 * Which note to fetch enhanced content for, and whether to include the rich-text-editor content.
 */
public class EnhancedNoteContentSpec implements com.evernote.thrift.TBase<EnhancedNoteContentSpec>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField includeRteContentDesc = new com.evernote.thrift.protocol.TField("includeRteContent", (byte)2, (short)2);

  private String guid;
  /**
   * A boolean cannot be null, so bit 0 of the presence vector, not the value, says whether the
   * flag was given.
   */
  private boolean includeRteContent;

  /** Presence bits of the primitive fields: 0 includeRteContent. */
  private boolean[] __isset_vector = new boolean[1];

  public EnhancedNoteContentSpec() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public EnhancedNoteContentSpec(EnhancedNoteContentSpec other) {
    // Bits are copied before values so the copy reports the same fields as set.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    // Copied even when unset; equals and write ignore it while the bit is clear.
    this.includeRteContent = other.includeRteContent;
  }

  public EnhancedNoteContentSpec deepCopy() {
    return new EnhancedNoteContentSpec(this);
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  /** Returns true if field guid is set (has been assigned a value). */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public boolean isIncludeRteContent() {
    return this.includeRteContent;
  }

  /**
   * Every call marks the flag set, so setIncludeRteContent(false) is sent as an explicit false.
   */
  public void setIncludeRteContent(boolean includeRteContent) {
    this.includeRteContent = includeRteContent;
    setIncludeRteContentIsSet(true);
  }

  /**
   * Only the bit is cleared; isIncludeRteContent still returns the last value.
   */
  public void unsetIncludeRteContent() {
    __isset_vector[0] = false;
  }

  /** Returns true if field includeRteContent is set (has been assigned a value). */
  public boolean isSetIncludeRteContent() {
    return __isset_vector[0];
  }

  public void setIncludeRteContentIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof EnhancedNoteContentSpec))
      return false;
    if (this == that)
      return true;
    EnhancedNoteContentSpec other = (EnhancedNoteContentSpec) that;
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    // Two specs whose flags are both unset are equal even if the stored values differ.
    if (this.isSetIncludeRteContent() || other.isSetIncludeRteContent()) {
      if (!(this.isSetIncludeRteContent() && other.isSetIncludeRteContent()))
        return false;
      if (this.includeRteContent != other.includeRteContent)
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
        case 1: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // includeRteContent
          if (field.type == 2) {
            this.includeRteContent = iprot.readBool();
            // Setting the bit after reading keeps the flag, even a false one, from being dropped
            // on write.
            setIncludeRteContentIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Each field is closed here, skipped ones included.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeRteContent()) {
      oprot.writeFieldBegin(includeRteContentDesc);
      oprot.writeBool(this.includeRteContent);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct even when nothing is set.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("EnhancedNoteContentSpec(");
    boolean first = true;
    if (isSetGuid()) {
      // The first flag keeps commas between fields only, so guid "g" with the flag set to true
      // prints as "EnhancedNoteContentSpec(guid:g, includeRteContent:true)".
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetIncludeRteContent()) {
      if (!first) sb.append(", ");
      sb.append("includeRteContent:").append(this.includeRteContent);
      first = false;
    }
    return sb.append(")").toString();
  }
}
