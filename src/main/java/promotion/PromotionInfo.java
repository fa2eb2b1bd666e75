/*
 * Holds two optional flags from the promotion service and moves them to and from a Thrift
 * protocol. Each flag has a value field and a presence bit in __isset_vector: setters turn the bit
 * on, and unset turns it off but leaves the value. equals, toString and write check the bit, not
 * the value. read fills fields and bits from the protocol, so reading what write produced gives
 * back the same presence.
 */
package promotion;

/**
 * What the promotion service knows of the user's other clients: whether the user uses the desktop apps (Mac, Windows).
 */
public class PromotionInfo implements com.evernote.thrift.TBase<PromotionInfo>, java.io.Serializable, Cloneable {
  /**
   * The field descriptors written before each value: name, type code 2 (the code read checks for)
   * and field id 1 or 2, which read switches on.
   */
  private static final com.evernote.thrift.protocol.TField usesEvernoteMacDesc = new com.evernote.thrift.protocol.TField("usesEvernoteMac", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField usesEvernoteWindowsDesc = new com.evernote.thrift.protocol.TField("usesEvernoteWindows", (byte)2, (short)2);

  private boolean usesEvernoteMac;
  private boolean usesEvernoteWindows;

  /** Presence bits of the primitive fields: 0 usesEvernoteMac, 1 usesEvernoteWindows. */
  private boolean[] __isset_vector = new boolean[2];

  /**
   * A new object has both bits off, so it writes no fields and equals any other empty object.
   */
  public PromotionInfo() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public PromotionInfo(PromotionInfo other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.usesEvernoteMac = other.usesEvernoteMac;
    this.usesEvernoteWindows = other.usesEvernoteWindows;
  }

  public PromotionInfo deepCopy() {
    return new PromotionInfo(this);
  }

  public boolean isUsesEvernoteMac() {
    return this.usesEvernoteMac;
  }

  public void setUsesEvernoteMac(boolean usesEvernoteMac) {
    this.usesEvernoteMac = usesEvernoteMac;
    setUsesEvernoteMacIsSet(true);
  }

  /**
   * Only the presence bit is cleared; the stored value stays, but equals, write and toString
   * ignore it until the field is set again.
   */
  public void unsetUsesEvernoteMac() {
    __isset_vector[0] = false;
  }

  /** Returns true if field usesEvernoteMac is set (has been assigned a value). */
  public boolean isSetUsesEvernoteMac() {
    return __isset_vector[0];
  }

  public void setUsesEvernoteMacIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isUsesEvernoteWindows() {
    return this.usesEvernoteWindows;
  }

  public void setUsesEvernoteWindows(boolean usesEvernoteWindows) {
    this.usesEvernoteWindows = usesEvernoteWindows;
    setUsesEvernoteWindowsIsSet(true);
  }

  public void unsetUsesEvernoteWindows() {
    __isset_vector[1] = false;
  }

  /** Returns true if field usesEvernoteWindows is set (has been assigned a value). */
  public boolean isSetUsesEvernoteWindows() {
    return __isset_vector[1];
  }

  public void setUsesEvernoteWindowsIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof PromotionInfo))
      return false;
    if (this == that)
      return true;
    PromotionInfo other = (PromotionInfo) that;
    // A field counts only when set. If one side has it and the other does not, they differ; if
    // neither has it, the stored values are not compared. Example: after setUsesEvernoteMac(true)
    // then unsetUsesEvernoteMac(), the object still equals a fresh one whose value is false.
    if (this.isSetUsesEvernoteMac() || other.isSetUsesEvernoteMac()) {
      if (!(this.isSetUsesEvernoteMac() && other.isSetUsesEvernoteMac()))
        return false;
      if (this.usesEvernoteMac != other.usesEvernoteMac)
        return false;
    }
    if (this.isSetUsesEvernoteWindows() || other.isSetUsesEvernoteWindows()) {
      if (!(this.isSetUsesEvernoteWindows() && other.isSetUsesEvernoteWindows()))
        return false;
      if (this.usesEvernoteWindows != other.usesEvernoteWindows)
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
      // Type 0 ends the struct, matching the stop marker that write emits last.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // usesEvernoteMac
          // A known id with an unexpected type is skipped, not read, so the field and its bit stay
          // unchanged. Unknown ids are skipped in the default branch, so extra fields from the
          // service do not break reading.
          if (field.type == 2) {
            this.usesEvernoteMac = iprot.readBool();
            // Setting the bit is what lets write and equals see a value that was read as false.
            setUsesEvernoteMacIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // usesEvernoteWindows
          if (field.type == 2) {
            this.usesEvernoteWindows = iprot.readBool();
            setUsesEvernoteWindowsIsSet(true);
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
    if (isSetUsesEvernoteMac()) {
      oprot.writeFieldBegin(usesEvernoteMacDesc);
      oprot.writeBool(this.usesEvernoteMac);
      oprot.writeFieldEnd();
    }
    if (isSetUsesEvernoteWindows()) {
      oprot.writeFieldBegin(usesEvernoteWindowsDesc);
      oprot.writeBool(this.usesEvernoteWindows);
      oprot.writeFieldEnd();
    }
    // Read loops until it meets this marker.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("PromotionInfo(");
    // first decides whether a separator is needed; with neither flag set the result is
    // "PromotionInfo()".
    boolean first = true;
    if (isSetUsesEvernoteMac()) {
      if (!first) sb.append(", ");
      sb.append("usesEvernoteMac:").append(this.usesEvernoteMac);
      first = false;
    }
    if (isSetUsesEvernoteWindows()) {
      if (!first) sb.append(", ");
      sb.append("usesEvernoteWindows:").append(this.usesEvernoteWindows);
      first = false;
    }
    return sb.append(")").toString();
  }
}
