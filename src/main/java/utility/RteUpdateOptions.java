package utility;

/**
 * Options of updateRteNoteIfUsnMatches (a rich-text editor update); none are set by the app.
 */
public class RteUpdateOptions implements com.evernote.thrift.TBase<RteUpdateOptions>, java.io.Serializable, Cloneable {


  public RteUpdateOptions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RteUpdateOptions(RteUpdateOptions other) {
  }

  public RteUpdateOptions deepCopy() {
    return new RteUpdateOptions(this);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RteUpdateOptions))
      return false;
    if (this == that)
      return true;
    RteUpdateOptions other = (RteUpdateOptions) that;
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
    StringBuilder sb = new StringBuilder("RteUpdateOptions(");
    boolean first = true;
    return sb.append(")").toString();
  }
}
