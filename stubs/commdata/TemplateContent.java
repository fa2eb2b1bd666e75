// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * Where the HTML of a message is fetched from.
 */
public class TemplateContent implements com.evernote.thrift.TBase<TemplateContent>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField templateUriDesc = new com.evernote.thrift.protocol.TField("templateUri", (byte)11, (short)1);

  private String templateUri;

  public TemplateContent() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public TemplateContent(TemplateContent other) {
    if (other.templateUri != null) {
      this.templateUri = other.templateUri;
    }
  }

  public TemplateContent deepCopy() {
    return new TemplateContent(this);
  }

  public String getTemplateUri() {
    return this.templateUri;
  }

  public void setTemplateUri(String templateUri) {
    this.templateUri = templateUri;
  }

  public void unsetTemplateUri() {
    this.templateUri = null;
  }

  /** Returns true if field templateUri is set (has been assigned a value). */
  public boolean isSetTemplateUri() {
    return this.templateUri != null;
  }

  public void setTemplateUriIsSet(boolean value) {
    if (!value) {
      this.templateUri = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof TemplateContent))
      return false;
    if (this == that)
      return true;
    TemplateContent other = (TemplateContent) that;
    if (this.isSetTemplateUri() || other.isSetTemplateUri()) {
      if (!(this.isSetTemplateUri() && other.isSetTemplateUri()))
        return false;
      if (!this.templateUri.equals(other.templateUri))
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
        case 1: // templateUri
          if (field.type == 11) {
            this.templateUri = iprot.readString();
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
    if (isSetTemplateUri()) {
      oprot.writeFieldBegin(templateUriDesc);
      oprot.writeString(this.templateUri);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TemplateContent(");
    boolean first = true;
    if (isSetTemplateUri()) {
      if (!first) sb.append(", ");
      sb.append("templateUri:").append(this.templateUri);
      first = false;
    }
    return sb.append(")").toString();
  }
}
