/*
 * Wraps one optional move status and moves it to and from a Thrift protocol stream; the status
 * counts as set when non-null. read maps the incoming number onto CanMoveStatus, write sends the
 * status's number, and both end the struct at the stop marker.
 */
package app.auth;

/**
 * Whether a notebook may be moved into another container; an unset status means nothing is known.
 */
public class CanMoveRestrictions implements com.evernote.thrift.TBase<CanMoveRestrictions>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField canMoveToContainerDesc = new com.evernote.thrift.protocol.TField("canMoveToContainer", (byte)8, (short)1);

  private CanMoveStatus canMoveToContainer;

  public CanMoveRestrictions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public CanMoveRestrictions(CanMoveRestrictions other) {
    if (other.canMoveToContainer != null) {
      // The constant is shared, which is all a copy needs because enum constants are singletons.
      this.canMoveToContainer = other.canMoveToContainer;
    }
  }

  public CanMoveRestrictions deepCopy() {
    return new CanMoveRestrictions(this);
  }

  public CanMoveStatus getCanMoveToContainer() {
    return this.canMoveToContainer;
  }

  public void setCanMoveToContainer(CanMoveStatus canMoveToContainer) {
    this.canMoveToContainer = canMoveToContainer;
  }

  public void unsetCanMoveToContainer() {
    this.canMoveToContainer = null;
  }

  /** Returns true if field canMoveToContainer is set (has been assigned a value). */
  public boolean isSetCanMoveToContainer() {
    return this.canMoveToContainer != null;
  }

  /**
   * Only false has an effect; true cannot create a status where none was given.
   */
  public void setCanMoveToContainerIsSet(boolean value) {
    if (!value) {
      this.canMoveToContainer = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof CanMoveRestrictions))
      return false;
    if (this == that)
      return true;
    CanMoveRestrictions other = (CanMoveRestrictions) that;
    // Two objects with no status are equal; one with a status and one without are not.
    if (this.isSetCanMoveToContainer() || other.isSetCanMoveToContainer()) {
      if (!(this.isSetCanMoveToContainer() && other.isSetCanMoveToContainer()))
        return false;
      if (!this.canMoveToContainer.equals(other.canMoveToContainer))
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
        case 1: // canMoveToContainer
          if (field.type == 8) {
            // findByValue maps 1, 2 and 3 to the statuses, so 2 gives
            // INSUFFICIENT_ENTITY_PRIVILEGE; any other number gives null, which leaves the field
            // unset, and a later write omits it.
            this.canMoveToContainer = CanMoveStatus.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Each field is closed here, skipped ones included, so the next readFieldBegin starts at the
      // right place.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetCanMoveToContainer()) {
      oprot.writeFieldBegin(canMoveToContainerDesc);
      // The status travels as its number, so CAN_BE_MOVED is written as 1.
      oprot.writeI32(this.canMoveToContainer.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CanMoveRestrictions(");
    boolean first = true;
    if (isSetCanMoveToContainer()) {
      if (!first) sb.append(", ");
      sb.append("canMoveToContainer:").append(this.canMoveToContainer);
      first = false;
    }
    return sb.append(")").toString();
  }
}
