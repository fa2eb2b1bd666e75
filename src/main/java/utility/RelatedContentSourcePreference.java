/*
 * Holds a content source's id and name together with an on/off flag, and moves them through a
 * Thrift protocol. The two strings treat null as unset. The primitive flag tracks presence in a
 * one-slot array that its setter and read raise and unsetActivated clears. equals, write and
 * toString check presence field by field, and read leaves any field missing from the input as it
 * was.
 */
package utility;

/**
 * A related-content source (id and shown name) and whether the user has turned it on (set with setRelatedContentSourceActivated).
 */
public class RelatedContentSourcePreference implements com.evernote.thrift.TBase<RelatedContentSourcePreference>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField sourceIdDesc = new com.evernote.thrift.protocol.TField("sourceId", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField sourceNameDesc = new com.evernote.thrift.protocol.TField("sourceName", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField activatedDesc = new com.evernote.thrift.protocol.TField("activated", (byte)2, (short)3);

  private String sourceId;
  private String sourceName;
  private boolean activated;

  /** Presence bits of the primitive fields: 0 activated. */
  private boolean[] __isset_vector = new boolean[1];

  public RelatedContentSourcePreference() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedContentSourcePreference(RelatedContentSourcePreference other) {
    // Copying the bit array gives the copy the same presence state for activated; the strings are
    // shared because they are immutable.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.sourceId != null) {
      this.sourceId = other.sourceId;
    }
    if (other.sourceName != null) {
      this.sourceName = other.sourceName;
    }
    // The flag is copied regardless of its bit, since only set fields are ever compared or
    // written.
    this.activated = other.activated;
  }

  public RelatedContentSourcePreference deepCopy() {
    return new RelatedContentSourcePreference(this);
  }

  public String getSourceId() {
    return this.sourceId;
  }

  /**
   * Passing null here has the same effect as unsetSourceId.
   */
  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void unsetSourceId() {
    this.sourceId = null;
  }

  /** Returns true if field sourceId is set (has been assigned a value). */
  public boolean isSetSourceId() {
    return this.sourceId != null;
  }

  public void setSourceIdIsSet(boolean value) {
    if (!value) {
      this.sourceId = null;
    }
  }

  public String getSourceName() {
    return this.sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public void unsetSourceName() {
    this.sourceName = null;
  }

  /** Returns true if field sourceName is set (has been assigned a value). */
  public boolean isSetSourceName() {
    return this.sourceName != null;
  }

  public void setSourceNameIsSet(boolean value) {
    if (!value) {
      this.sourceName = null;
    }
  }

  /**
   * A false result does not mean the preference was sent as false; check isSetActivated for that.
   */
  public boolean isActivated() {
    return this.activated;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
    // Raising the bit here is what lets setActivated(false) still reach the wire.
    setActivatedIsSet(true);
  }

  public void unsetActivated() {
    // Clears presence only; the old boolean stays in the field but is no longer compared or
    // written.
    __isset_vector[0] = false;
  }

  /** Returns true if field activated is set (has been assigned a value). */
  public boolean isSetActivated() {
    return __isset_vector[0];
  }

  public void setActivatedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedContentSourcePreference))
      return false;
    if (this == that)
      return true;
    RelatedContentSourcePreference other = (RelatedContentSourcePreference) that;
    // Each field is compared only when at least one side has it: for example, sourceId "a" on one
    // side and unset on the other makes the instances unequal, while both unset passes.
    if (this.isSetSourceId() || other.isSetSourceId()) {
      if (!(this.isSetSourceId() && other.isSetSourceId()))
        return false;
      if (!this.sourceId.equals(other.sourceId))
        return false;
    }
    if (this.isSetSourceName() || other.isSetSourceName()) {
      if (!(this.isSetSourceName() && other.isSetSourceName()))
        return false;
      if (!this.sourceName.equals(other.sourceName))
        return false;
    }
    if (this.isSetActivated() || other.isSetActivated()) {
      if (!(this.isSetActivated() && other.isSetActivated()))
        return false;
      if (this.activated != other.activated)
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
        case 1: // sourceId
          // Type 11 is a Thrift string; with a different type the value is skipped and sourceId
          // keeps its previous value.
          if (field.type == 11) {
            this.sourceId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // sourceName
          if (field.type == 11) {
            this.sourceName = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // activated
          if (field.type == 2) {
            // Type 2 is a boolean; the bit is raised alongside the value so a later write sends it
            // back.
            this.activated = iprot.readBool();
            setActivatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped in full, with no practical cap on nesting depth, so extra
          // fields from a peer do not fail the read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetSourceId()) {
      oprot.writeFieldBegin(sourceIdDesc);
      oprot.writeString(this.sourceId);
      oprot.writeFieldEnd();
    }
    if (isSetSourceName()) {
      oprot.writeFieldBegin(sourceNameDesc);
      oprot.writeString(this.sourceName);
      oprot.writeFieldEnd();
    }
    // Written whenever the bit is up, a false value included; id 3 comes after ids 1 and 2, so the
    // output stays in id order.
    if (isSetActivated()) {
      oprot.writeFieldBegin(activatedDesc);
      oprot.writeBool(this.activated);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedContentSourcePreference(");
    boolean first = true;
    if (isSetSourceId()) {
      if (!first) sb.append(", ");
      sb.append("sourceId:").append(this.sourceId);
      first = false;
    }
    if (isSetSourceName()) {
      if (!first) sb.append(", ");
      sb.append("sourceName:").append(this.sourceName);
      first = false;
    }
    // Only set fields are listed, so an instance with just activated set to true prints as
    // RelatedContentSourcePreference(activated:true).
    if (isSetActivated()) {
      if (!first) sb.append(", ");
      sb.append("activated:").append(this.activated);
      first = false;
    }
    return sb.append(")").toString();
  }
}
