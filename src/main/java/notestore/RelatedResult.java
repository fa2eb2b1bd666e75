/*
 * Holds two optional lists, notes and related content items, and carries them to and from a Thrift
 * protocol stream. A list is present when its reference is non-null. An empty list is therefore
 * present and is written with a count of zero, while a null list is left out. The addTo methods
 * create a list on first use, and read builds new lists sized from the stream's element count. The
 * copy constructor copies each element through that element's own copy constructor.
 */
package notestore;

/**
 * The related content found: notes and related content items (articles, profiles).
 */
public class RelatedResult implements com.evernote.thrift.TBase<RelatedResult>, java.io.Serializable, Cloneable {
  /**
   * Both fields use Thrift type code 15 (list); write tags their elements with code 12 (struct).
   */
  private static final com.evernote.thrift.protocol.TField notesDesc = new com.evernote.thrift.protocol.TField("notes", (byte)15, (short)1);
  private static final com.evernote.thrift.protocol.TField relatedContentDesc = new com.evernote.thrift.protocol.TField("relatedContent", (byte)15, (short)2);

  private java.util.List<app.auth.Note> notes;
  private java.util.List<model.RelatedContent> relatedContent;

  public RelatedResult() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedResult(RelatedResult other) {
    // Builds new lists holding new elements, so changes to the copy's notes do not reach the
    // original.
    if (other.notes != null) {
      this.notes = new java.util.ArrayList<app.auth.Note>();
      for (app.auth.Note e : other.notes) {
        this.notes.add(new app.auth.Note(e));
      }
    }
    if (other.relatedContent != null) {
      this.relatedContent = new java.util.ArrayList<model.RelatedContent>();
      for (model.RelatedContent e : other.relatedContent) {
        this.relatedContent.add(new model.RelatedContent(e));
      }
    }
  }

  public RelatedResult deepCopy() {
    return new RelatedResult(this);
  }

  public java.util.List<app.auth.Note> getNotes() {
    return this.notes;
  }

  /**
   * Keeps the caller's list rather than copying it, so additions made through either reference are
   * seen by both.
   */
  public void setNotes(java.util.List<app.auth.Note> notes) {
    this.notes = notes;
  }

  public void unsetNotes() {
    this.notes = null;
  }

  /** Returns true if field notes is set (has been assigned a value). */
  public boolean isSetNotes() {
    return this.notes != null;
  }

  public void setNotesIsSet(boolean value) {
    if (!value) {
      this.notes = null;
    }
  }

  /**
   * Returns 0 both for an unset list and for an empty one; isSetNotes tells them apart.
   */
  public int getNotesSize() {
    return (this.notes == null) ? 0 : this.notes.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check before
   * iterating.
   */
  public java.util.Iterator<app.auth.Note> getNotesIterator() {
    return (this.notes == null) ? null : this.notes.iterator();
  }

  /**
   * Creates an ArrayList on the first call, which also makes the field set. If a list was given to
   * setNotes, the element is appended to that caller's list.
   */
  public void addToNotes(app.auth.Note elem) {
    if (this.notes == null) {
      this.notes = new java.util.ArrayList<app.auth.Note>();
    }
    this.notes.add(elem);
  }

  public java.util.List<model.RelatedContent> getRelatedContent() {
    return this.relatedContent;
  }

  public void setRelatedContent(java.util.List<model.RelatedContent> relatedContent) {
    this.relatedContent = relatedContent;
  }

  public void unsetRelatedContent() {
    this.relatedContent = null;
  }

  /** Returns true if field relatedContent is set (has been assigned a value). */
  public boolean isSetRelatedContent() {
    return this.relatedContent != null;
  }

  public void setRelatedContentIsSet(boolean value) {
    if (!value) {
      this.relatedContent = null;
    }
  }

  public int getRelatedContentSize() {
    return (this.relatedContent == null) ? 0 : this.relatedContent.size();
  }

  public java.util.Iterator<model.RelatedContent> getRelatedContentIterator() {
    return (this.relatedContent == null) ? null : this.relatedContent.iterator();
  }

  /**
   * Same lazy creation as addToNotes; the element is appended without any check for duplicates.
   */
  public void addToRelatedContent(model.RelatedContent elem) {
    if (this.relatedContent == null) {
      this.relatedContent = new java.util.ArrayList<model.RelatedContent>();
    }
    this.relatedContent.add(elem);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedResult))
      return false;
    if (this == that)
      return true;
    RelatedResult other = (RelatedResult) that;
    // List equality is order-sensitive and compares elements with their own equals. An unset list
    // never equals an empty one, because one side fails isSetNotes.
    if (this.isSetNotes() || other.isSetNotes()) {
      if (!(this.isSetNotes() && other.isSetNotes()))
        return false;
      if (!this.notes.equals(other.notes))
        return false;
    }
    if (this.isSetRelatedContent() || other.isSetRelatedContent()) {
      if (!(this.isSetRelatedContent() && other.isSetRelatedContent()))
        return false;
      if (!this.relatedContent.equals(other.relatedContent))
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
        case 1: // notes
          if (field.type == 15) {
            // The list header supplies the element count, which serves as both the initial
            // capacity and the loop bound. Each element is a struct read in place.
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            // Replaces any list already held rather than appending to it.
            this.notes = new java.util.ArrayList<app.auth.Note>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              app.auth.Note _e0;
              _e0 = new app.auth.Note();
              _e0.read(iprot);
              this.notes.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // relatedContent
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            // Same pattern as notes: a new list replaces the old, and each element struct reads
            // its own fields.
            this.relatedContent = new java.util.ArrayList<model.RelatedContent>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              model.RelatedContent _e0;
              _e0 = new model.RelatedContent();
              _e0.read(iprot);
              this.relatedContent.add(_e0);
            }
            iprot.readListEnd();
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
    if (isSetNotes()) {
      oprot.writeFieldBegin(notesDesc);
      // The header announces the struct element type and the current size. The list must therefore
      // not change while write runs, or the count and the elements written would disagree.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.notes.size()));
      for (app.auth.Note _e0 : this.notes) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetRelatedContent()) {
      oprot.writeFieldBegin(relatedContentDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.relatedContent.size()));
      for (model.RelatedContent _e0 : this.relatedContent) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedResult(");
    boolean first = true;
    // Lists print through their own toString, which prints each element in turn.
    if (isSetNotes()) {
      if (!first) sb.append(", ");
      sb.append("notes:").append(this.notes);
      first = false;
    }
    if (isSetRelatedContent()) {
      if (!first) sb.append(", ");
      sb.append("relatedContent:").append(this.relatedContent);
      first = false;
    }
    return sb.append(")").toString();
  }
}
