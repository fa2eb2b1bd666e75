package notestore;

/**
 * Answer of an update that applies only when the note's update sequence number still matches: whether the note was updated, and the note as the service now holds it.
 */
public class NoteUpdateResult implements com.evernote.thrift.TBase<NoteUpdateResult>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField noteDesc = new com.evernote.thrift.protocol.TField("note", (byte)12, (short)1);
  private static final com.evernote.thrift.protocol.TField updatedDesc = new com.evernote.thrift.protocol.TField("updated", (byte)2, (short)2);

  private app.auth.Note note;
  private boolean updated;

  /** Presence bits of the primitive fields: 0 updated. */
  private boolean[] __isset_vector = new boolean[1];

  public NoteUpdateResult() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NoteUpdateResult(NoteUpdateResult other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.note != null) {
      this.note = new app.auth.Note(other.note);
    }
    this.updated = other.updated;
  }

  public NoteUpdateResult deepCopy() {
    return new NoteUpdateResult(this);
  }

  public app.auth.Note getNote() {
    return this.note;
  }

  public void setNote(app.auth.Note note) {
    this.note = note;
  }

  public void unsetNote() {
    this.note = null;
  }

  /** Returns true if field note is set (has been assigned a value). */
  public boolean isSetNote() {
    return this.note != null;
  }

  public void setNoteIsSet(boolean value) {
    if (!value) {
      this.note = null;
    }
  }

  public boolean isUpdated() {
    return this.updated;
  }

  public void setUpdated(boolean updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public void unsetUpdated() {
    __isset_vector[0] = false;
  }

  /** Returns true if field updated is set (has been assigned a value). */
  public boolean isSetUpdated() {
    return __isset_vector[0];
  }

  public void setUpdatedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof NoteUpdateResult))
      return false;
    if (this == that)
      return true;
    NoteUpdateResult other = (NoteUpdateResult) that;
    if (this.isSetNote() || other.isSetNote()) {
      if (!(this.isSetNote() && other.isSetNote()))
        return false;
      if (!this.note.equals(other.note))
        return false;
    }
    if (this.isSetUpdated() || other.isSetUpdated()) {
      if (!(this.isSetUpdated() && other.isSetUpdated()))
        return false;
      if (this.updated != other.updated)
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
        case 1: // note
          if (field.type == 12) {
            this.note = new app.auth.Note();
            this.note.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // updated
          if (field.type == 2) {
            this.updated = iprot.readBool();
            setUpdatedIsSet(true);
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
    if (isSetNote()) {
      oprot.writeFieldBegin(noteDesc);
      this.note.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(updatedDesc);
      oprot.writeBool(this.updated);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("NoteUpdateResult(");
    boolean first = true;
    if (isSetNote()) {
      if (!first) sb.append(", ");
      sb.append("note:").append(this.note);
      first = false;
    }
    if (isSetUpdated()) {
      if (!first) sb.append(", ");
      sb.append("updated:").append(this.updated);
      first = false;
    }
    return sb.append(")").toString();
  }
}
