// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * Messages the server returned for a request, with the engine settings to use.
 */
public class MessageList implements com.evernote.thrift.TBase<MessageList>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField messagesDesc = new com.evernote.thrift.protocol.TField("messages", (byte)15, (short)1);
  private static final com.evernote.thrift.protocol.TField configDesc = new com.evernote.thrift.protocol.TField("config", (byte)12, (short)2);
  private static final com.evernote.thrift.protocol.TField messageRequestGuidDesc = new com.evernote.thrift.protocol.TField("messageRequestGuid", (byte)11, (short)3);

  private java.util.List<EngineMessage> messages;
  private EngineConfig config;
  private String messageRequestGuid;

  public MessageList() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public MessageList(MessageList other) {
    if (other.messages != null) {
      this.messages = new java.util.ArrayList<EngineMessage>();
      for (EngineMessage e : other.messages) {
        this.messages.add(new EngineMessage(e));
      }
    }
    if (other.config != null) {
      this.config = new EngineConfig(other.config);
    }
    if (other.messageRequestGuid != null) {
      this.messageRequestGuid = other.messageRequestGuid;
    }
  }

  public MessageList deepCopy() {
    return new MessageList(this);
  }

  public java.util.List<EngineMessage> getMessages() {
    return this.messages;
  }

  public void setMessages(java.util.List<EngineMessage> messages) {
    this.messages = messages;
  }

  public void unsetMessages() {
    this.messages = null;
  }

  /** Returns true if field messages is set (has been assigned a value). */
  public boolean isSetMessages() {
    return this.messages != null;
  }

  public void setMessagesIsSet(boolean value) {
    if (!value) {
      this.messages = null;
    }
  }

  public int getMessagesSize() {
    return (this.messages == null) ? 0 : this.messages.size();
  }

  public java.util.Iterator<EngineMessage> getMessagesIterator() {
    return (this.messages == null) ? null : this.messages.iterator();
  }

  public void addToMessages(EngineMessage elem) {
    if (this.messages == null) {
      this.messages = new java.util.ArrayList<EngineMessage>();
    }
    this.messages.add(elem);
  }

  public EngineConfig getConfig() {
    return this.config;
  }

  public void setConfig(EngineConfig config) {
    this.config = config;
  }

  public void unsetConfig() {
    this.config = null;
  }

  /** Returns true if field config is set (has been assigned a value). */
  public boolean isSetConfig() {
    return this.config != null;
  }

  public void setConfigIsSet(boolean value) {
    if (!value) {
      this.config = null;
    }
  }

  public String getMessageRequestGuid() {
    return this.messageRequestGuid;
  }

  public void setMessageRequestGuid(String messageRequestGuid) {
    this.messageRequestGuid = messageRequestGuid;
  }

  public void unsetMessageRequestGuid() {
    this.messageRequestGuid = null;
  }

  /** Returns true if field messageRequestGuid is set (has been assigned a value). */
  public boolean isSetMessageRequestGuid() {
    return this.messageRequestGuid != null;
  }

  public void setMessageRequestGuidIsSet(boolean value) {
    if (!value) {
      this.messageRequestGuid = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageList))
      return false;
    if (this == that)
      return true;
    MessageList other = (MessageList) that;
    if (this.isSetMessages() || other.isSetMessages()) {
      if (!(this.isSetMessages() && other.isSetMessages()))
        return false;
      if (!this.messages.equals(other.messages))
        return false;
    }
    if (this.isSetConfig() || other.isSetConfig()) {
      if (!(this.isSetConfig() && other.isSetConfig()))
        return false;
      if (!this.config.equals(other.config))
        return false;
    }
    if (this.isSetMessageRequestGuid() || other.isSetMessageRequestGuid()) {
      if (!(this.isSetMessageRequestGuid() && other.isSetMessageRequestGuid()))
        return false;
      if (!this.messageRequestGuid.equals(other.messageRequestGuid))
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
    // Generated Thrift structs call readStructBegin before this loop, then readStructEnd and
    // validate after it; this stub skips all three. It therefore reads correctly only where those
    // calls consume nothing, as with the binary protocol.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // messages
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.messages = new java.util.ArrayList<EngineMessage>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              EngineMessage _e0;
              _e0 = new EngineMessage();
              _e0.read(iprot);
              this.messages.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // config
          if (field.type == 12) {
            this.config = new EngineConfig();
            this.config.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // messageRequestGuid
          if (field.type == 11) {
            this.messageRequestGuid = iprot.readString();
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
    if (isSetMessages()) {
      oprot.writeFieldBegin(messagesDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.messages.size()));
      for (EngineMessage _e0 : this.messages) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetConfig()) {
      oprot.writeFieldBegin(configDesc);
      this.config.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetMessageRequestGuid()) {
      oprot.writeFieldBegin(messageRequestGuidDesc);
      oprot.writeString(this.messageRequestGuid);
      oprot.writeFieldEnd();
    }
    // Generated Thrift structs also call validate and writeStructBegin before the first field, and
    // writeStructEnd after this stop marker; this stub writes neither struct marker, so its output
    // matches only on protocols where they write nothing.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MessageList(");
    boolean first = true;
    if (isSetMessages()) {
      if (!first) sb.append(", ");
      sb.append("messages:").append(this.messages);
      first = false;
    }
    if (isSetConfig()) {
      if (!first) sb.append(", ");
      sb.append("config:").append(this.config);
      first = false;
    }
    if (isSetMessageRequestGuid()) {
      if (!first) sb.append(", ");
      sb.append("messageRequestGuid:").append(this.messageRequestGuid);
      first = false;
    }
    return sb.append(")").toString();
  }
}
