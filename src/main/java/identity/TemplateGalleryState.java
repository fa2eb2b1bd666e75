/*
 * Holds two optional strings, sessionId and code, and handles them Thrift-style: a field is
 * present only when it is non-null, and equals, toString and write all skip absent fields. read
 * and write use field ids 1 and 2 with the descriptors declared below, so a value written and read
 * back keeps the same set fields. The copy constructor and deepCopy share the two String
 * references, which is enough because strings cannot change.
 */
package identity;

/**
 * A one-time password check: the session the code was sent in and the code the user typed.
 */
public class TemplateGalleryState implements com.evernote.thrift.TBase<TemplateGalleryState>, java.io.Serializable, Cloneable {
  /**
   * Reused by write on every call; the name, type byte and id here must agree with the ids and
   * type checks in read.
   */
  private static final com.evernote.thrift.protocol.TField sessionIdDesc = new com.evernote.thrift.protocol.TField("sessionId", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField codeDesc = new com.evernote.thrift.protocol.TField("code", (byte)11, (short)2);

  private String sessionId;
  private String code;

  public TemplateGalleryState() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public TemplateGalleryState(TemplateGalleryState other) {
    if (other.sessionId != null) {
      this.sessionId = other.sessionId;
    }
    if (other.code != null) {
      this.code = other.code;
    }
  }

  public TemplateGalleryState deepCopy() {
    return new TemplateGalleryState(this);
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void unsetSessionId() {
    this.sessionId = null;
  }

  /** Returns true if field sessionId is set (has been assigned a value). */
  public boolean isSetSessionId() {
    return this.sessionId != null;
  }

  /**
   * Passing false clears the field; passing true changes nothing, because a field counts as set
   * only when it holds a non-null string.
   */
  public void setSessionIdIsSet(boolean value) {
    if (!value) {
      this.sessionId = null;
    }
  }

  public String getCode() {
    return this.code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void unsetCode() {
    this.code = null;
  }

  /** Returns true if field code is set (has been assigned a value). */
  public boolean isSetCode() {
    return this.code != null;
  }

  public void setCodeIsSet(boolean value) {
    if (!value) {
      this.code = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof TemplateGalleryState))
      return false;
    if (this == that)
      return true;
    TemplateGalleryState other = (TemplateGalleryState) that;
    // Unset on both sides counts as equal, and set on one side only does not; when both are set
    // the strings are compared, so (null, "1") equals (null, "1") but not ("s", "1").
    if (this.isSetSessionId() || other.isSetSessionId()) {
      if (!(this.isSetSessionId() && other.isSetSessionId()))
        return false;
      // Reached only when both sides are non-null, so this call cannot throw.
      if (!this.sessionId.equals(other.sessionId))
        return false;
    }
    if (this.isSetCode() || other.isSetCode()) {
      if (!(this.isSetCode() && other.isSetCode()))
        return false;
      if (!this.code.equals(other.code))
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
      // A header whose type is 0 ends the loop; any other header is a field to place by its id.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // sessionId
          // Only the type byte that the descriptors declare for these strings is read; any other
          // type is skipped so the stream stays aligned.
          if (field.type == 11) {
            this.sessionId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // code
          if (field.type == 11) {
            this.code = iprot.readString();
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
    if (isSetSessionId()) {
      oprot.writeFieldBegin(sessionIdDesc);
      oprot.writeString(this.sessionId);
      oprot.writeFieldEnd();
    }
    if (isSetCode()) {
      oprot.writeFieldBegin(codeDesc);
      oprot.writeString(this.code);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TemplateGalleryState(");
    boolean first = true;
    // The first flag puts a comma only between present fields: both set gives
    // TemplateGalleryState(sessionId:a, code:b), and neither set gives TemplateGalleryState().
    if (isSetSessionId()) {
      if (!first) sb.append(", ");
      sb.append("sessionId:").append(this.sessionId);
      first = false;
    }
    if (isSetCode()) {
      if (!first) sb.append(", ");
      sb.append("code:").append(this.code);
      first = false;
    }
    return sb.append(")").toString();
  }
}
