/*
 * Holds two optional string collections and moves them to and from a Thrift protocol stream. Each
 * field counts as set exactly when it is non-null, so unset, set-but-empty and filled are three
 * distinct states, and equals, write and toString all keep them apart. read walks the incoming
 * fields until the stop marker, filling known ids that have the expected type and skipping
 * everything else. write emits the set fields in id order and then the stop marker.
 */
package app.auth;

/**
 * Application-defined key/value data: keysOnly names the keys when values were not fetched, fullMap holds keys and values.
 */
public class ApplicationData implements com.evernote.thrift.TBase<ApplicationData>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField keysOnlyDesc = new com.evernote.thrift.protocol.TField("keysOnly", (byte)14, (short)1);
  private static final com.evernote.thrift.protocol.TField fullMapDesc = new com.evernote.thrift.protocol.TField("fullMap", (byte)13, (short)2);

  /**
   * Null means unset; an empty set is still set and is written as a set of zero elements.
   */
  private java.util.Set<String> keysOnly;
  private java.util.Map<String,String> fullMap;

  public ApplicationData() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ApplicationData(ApplicationData other) {
    if (other.keysOnly != null) {
      // A fresh HashSet keeps later adds on the copy out of other; the String elements are shared,
      // which is harmless because strings are immutable.
      this.keysOnly = new java.util.HashSet<String>(other.keysOnly);
    }
    if (other.fullMap != null) {
      this.fullMap = new java.util.HashMap<String,String>(other.fullMap);
    }
  }

  public ApplicationData deepCopy() {
    return new ApplicationData(this);
  }

  public java.util.Set<String> getKeysOnly() {
    return this.keysOnly;
  }

  /**
   * The caller's set is kept by reference, so changes the caller makes to it later show up here;
   * passing null unsets the field.
   */
  public void setKeysOnly(java.util.Set<String> keysOnly) {
    this.keysOnly = keysOnly;
  }

  public void unsetKeysOnly() {
    this.keysOnly = null;
  }

  /** Returns true if field keysOnly is set (has been assigned a value). */
  public boolean isSetKeysOnly() {
    return this.keysOnly != null;
  }

  /**
   * Passing true changes nothing, because presence here follows from the value alone; only false
   * has an effect, and it drops the set.
   */
  public void setKeysOnlyIsSet(boolean value) {
    if (!value) {
      this.keysOnly = null;
    }
  }

  public int getKeysOnlySize() {
    return (this.keysOnly == null) ? 0 : this.keysOnly.size();
  }

  public java.util.Iterator<String> getKeysOnlyIterator() {
    // Unlike getKeysOnlySize, which gives 0, this returns null when the field is unset, so callers
    // must check before iterating.
    return (this.keysOnly == null) ? null : this.keysOnly.iterator();
  }

  /**
   * The set is created on first use, which also marks the field as set; adding "a" twice leaves
   * one entry, so the size is 1.
   */
  public void addToKeysOnly(String elem) {
    if (this.keysOnly == null) {
      this.keysOnly = new java.util.HashSet<String>();
    }
    this.keysOnly.add(elem);
  }

  public java.util.Map<String,String> getFullMap() {
    return this.fullMap;
  }

  public void setFullMap(java.util.Map<String,String> fullMap) {
    this.fullMap = fullMap;
  }

  public void unsetFullMap() {
    this.fullMap = null;
  }

  /** Returns true if field fullMap is set (has been assigned a value). */
  public boolean isSetFullMap() {
    return this.fullMap != null;
  }

  public void setFullMapIsSet(boolean value) {
    if (!value) {
      this.fullMap = null;
    }
  }

  public int getFullMapSize() {
    return (this.fullMap == null) ? 0 : this.fullMap.size();
  }

  public void putToFullMap(String key, String val) {
    if (this.fullMap == null) {
      this.fullMap = new java.util.HashMap<String,String>();
    }
    this.fullMap.put(key, val);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ApplicationData))
      return false;
    if (this == that)
      return true;
    ApplicationData other = (ApplicationData) that;
    // A field set on one side but not the other makes the objects unequal, so an empty set differs
    // from an unset field; a field unset on both sides is skipped.
    if (this.isSetKeysOnly() || other.isSetKeysOnly()) {
      if (!(this.isSetKeysOnly() && other.isSetKeysOnly()))
        return false;
      if (!this.keysOnly.equals(other.keysOnly))
        return false;
    }
    if (this.isSetFullMap() || other.isSetFullMap()) {
      if (!(this.isSetFullMap() && other.isSetFullMap()))
        return false;
      if (!this.fullMap.equals(other.fullMap))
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
      // Type 0 is Thrift's stop marker, which ends the struct's fields.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // keysOnly
          // A field with the expected id but another type is skipped, and any value already held
          // stays unchanged.
          if (field.type == 14) {
            com.evernote.thrift.protocol.TSet _h0 = iprot.readSetBegin();
            // Any existing set is replaced, not merged; duplicate strings on the wire collapse
            // into one element.
            this.keysOnly = new java.util.HashSet<String>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _e0;
              _e0 = iprot.readString();
              this.keysOnly.add(_e0);
            }
            iprot.readSetEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // fullMap
          if (field.type == 13) {
            com.evernote.thrift.protocol.TMap _h0 = iprot.readMapBegin();
            // Doubling the declared count keeps the map under HashMap's default 0.75 load factor,
            // so it does not rehash while filling; a later duplicate key overwrites the earlier
            // value.
            this.fullMap = new java.util.HashMap<String,String>(2 * _h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _k0;
              _k0 = iprot.readString();
              String _v0;
              _v0 = iprot.readString();
              this.fullMap.put(_k0, _v0);
            }
            iprot.readMapEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Every field is closed here, skipped ones included, so the reader stays aligned for the
      // next readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetKeysOnly()) {
      oprot.writeFieldBegin(keysOnlyDesc);
      // The header gives the element type and the current size, which must match the number of
      // strings that follow; HashSet iteration decides their order on the wire.
      oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet((byte) 11, this.keysOnly.size()));
      for (String _e0 : this.keysOnly) {
        oprot.writeString(_e0);
      }
      oprot.writeSetEnd();
      oprot.writeFieldEnd();
    }
    if (isSetFullMap()) {
      oprot.writeFieldBegin(fullMapDesc);
      oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap((byte) 11, (byte) 11, this.fullMap.size()));
      for (java.util.Map.Entry<String,String> _e0 : this.fullMap.entrySet()) {
        oprot.writeString(_e0.getKey());
        oprot.writeString(_e0.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ApplicationData(");
    boolean first = true;
    if (isSetKeysOnly()) {
      // The first flag puts a comma only between fields, so a map of a to b that is set alone
      // prints as "ApplicationData(fullMap:{a=b})".
      if (!first) sb.append(", ");
      sb.append("keysOnly:").append(this.keysOnly);
      first = false;
    }
    if (isSetFullMap()) {
      if (!first) sb.append(", ");
      sb.append("fullMap:").append(this.fullMap);
      first = false;
    }
    return sb.append(")").toString();
  }
}
