// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * One in-app message: its key, where and how urgently it shows, its content and when it expires.
 */
public class EngineMessage implements com.evernote.thrift.TBase<EngineMessage>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField keyDesc = new com.evernote.thrift.protocol.TField("key", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField priorityDesc = new com.evernote.thrift.protocol.TField("priority", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField placementDesc = new com.evernote.thrift.protocol.TField("placement", (byte)8, (short)3);
  private static final com.evernote.thrift.protocol.TField contentDesc = new com.evernote.thrift.protocol.TField("content", (byte)12, (short)4);
  private static final com.evernote.thrift.protocol.TField offlineDesc = new com.evernote.thrift.protocol.TField("offline", (byte)2, (short)5);
  private static final com.evernote.thrift.protocol.TField expiresDesc = new com.evernote.thrift.protocol.TField("expires", (byte)10, (short)6);

  private String key;
  private MessageDisplayOptions priority;
  private CommPlacement placement;
  private TemplateContent content;
  private boolean offline;
  private long expires;

  /** Presence bits of the primitive fields: 0 offline, 1 expires. */
  private boolean[] __isset_vector = new boolean[2];

  public EngineMessage() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public EngineMessage(EngineMessage other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.key != null) {
      this.key = other.key;
    }
    if (other.priority != null) {
      this.priority = other.priority;
    }
    if (other.placement != null) {
      this.placement = other.placement;
    }
    if (other.content != null) {
      this.content = new TemplateContent(other.content);
    }
    this.offline = other.offline;
    this.expires = other.expires;
  }

  public EngineMessage deepCopy() {
    return new EngineMessage(this);
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void unsetKey() {
    this.key = null;
  }

  /** Returns true if field key is set (has been assigned a value). */
  public boolean isSetKey() {
    return this.key != null;
  }

  public void setKeyIsSet(boolean value) {
    if (!value) {
      this.key = null;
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

  public TemplateContent getContent() {
    return this.content;
  }

  public void setContent(TemplateContent content) {
    this.content = content;
  }

  public void unsetContent() {
    this.content = null;
  }

  /** Returns true if field content is set (has been assigned a value). */
  public boolean isSetContent() {
    return this.content != null;
  }

  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  public boolean isOffline() {
    return this.offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
    setOfflineIsSet(true);
  }

  public void unsetOffline() {
    __isset_vector[0] = false;
  }

  /** Returns true if field offline is set (has been assigned a value). */
  public boolean isSetOffline() {
    return __isset_vector[0];
  }

  public void setOfflineIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public long getExpires() {
    return this.expires;
  }

  public void setExpires(long expires) {
    this.expires = expires;
    setExpiresIsSet(true);
  }

  public void unsetExpires() {
    __isset_vector[1] = false;
  }

  /** Returns true if field expires is set (has been assigned a value). */
  public boolean isSetExpires() {
    return __isset_vector[1];
  }

  public void setExpiresIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof EngineMessage))
      return false;
    if (this == that)
      return true;
    EngineMessage other = (EngineMessage) that;
    if (this.isSetKey() || other.isSetKey()) {
      if (!(this.isSetKey() && other.isSetKey()))
        return false;
      if (!this.key.equals(other.key))
        return false;
    }
    if (this.isSetPriority() || other.isSetPriority()) {
      if (!(this.isSetPriority() && other.isSetPriority()))
        return false;
      if (!this.priority.equals(other.priority))
        return false;
    }
    if (this.isSetPlacement() || other.isSetPlacement()) {
      if (!(this.isSetPlacement() && other.isSetPlacement()))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }
    if (this.isSetContent() || other.isSetContent()) {
      if (!(this.isSetContent() && other.isSetContent()))
        return false;
      if (!this.content.equals(other.content))
        return false;
    }
    if (this.isSetOffline() || other.isSetOffline()) {
      if (!(this.isSetOffline() && other.isSetOffline()))
        return false;
      if (this.offline != other.offline)
        return false;
    }
    if (this.isSetExpires() || other.isSetExpires()) {
      if (!(this.isSetExpires() && other.isSetExpires()))
        return false;
      if (this.expires != other.expires)
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  /**
   * This stub skips the readStructBegin and readStructEnd calls and the validate check that
   * generated Thrift structs make around the field loop. The nested TemplateContent is also read
   * without them.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // key
          if (field.type == 11) {
            this.key = iprot.readString();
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
        case 3: // placement
          if (field.type == 8) {
            this.placement = CommPlacement.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // content
          if (field.type == 12) {
            this.content = new TemplateContent();
            this.content.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // offline
          if (field.type == 2) {
            this.offline = iprot.readBool();
            setOfflineIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // expires
          if (field.type == 10) {
            this.expires = iprot.readI64();
            setExpiresIsSet(true);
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

  /**
   * This stub writes only the set fields and the stop marker. Generated Thrift structs call
   * validate and writeStructBegin before the fields and writeStructEnd after them.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetKey()) {
      oprot.writeFieldBegin(keyDesc);
      oprot.writeString(this.key);
      oprot.writeFieldEnd();
    }
    if (isSetPriority()) {
      oprot.writeFieldBegin(priorityDesc);
      oprot.writeI32(this.priority.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPlacement()) {
      oprot.writeFieldBegin(placementDesc);
      oprot.writeI32(this.placement.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(contentDesc);
      this.content.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetOffline()) {
      oprot.writeFieldBegin(offlineDesc);
      oprot.writeBool(this.offline);
      oprot.writeFieldEnd();
    }
    if (isSetExpires()) {
      oprot.writeFieldBegin(expiresDesc);
      oprot.writeI64(this.expires);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("EngineMessage(");
    boolean first = true;
    if (isSetKey()) {
      if (!first) sb.append(", ");
      sb.append("key:").append(this.key);
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:").append(this.priority);
      first = false;
    }
    if (isSetPlacement()) {
      if (!first) sb.append(", ");
      sb.append("placement:").append(this.placement);
      first = false;
    }
    if (isSetContent()) {
      if (!first) sb.append(", ");
      sb.append("content:").append(this.content);
      first = false;
    }
    if (isSetOffline()) {
      if (!first) sb.append(", ");
      sb.append("offline:").append(this.offline);
      first = false;
    }
    if (isSetExpires()) {
      if (!first) sb.append(", ");
      sb.append("expires:").append(this.expires);
      first = false;
    }
    return sb.append(")").toString();
  }
}
