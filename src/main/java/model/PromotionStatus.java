/*
 * Carries a promotion's display record, an id string, a shown count and a last-shown time, and
 * serializes it with Thrift. The string is unset when null, while the int and long use a two-slot
 * presence array that their setters raise and their unset methods clear. equals, write and
 * toString consult these presence checks, not the raw values. read fills fields from a stream and
 * raises the same bits, so a read followed by write carries forward only the fields that were
 * present.
 */
package model;

/**
 * How often and when a promotion card was last shown, as the service counts it.
 */
public class PromotionStatus implements com.evernote.thrift.TBase<PromotionStatus>, java.io.Serializable, Cloneable {
  /**
   * Descriptors used by write: promotionId is field 1 of type 11 (string), shownCount field 2 of
   * type 8 (32-bit int), timeLastShown field 3 of type 10 (64-bit int); read matches the same ids
   * and types.
   */
  private static final com.evernote.thrift.protocol.TField promotionIdDesc = new com.evernote.thrift.protocol.TField("promotionId", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField shownCountDesc = new com.evernote.thrift.protocol.TField("shownCount", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField timeLastShownDesc = new com.evernote.thrift.protocol.TField("timeLastShown", (byte)10, (short)3);

  private String promotionId;
  private int shownCount;
  /**
   * Stored and sent as a raw 64-bit number; this class fixes no unit for it.
   */
  private long timeLastShown;

  /** Presence bits of the primitive fields: 0 shownCount, 1 timeLastShown. */
  private boolean[] __isset_vector = new boolean[2];

  public PromotionStatus() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public PromotionStatus(PromotionStatus other) {
    // Copying the bits keeps presence in step with the values copied below; without it a copy of a
    // fully set status would have both primitives unset and compare unequal.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.promotionId != null) {
      // Strings are immutable in Java, so sharing the reference is enough here.
      this.promotionId = other.promotionId;
    }
    // Primitives are copied even when unset; the copied bits decide whether these values count.
    this.shownCount = other.shownCount;
    this.timeLastShown = other.timeLastShown;
  }

  public PromotionStatus deepCopy() {
    return new PromotionStatus(this);
  }

  public String getPromotionId() {
    return this.promotionId;
  }

  public void setPromotionId(String promotionId) {
    this.promotionId = promotionId;
  }

  public void unsetPromotionId() {
    this.promotionId = null;
  }

  /** Returns true if field promotionId is set (has been assigned a value). */
  public boolean isSetPromotionId() {
    return this.promotionId != null;
  }

  public void setPromotionIdIsSet(boolean value) {
    if (!value) {
      this.promotionId = null;
    }
  }

  public int getShownCount() {
    return this.shownCount;
  }

  /**
   * Assigning a value always marks the field present, so setting the count to 0 still makes it
   * appear in write and equals.
   */
  public void setShownCount(int shownCount) {
    this.shownCount = shownCount;
    setShownCountIsSet(true);
  }

  /**
   * Only the bit is cleared; the old count stays in the field and getShownCount still returns it.
   */
  public void unsetShownCount() {
    __isset_vector[0] = false;
  }

  /** Returns true if field shownCount is set (has been assigned a value). */
  public boolean isSetShownCount() {
    return __isset_vector[0];
  }

  /**
   * Passing true without a prior setShownCount marks the default 0 as present.
   */
  public void setShownCountIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public long getTimeLastShown() {
    return this.timeLastShown;
  }

  /**
   * As with the count, any value, including 0, raises the presence bit.
   */
  public void setTimeLastShown(long timeLastShown) {
    this.timeLastShown = timeLastShown;
    setTimeLastShownIsSet(true);
  }

  /**
   * Clears the bit only; getTimeLastShown keeps returning the last stored value.
   */
  public void unsetTimeLastShown() {
    __isset_vector[1] = false;
  }

  /** Returns true if field timeLastShown is set (has been assigned a value). */
  public boolean isSetTimeLastShown() {
    return __isset_vector[1];
  }

  public void setTimeLastShownIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof PromotionStatus))
      return false;
    if (this == that)
      return true;
    PromotionStatus other = (PromotionStatus) that;
    if (this.isSetPromotionId() || other.isSetPromotionId()) {
      if (!(this.isSetPromotionId() && other.isSetPromotionId()))
        return false;
      if (!this.promotionId.equals(other.promotionId))
        return false;
    }
    // Example: one status with shownCount 3 and another never given a count are unequal even if
    // their ids match, while two with no count set match whatever ints they hold.
    if (this.isSetShownCount() || other.isSetShownCount()) {
      if (!(this.isSetShownCount() && other.isSetShownCount()))
        return false;
      if (this.shownCount != other.shownCount)
        return false;
    }
    if (this.isSetTimeLastShown() || other.isSetTimeLastShown()) {
      if (!(this.isSetTimeLastShown() && other.isSetTimeLastShown()))
        return false;
      if (this.timeLastShown != other.timeLastShown)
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
    // The loop ends at the stop header of type 0; fields absent from the stream keep whatever
    // value and bit they had before the call.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // promotionId
          if (field.type == 11) {
            this.promotionId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // The bit is raised only after a value of the right type is read; a field 2 of another
        // type is skipped and leaves the old bit as it was.
        case 2: // shownCount
          if (field.type == 8) {
            this.shownCount = iprot.readI32();
            setShownCountIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // timeLastShown
          if (field.type == 10) {
            this.timeLastShown = iprot.readI64();
            setTimeLastShownIsSet(true);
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
    if (isSetPromotionId()) {
      oprot.writeFieldBegin(promotionIdDesc);
      oprot.writeString(this.promotionId);
      oprot.writeFieldEnd();
    }
    // Unset primitives are left out entirely rather than written as 0.
    if (isSetShownCount()) {
      oprot.writeFieldBegin(shownCountDesc);
      oprot.writeI32(this.shownCount);
      oprot.writeFieldEnd();
    }
    if (isSetTimeLastShown()) {
      oprot.writeFieldBegin(timeLastShownDesc);
      oprot.writeI64(this.timeLastShown);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("PromotionStatus(");
    boolean first = true;
    if (isSetPromotionId()) {
      if (!first) sb.append(", ");
      sb.append("promotionId:").append(this.promotionId);
      first = false;
    }
    // Example: a status with only shownCount 5 set prints PromotionStatus(shownCount:5), with no
    // leading comma because first was still true.
    if (isSetShownCount()) {
      if (!first) sb.append(", ");
      sb.append("shownCount:").append(this.shownCount);
      first = false;
    }
    if (isSetTimeLastShown()) {
      if (!first) sb.append(", ");
      sb.append("timeLastShown:").append(this.timeLastShown);
      first = false;
    }
    return sb.append(")").toString();
  }
}
