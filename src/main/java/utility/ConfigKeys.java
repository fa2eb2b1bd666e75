/*
 * Wraps an optional list of key strings for Thrift transfer, where a null list means the field is
 * unset and an empty list is still set and written. Helpers let callers build the list one element
 * at a time. equals, toString and write each consult isSetKeys, so they agree on which instances
 * carry a value.
 */
package utility;

/**
 * The service configuration keys whose values getConfigValues returns (as one JSON object).
 */
public class ConfigKeys implements com.evernote.thrift.TBase<ConfigKeys>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField keysDesc = new com.evernote.thrift.protocol.TField("keys", (byte)15, (short)1);

  private java.util.List<String> keys;

  public ConfigKeys() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ConfigKeys(ConfigKeys other) {
    if (other.keys != null) {
      // A new ArrayList means adding to the copy's list leaves the original's list untouched; the
      // String elements themselves are shared.
      this.keys = new java.util.ArrayList<String>(other.keys);
    }
  }

  public ConfigKeys deepCopy() {
    return new ConfigKeys(this);
  }

  public java.util.List<String> getKeys() {
    return this.keys;
  }

  public void setKeys(java.util.List<String> keys) {
    this.keys = keys;
  }

  public void unsetKeys() {
    this.keys = null;
  }

  /** Returns true if field keys is set (has been assigned a value). */
  public boolean isSetKeys() {
    return this.keys != null;
  }

  public void setKeysIsSet(boolean value) {
    if (!value) {
      this.keys = null;
    }
  }

  /**
   * Unset and empty both give 0 here, so use isSetKeys to tell them apart.
   */
  public int getKeysSize() {
    return (this.keys == null) ? 0 : this.keys.size();
  }

  /**
   * Returns null rather than an empty iterator when unset, so callers must check before looping.
   */
  public java.util.Iterator<String> getKeysIterator() {
    return (this.keys == null) ? null : this.keys.iterator();
  }

  public void addToKeys(String elem) {
    // Creates the list on the first add, which also makes the field set.
    if (this.keys == null) {
      this.keys = new java.util.ArrayList<String>();
    }
    this.keys.add(elem);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ConfigKeys))
      return false;
    if (this == that)
      return true;
    ConfigKeys other = (ConfigKeys) that;
    // Two instances are equal when both lists are unset, or when both are set and List.equals
    // holds; an unset list and an empty list compare unequal.
    if (this.isSetKeys() || other.isSetKeys()) {
      if (!(this.isSetKeys() && other.isSetKeys()))
        return false;
      if (!this.keys.equals(other.keys))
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
        case 1: // keys
          // Type 15 is a Thrift list; the declared size both presizes the ArrayList and bounds the
          // loop, and the new list replaces any earlier one.
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.keys = new java.util.ArrayList<String>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _e0;
              _e0 = iprot.readString();
              this.keys.add(_e0);
            }
            iprot.readListEnd();
          } else {
            // Integer.MAX_VALUE as the depth argument puts no practical cap on how deeply a
            // skipped value may nest.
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
    if (isSetKeys()) {
      oprot.writeFieldBegin(keysDesc);
      // The element type is written as 11, a string, followed by the count the reader uses to size
      // its loop.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 11, this.keys.size()));
      for (String _e0 : this.keys) {
        oprot.writeString(_e0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ConfigKeys(");
    boolean first = true;
    if (isSetKeys()) {
      if (!first) sb.append(", ");
      sb.append("keys:").append(this.keys);
      first = false;
    }
    return sb.append(")").toString();
  }
}
