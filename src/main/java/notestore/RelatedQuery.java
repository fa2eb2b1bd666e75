/*
 * Carries three optional fields, two strings and a nested filter struct, between callers and a
 * Thrift protocol stream. A field is set when its reference is non-null. Setters, unsetters,
 * equals, write and toString therefore all branch on null checks instead of separate flags. read
 * fills fields from the stream, and write emits the non-null ones in id order. The copy
 * constructor duplicates the filter, so the copy and the original do not share it.
 */
package notestore;

/**
 * What to find related content for: a note (by guid) or plain text, within the notes a filter selects.
 */
public class RelatedQuery implements com.evernote.thrift.TBase<RelatedQuery>, java.io.Serializable, Cloneable {
  /**
   * Field ids 1 to 3 carry Thrift type codes 11, 11 and 12 (string, string, struct); read checks
   * the same codes before accepting a value.
   */
  private static final com.evernote.thrift.protocol.TField noteGuidDesc = new com.evernote.thrift.protocol.TField("noteGuid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField plainTextDesc = new com.evernote.thrift.protocol.TField("plainText", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField filterDesc = new com.evernote.thrift.protocol.TField("filter", (byte)12, (short)3);

  private String noteGuid;
  private String plainText;
  private app.thrift.messages.NoteFilter filter;

  public RelatedQuery() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedQuery(RelatedQuery other) {
    // Strings are immutable, so sharing the reference is enough; only the filter struct needs its
    // own copy.
    if (other.noteGuid != null) {
      this.noteGuid = other.noteGuid;
    }
    if (other.plainText != null) {
      this.plainText = other.plainText;
    }
    if (other.filter != null) {
      this.filter = new app.thrift.messages.NoteFilter(other.filter);
    }
  }

  public RelatedQuery deepCopy() {
    return new RelatedQuery(this);
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  public void unsetNoteGuid() {
    this.noteGuid = null;
  }

  /** Returns true if field noteGuid is set (has been assigned a value). */
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  /**
   * Passing true changes nothing, because presence follows the reference; only false clears the
   * field.
   */
  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  public String getPlainText() {
    return this.plainText;
  }

  public void setPlainText(String plainText) {
    this.plainText = plainText;
  }

  public void unsetPlainText() {
    this.plainText = null;
  }

  /** Returns true if field plainText is set (has been assigned a value). */
  public boolean isSetPlainText() {
    return this.plainText != null;
  }

  public void setPlainTextIsSet(boolean value) {
    if (!value) {
      this.plainText = null;
    }
  }

  public app.thrift.messages.NoteFilter getFilter() {
    return this.filter;
  }

  /**
   * Stores the caller's filter object itself, so later changes made through that reference show up
   * in this query and in what write sends.
   */
  public void setFilter(app.thrift.messages.NoteFilter filter) {
    this.filter = filter;
  }

  public void unsetFilter() {
    this.filter = null;
  }

  /** Returns true if field filter is set (has been assigned a value). */
  public boolean isSetFilter() {
    return this.filter != null;
  }

  public void setFilterIsSet(boolean value) {
    if (!value) {
      this.filter = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedQuery))
      return false;
    if (this == that)
      return true;
    RelatedQuery other = (RelatedQuery) that;
    // A field unset on both sides counts as equal, while a field set on one side only makes the
    // queries differ. Example: query A with noteGuid "x" and no plainText equals query B with
    // noteGuid "x" and no plainText, but not B with plainText set to any string.
    if (this.isSetNoteGuid() || other.isSetNoteGuid()) {
      if (!(this.isSetNoteGuid() && other.isSetNoteGuid()))
        return false;
      if (!this.noteGuid.equals(other.noteGuid))
        return false;
    }
    if (this.isSetPlainText() || other.isSetPlainText()) {
      if (!(this.isSetPlainText() && other.isSetPlainText()))
        return false;
      if (!this.plainText.equals(other.plainText))
        return false;
    }
    if (this.isSetFilter() || other.isSetFilter()) {
      if (!(this.isSetFilter() && other.isSetFilter()))
        return false;
      if (!this.filter.equals(other.filter))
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
      // Type code 0 is the stop marker ending the struct.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // noteGuid
          // A noteGuid sent with any type other than string is skipped, and the field keeps its
          // earlier value.
          if (field.type == 11) {
            this.noteGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // plainText
          if (field.type == 11) {
            this.plainText = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // filter
          if (field.type == 12) {
            // A fresh filter is built for each occurrence and replaces any earlier one. It then
            // reads its own nested fields up to their stop marker.
            this.filter = new app.thrift.messages.NoteFilter();
            this.filter.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped whole, including any nested content, with the depth limit set
          // to Integer.MAX_VALUE.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(noteGuidDesc);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetPlainText()) {
      oprot.writeFieldBegin(plainTextDesc);
      oprot.writeString(this.plainText);
      oprot.writeFieldEnd();
    }
    if (isSetFilter()) {
      oprot.writeFieldBegin(filterDesc);
      this.filter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedQuery(");
    boolean first = true;
    // Only set fields appear, so a query with nothing set prints as RelatedQuery().
    if (isSetNoteGuid()) {
      if (!first) sb.append(", ");
      sb.append("noteGuid:").append(this.noteGuid);
      first = false;
    }
    if (isSetPlainText()) {
      if (!first) sb.append(", ");
      sb.append("plainText:").append(this.plainText);
      first = false;
    }
    if (isSetFilter()) {
      if (!first) sb.append(", ");
      sb.append("filter:").append(this.filter);
      first = false;
    }
    return sb.append(")").toString();
  }
}
