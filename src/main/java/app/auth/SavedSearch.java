/*
 * Holds a saved search's guid, name, query, format and update sequence number with presence
 * tracking, and reads and writes it through a Thrift protocol stream. The four object fields count
 * as set when non-null, and the int has a presence bit that its setter, unsetter, read and the
 * copy constructor maintain. equals, write and toString consult only set fields, and read switches
 * on the ids and type codes the static descriptors give write, so both must change together.
 */
package app.auth;

/**
 * A saved search: name, query text and its format.
 */
public class SavedSearch implements com.evernote.thrift.TBase<SavedSearch>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField queryDesc = new com.evernote.thrift.protocol.TField("query", (byte)11, (short)3);
  /**
   * format shares type code 8 with updateSequenceNum because write sends the enum's numeric value
   * with writeI32.
   */
  private static final com.evernote.thrift.protocol.TField formatDesc = new com.evernote.thrift.protocol.TField("format", (byte)8, (short)4);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)5);

  private String guid;
  private String name;
  private String query;
  /**
   * The enum travels as its getValue number and is rebuilt by findByValue in read.
   */
  private SavedSearchFormat format;
  /**
   * Defaults to 0, which is not the same as set: only setUpdateSequenceNum,
   * setUpdateSequenceNumIsSet(true) or read turn bit 0 on.
   */
  private int updateSequenceNum;

  /** Presence bits of the primitive fields: 0 updateSequenceNum. */
  private boolean[] __isset_vector = new boolean[1];

  public SavedSearch() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SavedSearch(SavedSearch other) {
    // Strings are immutable and enum constants are shared singletons, so copying references is
    // enough for the copy to stand alone.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    if (other.name != null) {
      this.name = other.name;
    }
    if (other.query != null) {
      this.query = other.query;
    }
    if (other.format != null) {
      this.format = other.format;
    }
    this.updateSequenceNum = other.updateSequenceNum;
  }

  public SavedSearch deepCopy() {
    return new SavedSearch(this);
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    // Passing null unsets guid; the same holds for name, query and format.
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

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void unsetName() {
    this.name = null;
  }

  /** Returns true if field name is set (has been assigned a value). */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getQuery() {
    return this.query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void unsetQuery() {
    this.query = null;
  }

  /** Returns true if field query is set (has been assigned a value). */
  public boolean isSetQuery() {
    return this.query != null;
  }

  public void setQueryIsSet(boolean value) {
    if (!value) {
      this.query = null;
    }
  }

  public SavedSearchFormat getFormat() {
    return this.format;
  }

  public void setFormat(SavedSearchFormat format) {
    this.format = format;
  }

  public void unsetFormat() {
    this.format = null;
  }

  /** Returns true if field format is set (has been assigned a value). */
  public boolean isSetFormat() {
    return this.format != null;
  }

  public void setFormatIsSet(boolean value) {
    // Only false clears format; true does nothing, since presence is the value being non-null.
    if (!value) {
      this.format = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    // Even 0 counts as set afterwards, so a search after setUpdateSequenceNum(0) differs in equals
    // from a new one.
    setUpdateSequenceNumIsSet(true);
  }

  public void unsetUpdateSequenceNum() {
    // Clears only the bit; getUpdateSequenceNum still returns the last value.
    __isset_vector[0] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[0];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    // instanceof also rejects null before the cast.
    if (!(that instanceof SavedSearch))
      return false;
    if (this == that)
      return true;
    SavedSearch other = (SavedSearch) that;
    // Unset on both sides counts as a match; e.g. two searches with only name set to a are equal
    // even if one holds a leftover updateSequenceNum of 7 with bit 0 off.
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    if (this.isSetQuery() || other.isSetQuery()) {
      if (!(this.isSetQuery() && other.isSetQuery()))
        return false;
      if (!this.query.equals(other.query))
        return false;
    }
    if (this.isSetFormat() || other.isSetFormat()) {
      if (!(this.isSetFormat() && other.isSetFormat()))
        return false;
      // Enum constants are singletons, so this equals amounts to identity.
      if (!this.format.equals(other.format))
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      // The ints are compared only after both bits are on.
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
    // Stops at the type 0 marker; fields absent from the stream keep their current values and
    // presence.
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
        case 2: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // query
          if (field.type == 11) {
            this.query = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // format
          if (field.type == 8) {
            // The result of findByValue is stored as is; if it is null, format counts as unset and
            // write leaves it out.
            this.format = SavedSearchFormat.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            // Turning the bit on is what lets the number just read take part in equals, write and
            // toString.
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped so streams with extra fields still read; mismatched types are
          // skipped the same way above.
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
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetQuery()) {
      oprot.writeFieldBegin(queryDesc);
      oprot.writeString(this.query);
      oprot.writeFieldEnd();
    }
    if (isSetFormat()) {
      oprot.writeFieldBegin(formatDesc);
      // getValue gives the number that read turns back into the enum through findByValue.
      oprot.writeI32(this.format.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    // The stop marker ends read's loop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SavedSearch(");
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetQuery()) {
      if (!first) sb.append(", ");
      sb.append("query:").append(this.query);
      first = false;
    }
    if (isSetFormat()) {
      if (!first) sb.append(", ");
      // The enum is appended through StringBuilder.append(Object), so it prints as its toString.
      sb.append("format:").append(this.format);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    // With nothing set the result is SavedSearch().
    return sb.append(")").toString();
  }
}
