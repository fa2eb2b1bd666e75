package utility;

/**
 * Options of the utility service's createNote; none are set by the app.
 */
public class NoteCreateOptions implements com.evernote.thrift.TBase<NoteCreateOptions>, java.io.Serializable, Cloneable {


  public NoteCreateOptions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NoteCreateOptions(NoteCreateOptions other) {
  }

  public NoteCreateOptions deepCopy() {
    return new NoteCreateOptions(this);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof NoteCreateOptions))
      return false;
    if (this == that)
      return true;
    NoteCreateOptions other = (NoteCreateOptions) that;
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
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("NoteCreateOptions(");
    boolean first = true;
    return sb.append(")").toString();
  }
}
