/*
 * Holds one optional URL string and moves it to and from a Thrift protocol. read fills the field
 * from a stream of fields that ends at a stop marker; write emits the field only when it is
 * non-null, then the stop marker. Presence is simply the field being non-null, so unsetUrl,
 * setUrlIsSet(false) and setUrl(null) each leave the object empty. equals, write and toString all
 * skip an empty URL.
 */
package model;

/**
 * An image of a related-content item.
 */
public class RelatedContentImage implements com.evernote.thrift.TBase<RelatedContentImage>, java.io.Serializable, Cloneable {
  /**
   * Descriptor written ahead of the value: field id 1 with type code 11, the same code that read
   * checks before calling readString.
   */
  private static final com.evernote.thrift.protocol.TField urlDesc = new com.evernote.thrift.protocol.TField("url", (byte)11, (short)1);

  private String url;

  public RelatedContentImage() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedContentImage(RelatedContentImage other) {
    if (other.url != null) {
      this.url = other.url;
    }
  }

  public RelatedContentImage deepCopy() {
    return new RelatedContentImage(this);
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void unsetUrl() {
    this.url = null;
  }

  /** Returns true if field url is set (has been assigned a value). */
  public boolean isSetUrl() {
    return this.url != null;
  }

  public void setUrlIsSet(boolean value) {
    if (!value) {
      this.url = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedContentImage))
      return false;
    if (this == that)
      return true;
    RelatedContentImage other = (RelatedContentImage) that;
    // Unset on both sides counts as a match; set on one side only makes the objects unequal.
    if (this.isSetUrl() || other.isSetUrl()) {
      if (!(this.isSetUrl() && other.isSetUrl()))
        return false;
      if (!this.url.equals(other.url))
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
      // Type 0 is the stop marker that write ends with, so it ends the loop.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // url
          if (field.type == 11) {
            this.url = iprot.readString();
          } else {
            // A url field of the wrong type is skipped rather than read, so the current url stays
            // as it was.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped, so a stream that carries extra fields still reads
          // without error.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetUrl()) {
      oprot.writeFieldBegin(urlDesc);
      oprot.writeString(this.url);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedContentImage(");
    boolean first = true;
    if (isSetUrl()) {
      if (!first) sb.append(", ");
      sb.append("url:").append(this.url);
      first = false;
    }
    return sb.append(")").toString();
  }
}
