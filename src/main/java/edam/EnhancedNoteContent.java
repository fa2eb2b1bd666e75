package edam;

/**
 * Content of a note beyond its ENML, as asked for with an EnhancedNoteContentSpec: the rich-text editor content.
 */
public class EnhancedNoteContent implements com.evernote.thrift.TBase<EnhancedNoteContent>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField rteContentDesc = new com.evernote.thrift.protocol.TField("rteContent", (byte)11, (short)1);

  private byte[] rteContent;

  public EnhancedNoteContent() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public EnhancedNoteContent(EnhancedNoteContent other) {
    if (other.rteContent != null) {
      this.rteContent = other.rteContent.clone();
    }
  }

  public EnhancedNoteContent deepCopy() {
    return new EnhancedNoteContent(this);
  }

  public byte[] getRteContent() {
    return this.rteContent;
  }

  public void setRteContent(byte[] rteContent) {
    this.rteContent = rteContent;
  }

  public void unsetRteContent() {
    this.rteContent = null;
  }

  /** Returns true if field rteContent is set (has been assigned a value). */
  public boolean isSetRteContent() {
    return this.rteContent != null;
  }

  public void setRteContentIsSet(boolean value) {
    if (!value) {
      this.rteContent = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof EnhancedNoteContent))
      return false;
    if (this == that)
      return true;
    EnhancedNoteContent other = (EnhancedNoteContent) that;
    if (this.isSetRteContent() || other.isSetRteContent()) {
      if (!(this.isSetRteContent() && other.isSetRteContent()))
        return false;
      if (!java.util.Arrays.equals(this.rteContent, other.rteContent))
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
        case 1: // rteContent
          if (field.type == 11) {
            this.rteContent = iprot.readBinary();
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
    if (isSetRteContent()) {
      oprot.writeFieldBegin(rteContentDesc);
      oprot.writeBinary(this.rteContent);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("EnhancedNoteContent(");
    boolean first = true;
    if (isSetRteContent()) {
      if (!first) sb.append(", ");
      sb.append("rteContent:").append(java.util.Arrays.toString(this.rteContent));
      first = false;
    }
    return sb.append(")").toString();
  }
}
