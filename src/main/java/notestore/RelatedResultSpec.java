/*
 * Describes limits and options for a related-content lookup: two counts, two switches and a set of
 * content-type values, carried to and from a Thrift protocol stream. Presence of the four
 * primitives is tracked in __isset_vector, because an int or boolean cannot be null; the set
 * counts as present when non-null. Setters raise the matching bit, and unset methods lower it
 * without touching the value. equals, write and toString consult only the bits and the null check.
 * Each set element is written as the 32-bit integer from getValue and turned back into an element
 * through findByValue when read.
 */
package notestore;

/**
 * How much related content to return: at most maxNotes notes and maxRelatedContent items of the given content types.
 */
public class RelatedResultSpec implements com.evernote.thrift.TBase<RelatedResultSpec>, java.io.Serializable, Cloneable {
  /**
   * Ids 1 to 5 carry Thrift type codes 8, 8, 2, 2 and 14 (i32, i32, bool, bool, set). read
   * requires these same codes before accepting each value.
   */
  private static final com.evernote.thrift.protocol.TField maxNotesDesc = new com.evernote.thrift.protocol.TField("maxNotes", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField maxRelatedContentDesc = new com.evernote.thrift.protocol.TField("maxRelatedContent", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField writableNotebooksOnlyDesc = new com.evernote.thrift.protocol.TField("writableNotebooksOnly", (byte)2, (short)3);
  private static final com.evernote.thrift.protocol.TField includeDebugInfoDesc = new com.evernote.thrift.protocol.TField("includeDebugInfo", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField relatedContentTypesDesc = new com.evernote.thrift.protocol.TField("relatedContentTypes", (byte)14, (short)5);

  private int maxNotes;
  private int maxRelatedContent;
  private boolean writableNotebooksOnly;
  private boolean includeDebugInfo;
  /**
   * A HashSet whenever this class creates it, so iteration order, and with it write order, is not
   * fixed. Duplicates collapse into one entry.
   */
  private java.util.Set<types.RelatedContentType> relatedContentTypes;

  /** Presence bits of the primitive fields: 0 maxNotes, 1 maxRelatedContent, 2 writableNotebooksOnly, 3 includeDebugInfo. */
  private boolean[] __isset_vector = new boolean[4];

  public RelatedResultSpec() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedResultSpec(RelatedResultSpec other) {
    // Copies the presence bits along with the values, so an unset count stays unset in the copy
    // even though its stored number is copied too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.maxNotes = other.maxNotes;
    this.maxRelatedContent = other.maxRelatedContent;
    this.writableNotebooksOnly = other.writableNotebooksOnly;
    this.includeDebugInfo = other.includeDebugInfo;
    if (other.relatedContentTypes != null) {
      // A new HashSet over the same elements, so adding to the copy's set leaves the original's
      // set unchanged.
      this.relatedContentTypes = new java.util.HashSet<types.RelatedContentType>(other.relatedContentTypes);
    }
  }

  public RelatedResultSpec deepCopy() {
    return new RelatedResultSpec(this);
  }

  /**
   * Returns the stored number whether or not it is set: 0 on a fresh instance, or the last value
   * assigned even after unsetMaxNotes.
   */
  public int getMaxNotes() {
    return this.maxNotes;
  }

  public void setMaxNotes(int maxNotes) {
    this.maxNotes = maxNotes;
    setMaxNotesIsSet(true);
  }

  /**
   * Lowers only the presence bit; the number stays in the field but is no longer written or
   * compared. Example: setMaxNotes(10) then unsetMaxNotes() leaves getMaxNotes() at 10 and
   * isSetMaxNotes() false, and write omits id 1.
   */
  public void unsetMaxNotes() {
    __isset_vector[0] = false;
  }

  /** Returns true if field maxNotes is set (has been assigned a value). */
  public boolean isSetMaxNotes() {
    return __isset_vector[0];
  }

  public void setMaxNotesIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public int getMaxRelatedContent() {
    return this.maxRelatedContent;
  }

  public void setMaxRelatedContent(int maxRelatedContent) {
    this.maxRelatedContent = maxRelatedContent;
    setMaxRelatedContentIsSet(true);
  }

  public void unsetMaxRelatedContent() {
    __isset_vector[1] = false;
  }

  /** Returns true if field maxRelatedContent is set (has been assigned a value). */
  public boolean isSetMaxRelatedContent() {
    return __isset_vector[1];
  }

  public void setMaxRelatedContentIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  /**
   * Returns false both when unset and when set to false; isSetWritableNotebooksOnly tells the two
   * apart.
   */
  public boolean isWritableNotebooksOnly() {
    return this.writableNotebooksOnly;
  }

  public void setWritableNotebooksOnly(boolean writableNotebooksOnly) {
    this.writableNotebooksOnly = writableNotebooksOnly;
    setWritableNotebooksOnlyIsSet(true);
  }

  public void unsetWritableNotebooksOnly() {
    __isset_vector[2] = false;
  }

  /** Returns true if field writableNotebooksOnly is set (has been assigned a value). */
  public boolean isSetWritableNotebooksOnly() {
    return __isset_vector[2];
  }

  public void setWritableNotebooksOnlyIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public boolean isIncludeDebugInfo() {
    return this.includeDebugInfo;
  }

  public void setIncludeDebugInfo(boolean includeDebugInfo) {
    this.includeDebugInfo = includeDebugInfo;
    setIncludeDebugInfoIsSet(true);
  }

  public void unsetIncludeDebugInfo() {
    __isset_vector[3] = false;
  }

  /** Returns true if field includeDebugInfo is set (has been assigned a value). */
  public boolean isSetIncludeDebugInfo() {
    return __isset_vector[3];
  }

  public void setIncludeDebugInfoIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  /**
   * Returns the held set itself, so changes made to it alter this spec.
   */
  public java.util.Set<types.RelatedContentType> getRelatedContentTypes() {
    return this.relatedContentTypes;
  }

  public void setRelatedContentTypes(java.util.Set<types.RelatedContentType> relatedContentTypes) {
    this.relatedContentTypes = relatedContentTypes;
  }

  public void unsetRelatedContentTypes() {
    this.relatedContentTypes = null;
  }

  /** Returns true if field relatedContentTypes is set (has been assigned a value). */
  public boolean isSetRelatedContentTypes() {
    return this.relatedContentTypes != null;
  }

  /**
   * Only false has an effect, clearing the set; true cannot mark a null set as present.
   */
  public void setRelatedContentTypesIsSet(boolean value) {
    if (!value) {
      this.relatedContentTypes = null;
    }
  }

  public int getRelatedContentTypesSize() {
    return (this.relatedContentTypes == null) ? 0 : this.relatedContentTypes.size();
  }

  public java.util.Iterator<types.RelatedContentType> getRelatedContentTypesIterator() {
    return (this.relatedContentTypes == null) ? null : this.relatedContentTypes.iterator();
  }

  /**
   * Creates a HashSet on first use. Adding an element that is already present leaves the size
   * unchanged.
   */
  public void addToRelatedContentTypes(types.RelatedContentType elem) {
    if (this.relatedContentTypes == null) {
      this.relatedContentTypes = new java.util.HashSet<types.RelatedContentType>();
    }
    this.relatedContentTypes.add(elem);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedResultSpec))
      return false;
    if (this == that)
      return true;
    RelatedResultSpec other = (RelatedResultSpec) that;
    // Stored numbers count only when both sides have the bit set. Example: two specs that had
    // maxNotes set to 5 and 8 and then unset are equal in this field, while a spec with the bit
    // set and one without differ.
    if (this.isSetMaxNotes() || other.isSetMaxNotes()) {
      if (!(this.isSetMaxNotes() && other.isSetMaxNotes()))
        return false;
      if (this.maxNotes != other.maxNotes)
        return false;
    }
    if (this.isSetMaxRelatedContent() || other.isSetMaxRelatedContent()) {
      if (!(this.isSetMaxRelatedContent() && other.isSetMaxRelatedContent()))
        return false;
      if (this.maxRelatedContent != other.maxRelatedContent)
        return false;
    }
    if (this.isSetWritableNotebooksOnly() || other.isSetWritableNotebooksOnly()) {
      if (!(this.isSetWritableNotebooksOnly() && other.isSetWritableNotebooksOnly()))
        return false;
      if (this.writableNotebooksOnly != other.writableNotebooksOnly)
        return false;
    }
    if (this.isSetIncludeDebugInfo() || other.isSetIncludeDebugInfo()) {
      if (!(this.isSetIncludeDebugInfo() && other.isSetIncludeDebugInfo()))
        return false;
      if (this.includeDebugInfo != other.includeDebugInfo)
        return false;
    }
    if (this.isSetRelatedContentTypes() || other.isSetRelatedContentTypes()) {
      if (!(this.isSetRelatedContentTypes() && other.isSetRelatedContentTypes()))
        return false;
      // Set equality ignores order, so the same content types added in any order compare equal.
      if (!this.relatedContentTypes.equals(other.relatedContentTypes))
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
        case 1: // maxNotes
          if (field.type == 8) {
            // The value is stored first and then its bit is raised. A field sent with a different
            // type is skipped and keeps both its earlier value and its bit.
            this.maxNotes = iprot.readI32();
            setMaxNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // maxRelatedContent
          if (field.type == 8) {
            this.maxRelatedContent = iprot.readI32();
            setMaxRelatedContentIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // writableNotebooksOnly
          if (field.type == 2) {
            this.writableNotebooksOnly = iprot.readBool();
            setWritableNotebooksOnlyIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // includeDebugInfo
          if (field.type == 2) {
            this.includeDebugInfo = iprot.readBool();
            setIncludeDebugInfoIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // relatedContentTypes
          if (field.type == 14) {
            // The header's count sizes the new set and bounds the loop. Each element arrives as an
            // i32, which findByValue maps to a content type.
            com.evernote.thrift.protocol.TSet _h0 = iprot.readSetBegin();
            // A received set replaces any held one instead of merging with it.
            this.relatedContentTypes = new java.util.HashSet<types.RelatedContentType>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              types.RelatedContentType _e0;
              _e0 = types.RelatedContentType.findByValue(iprot.readI32());
              this.relatedContentTypes.add(_e0);
            }
            iprot.readSetEnd();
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
    if (isSetMaxNotes()) {
      oprot.writeFieldBegin(maxNotesDesc);
      oprot.writeI32(this.maxNotes);
      oprot.writeFieldEnd();
    }
    if (isSetMaxRelatedContent()) {
      oprot.writeFieldBegin(maxRelatedContentDesc);
      oprot.writeI32(this.maxRelatedContent);
      oprot.writeFieldEnd();
    }
    if (isSetWritableNotebooksOnly()) {
      oprot.writeFieldBegin(writableNotebooksOnlyDesc);
      oprot.writeBool(this.writableNotebooksOnly);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeDebugInfo()) {
      oprot.writeFieldBegin(includeDebugInfoDesc);
      oprot.writeBool(this.includeDebugInfo);
      oprot.writeFieldEnd();
    }
    if (isSetRelatedContentTypes()) {
      oprot.writeFieldBegin(relatedContentTypesDesc);
      // The header declares element type code 8 (i32) and the current size, which matches the one
      // writeI32 per element below.
      oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet((byte) 8, this.relatedContentTypes.size()));
      for (types.RelatedContentType _e0 : this.relatedContentTypes) {
        oprot.writeI32(_e0.getValue());
      }
      oprot.writeSetEnd();
      oprot.writeFieldEnd();
    }
    // Ends the struct, so the reader on the other side stops after the last field.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedResultSpec(");
    boolean first = true;
    // Unset primitives are left out even when their stored value is nonzero, which matches what
    // write sends.
    if (isSetMaxNotes()) {
      if (!first) sb.append(", ");
      sb.append("maxNotes:").append(this.maxNotes);
      first = false;
    }
    if (isSetMaxRelatedContent()) {
      if (!first) sb.append(", ");
      sb.append("maxRelatedContent:").append(this.maxRelatedContent);
      first = false;
    }
    if (isSetWritableNotebooksOnly()) {
      if (!first) sb.append(", ");
      sb.append("writableNotebooksOnly:").append(this.writableNotebooksOnly);
      first = false;
    }
    if (isSetIncludeDebugInfo()) {
      if (!first) sb.append(", ");
      sb.append("includeDebugInfo:").append(this.includeDebugInfo);
      first = false;
    }
    if (isSetRelatedContentTypes()) {
      if (!first) sb.append(", ");
      sb.append("relatedContentTypes:").append(this.relatedContentTypes);
      first = false;
    }
    return sb.append(")").toString();
  }
}
