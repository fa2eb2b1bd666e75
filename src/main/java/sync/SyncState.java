/*
 * Holds two optional primitive fields, each paired with a presence bit in __isset_vector. Setters
 * and read set a bit, and unset clears it. equals, write and toString consult only the bits, so a
 * field that was never set is treated as absent even though its Java default value is stored. read
 * and write use the Thrift field descriptors below, and unknown or mistyped fields are skipped.
 */
package sync;

/**
 * The account's sync state as the service reports it after a sync: how many devices are in use, and whether the device-choice screen should be shown.
 */
public class SyncState implements com.evernote.thrift.TBase<SyncState>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField currentDevicesUsedDesc = new com.evernote.thrift.protocol.TField("currentDevicesUsed", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField showChoiceScreenDesc = new com.evernote.thrift.protocol.TField("showChoiceScreen", (byte)2, (short)2);

  private int currentDevicesUsed;
  private boolean showChoiceScreen;

  /** Presence bits of the primitive fields: 0 currentDevicesUsed, 1 showChoiceScreen. */
  private boolean[] __isset_vector = new boolean[2];

  public SyncState() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SyncState(SyncState other) {
    // Copies the presence bits together with the values, so an unset field stays unset in the
    // copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.currentDevicesUsed = other.currentDevicesUsed;
    this.showChoiceScreen = other.showChoiceScreen;
  }

  public SyncState deepCopy() {
    return new SyncState(this);
  }

  public int getCurrentDevicesUsed() {
    return this.currentDevicesUsed;
  }

  /**
   * Setting a value also marks it present, so write will serialize it, including zero.
   */
  public void setCurrentDevicesUsed(int currentDevicesUsed) {
    this.currentDevicesUsed = currentDevicesUsed;
    setCurrentDevicesUsedIsSet(true);
  }

  /**
   * Clears only the presence bit; the stored value is left in place but is ignored by equals,
   * write and toString.
   */
  public void unsetCurrentDevicesUsed() {
    __isset_vector[0] = false;
  }

  /** Returns true if field currentDevicesUsed is set (has been assigned a value). */
  public boolean isSetCurrentDevicesUsed() {
    return __isset_vector[0];
  }

  public void setCurrentDevicesUsedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isShowChoiceScreen() {
    return this.showChoiceScreen;
  }

  public void setShowChoiceScreen(boolean showChoiceScreen) {
    this.showChoiceScreen = showChoiceScreen;
    setShowChoiceScreenIsSet(true);
  }

  public void unsetShowChoiceScreen() {
    __isset_vector[1] = false;
  }

  /** Returns true if field showChoiceScreen is set (has been assigned a value). */
  public boolean isSetShowChoiceScreen() {
    return __isset_vector[1];
  }

  public void setShowChoiceScreenIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SyncState))
      return false;
    if (this == that)
      return true;
    SyncState other = (SyncState) that;
    // Two fields match only when both are unset, or when both are set with equal values; one set
    // and one unset means not equal.
    if (this.isSetCurrentDevicesUsed() || other.isSetCurrentDevicesUsed()) {
      if (!(this.isSetCurrentDevicesUsed() && other.isSetCurrentDevicesUsed()))
        return false;
      if (this.currentDevicesUsed != other.currentDevicesUsed)
        return false;
    }
    if (this.isSetShowChoiceScreen() || other.isSetShowChoiceScreen()) {
      if (!(this.isSetShowChoiceScreen() && other.isSetShowChoiceScreen()))
        return false;
      if (this.showChoiceScreen != other.showChoiceScreen)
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
    // Reads fields until the STOP marker (type 0), in whatever order they arrive.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // currentDevicesUsed
          // Type 8 is a Thrift I32; a field 1 arriving with another type is skipped rather than
          // misread.
          if (field.type == 8) {
            this.currentDevicesUsed = iprot.readI32();
            setCurrentDevicesUsedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // showChoiceScreen
          // Type 2 is a Thrift BOOL.
          if (field.type == 2) {
            this.showChoiceScreen = iprot.readBool();
            setShowChoiceScreenIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Unknown field ids are skipped, so data with newer fields still reads.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetCurrentDevicesUsed()) {
      oprot.writeFieldBegin(currentDevicesUsedDesc);
      oprot.writeI32(this.currentDevicesUsed);
      oprot.writeFieldEnd();
    }
    if (isSetShowChoiceScreen()) {
      oprot.writeFieldBegin(showChoiceScreenDesc);
      oprot.writeBool(this.showChoiceScreen);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the struct; read relies on it to leave its loop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SyncState(");
    boolean first = true;
    // Unset fields are left out, so an empty state prints as "SyncState()".
    if (isSetCurrentDevicesUsed()) {
      if (!first) sb.append(", ");
      sb.append("currentDevicesUsed:").append(this.currentDevicesUsed);
      first = false;
    }
    if (isSetShowChoiceScreen()) {
      if (!first) sb.append(", ");
      sb.append("showChoiceScreen:").append(this.showChoiceScreen);
      first = false;
    }
    return sb.append(")").toString();
  }
}
