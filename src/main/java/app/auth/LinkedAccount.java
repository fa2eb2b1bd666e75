/*
 * Holds a linked-account record of four optional fields and moves it to and from a Thrift protocol
 * stream. The two strings count as set when they are non-null. The two ints count as set through a
 * presence array that their setters raise. equals, write and toString look only at presence, so an
 * unset field is never compared, written or printed. read fills fields from a stream ending in a
 * stop marker, and write emits the set fields followed by that marker, so writing and then reading
 * into a fresh instance gives an equal object.
 */
package app.auth;

/**
 * Another account linked to this one in a sync chunk.
 */
public class LinkedAccount implements com.evernote.thrift.TBase<LinkedAccount>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor pairs a field name with its Thrift wire type (11 string, 8 32-bit int) and its
   * field id. The ids must match the case labels in read, or a round-tripped value lands in the
   * wrong field or is skipped.
   */
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField userIdDesc = new com.evernote.thrift.protocol.TField("userId", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField shardIdDesc = new com.evernote.thrift.protocol.TField("shardId", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)4);

  private String guid;
  private int userId;
  private String shardId;
  private int updateSequenceNum;

  /** Presence bits of the primitive fields: 0 userId, 1 updateSequenceNum. */
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Leaves every field unset: both strings null and both presence bits false.
   */
  public LinkedAccount() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public LinkedAccount(LinkedAccount other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    this.userId = other.userId;
    if (other.shardId != null) {
      this.shardId = other.shardId;
    }
    this.updateSequenceNum = other.updateSequenceNum;
  }

  /**
   * Delegates to the copy constructor. The String fields share references with the source, which
   * is enough because String is immutable.
   */
  public LinkedAccount deepCopy() {
    return new LinkedAccount(this);
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Passing null unsets guid, since its presence is just being non-null.
   */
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

  /**
   * Passing true has no effect; a string field becomes set only when a non-null value is assigned.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  /**
   * Clears only the presence bit. getUserId still returns the old value, but equals, write and
   * toString treat the field as absent.
   */
  public void unsetUserId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field userId is set (has been assigned a value). */
  public boolean isSetUserId() {
    return __isset_vector[0];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  public void unsetShardId() {
    this.shardId = null;
  }

  /** Returns true if field shardId is set (has been assigned a value). */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void unsetUpdateSequenceNum() {
    __isset_vector[1] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[1];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    // instanceof also rejects null, so equals(null) returns false.
    if (!(that instanceof LinkedAccount))
      return false;
    if (this == that)
      return true;
    LinkedAccount other = (LinkedAccount) that;
    // For each field, if either side has it set, both must have it set with equal values; a field
    // unset on both sides is skipped. For example, two objects whose userId is unset but holds 7
    // and 0 compare equal.
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      // guid is non-null here because both isSet checks passed, so this call cannot throw.
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetUserId() || other.isSetUserId()) {
      if (!(this.isSetUserId() && other.isSetUserId()))
        return false;
      if (this.userId != other.userId)
        return false;
    }
    if (this.isSetShardId() || other.isSetShardId()) {
      if (!(this.isSetShardId() && other.isSetShardId()))
        return false;
      if (!this.shardId.equals(other.shardId))
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      if (this.updateSequenceNum != other.updateSequenceNum)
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
    // Loops until a field of type 0, the stop marker. Nothing is reset first, so a field absent
    // from the stream keeps whatever value and presence this object already had.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // An unknown id, or a known id with an unexpected wire type, is skipped instead of failing,
      // so input carrying extra or retyped fields still reads.
      switch (field.id) {
        case 1: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // userId
          if (field.type == 8) {
            this.userId = iprot.readI32();
            // The presence bit must be raised together with the value, or write and equals would
            // ignore the number just read.
            setUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // shardId
          if (field.type == 11) {
            this.shardId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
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
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetUserId()) {
      oprot.writeFieldBegin(userIdDesc);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(shardIdDesc);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the reading loop in read.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Example: with guid "g" and userId 5 set and the rest unset, the result is
    // LinkedAccount(guid:g, userId:5). With nothing set, the result is LinkedAccount().
    StringBuilder sb = new StringBuilder("LinkedAccount(");
    // first suppresses the separator before the first printed field.
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetUserId()) {
      if (!first) sb.append(", ");
      sb.append("userId:").append(this.userId);
      first = false;
    }
    if (isSetShardId()) {
      if (!first) sb.append(", ");
      sb.append("shardId:").append(this.shardId);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    return sb.append(")").toString();
  }
}
