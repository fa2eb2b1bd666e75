// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * The engine asks the app to show a message's HTML in a placement.
 */
public class ShowRequest implements com.evernote.thrift.TBase<ShowRequest>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField placementDesc = new com.evernote.thrift.protocol.TField("placement", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField priorityDesc = new com.evernote.thrift.protocol.TField("priority", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField htmlDesc = new com.evernote.thrift.protocol.TField("html", (byte)11, (short)3);

  private CommPlacement placement;
  private MessageDisplayOptions priority;
  private String html;

  public ShowRequest() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ShowRequest(ShowRequest other) {
    if (other.placement != null) {
      this.placement = other.placement;
    }
    if (other.priority != null) {
      this.priority = other.priority;
    }
    if (other.html != null) {
      this.html = other.html;
    }
  }

  public ShowRequest deepCopy() {
    return new ShowRequest(this);
  }

  public CommPlacement getPlacement() {
    return this.placement;
  }

  public void setPlacement(CommPlacement placement) {
    this.placement = placement;
  }

  public void unsetPlacement() {
    this.placement = null;
  }

  /** Returns true if field placement is set (has been assigned a value). */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public MessageDisplayOptions getPriority() {
    return this.priority;
  }

  public void setPriority(MessageDisplayOptions priority) {
    this.priority = priority;
  }

  public void unsetPriority() {
    this.priority = null;
  }

  /** Returns true if field priority is set (has been assigned a value). */
  public boolean isSetPriority() {
    return this.priority != null;
  }

  public void setPriorityIsSet(boolean value) {
    if (!value) {
      this.priority = null;
    }
  }

  public String getHtml() {
    return this.html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public void unsetHtml() {
    this.html = null;
  }

  /** Returns true if field html is set (has been assigned a value). */
  public boolean isSetHtml() {
    return this.html != null;
  }

  public void setHtmlIsSet(boolean value) {
    if (!value) {
      this.html = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ShowRequest))
      return false;
    if (this == that)
      return true;
    ShowRequest other = (ShowRequest) that;
    if (this.isSetPlacement() || other.isSetPlacement()) {
      if (!(this.isSetPlacement() && other.isSetPlacement()))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }
    if (this.isSetPriority() || other.isSetPriority()) {
      if (!(this.isSetPriority() && other.isSetPriority()))
        return false;
      if (!this.priority.equals(other.priority))
        return false;
    }
    if (this.isSetHtml() || other.isSetHtml()) {
      if (!(this.isSetHtml() && other.isSetHtml()))
        return false;
      if (!this.html.equals(other.html))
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
    // This stub calls neither readStructBegin before the loop nor readStructEnd and validate after
    // it, as generated Thrift code does. It reads the same only on protocols whose struct markers
    // are empty, such as the binary protocol.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // placement
          if (field.type == 8) {
            this.placement = CommPlacement.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // priority
          if (field.type == 8) {
            this.priority = MessageDisplayOptions.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // html
          if (field.type == 11) {
            this.html = iprot.readString();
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
    if (isSetPlacement()) {
      oprot.writeFieldBegin(placementDesc);
      oprot.writeI32(this.placement.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPriority()) {
      oprot.writeFieldBegin(priorityDesc);
      oprot.writeI32(this.priority.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetHtml()) {
      oprot.writeFieldBegin(htmlDesc);
      oprot.writeString(this.html);
      oprot.writeFieldEnd();
    }
    // Generated Thrift code also calls validate and writeStructBegin first and writeStructEnd
    // after this stop marker; this stub leaves them out, which gives the same bytes only where
    // those calls write nothing.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ShowRequest(");
    boolean first = true;
    if (isSetPlacement()) {
      if (!first) sb.append(", ");
      sb.append("placement:").append(this.placement);
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:").append(this.priority);
      first = false;
    }
    if (isSetHtml()) {
      if (!first) sb.append(", ");
      sb.append("html:").append(this.html);
      first = false;
    }
    return sb.append(")").toString();
  }
}
