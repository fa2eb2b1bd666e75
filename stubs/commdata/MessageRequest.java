// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * The engine asks the app to fetch messages; knownMessages are the ones it already has.
 */
public class MessageRequest implements com.evernote.thrift.TBase<MessageRequest>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField knownMessagesDesc = new com.evernote.thrift.protocol.TField("knownMessages", (byte)15, (short)2);

  private String guid;
  private java.util.List<EngineMessage> knownMessages;

  public MessageRequest() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public MessageRequest(MessageRequest other) {
    if (other.guid != null) {
      this.guid = other.guid;
    }
    if (other.knownMessages != null) {
      this.knownMessages = new java.util.ArrayList<EngineMessage>();
      for (EngineMessage e : other.knownMessages) {
        this.knownMessages.add(new EngineMessage(e));
      }
    }
  }

  public MessageRequest deepCopy() {
    return new MessageRequest(this);
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  /** Returns true if field guid is set (has been assigned a value). */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public java.util.List<EngineMessage> getKnownMessages() {
    return this.knownMessages;
  }

  public void setKnownMessages(java.util.List<EngineMessage> knownMessages) {
    this.knownMessages = knownMessages;
  }

  public void unsetKnownMessages() {
    this.knownMessages = null;
  }

  /** Returns true if field knownMessages is set (has been assigned a value). */
  public boolean isSetKnownMessages() {
    return this.knownMessages != null;
  }

  public void setKnownMessagesIsSet(boolean value) {
    if (!value) {
      this.knownMessages = null;
    }
  }

  public int getKnownMessagesSize() {
    return (this.knownMessages == null) ? 0 : this.knownMessages.size();
  }

  public java.util.Iterator<EngineMessage> getKnownMessagesIterator() {
    return (this.knownMessages == null) ? null : this.knownMessages.iterator();
  }

  public void addToKnownMessages(EngineMessage elem) {
    if (this.knownMessages == null) {
      this.knownMessages = new java.util.ArrayList<EngineMessage>();
    }
    this.knownMessages.add(elem);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageRequest))
      return false;
    if (this == that)
      return true;
    MessageRequest other = (MessageRequest) that;
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetKnownMessages() || other.isSetKnownMessages()) {
      if (!(this.isSetKnownMessages() && other.isSetKnownMessages()))
        return false;
      if (!this.knownMessages.equals(other.knownMessages))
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
    // Unlike generated Thrift code, this stub does not call readStructBegin before the loop or
    // readStructEnd and validate after it. It matches the real read only on protocols where those
    // calls are no-ops, such as the binary protocol.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // knownMessages
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.knownMessages = new java.util.ArrayList<EngineMessage>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              EngineMessage _e0;
              _e0 = new EngineMessage();
              _e0.read(iprot);
              this.knownMessages.add(_e0);
            }
            iprot.readListEnd();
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
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetKnownMessages()) {
      oprot.writeFieldBegin(knownMessagesDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.knownMessages.size()));
      for (EngineMessage _e0 : this.knownMessages) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // Generated Thrift code surrounds the fields with writeStructBegin and writeStructEnd and
    // validates first; this stub omits them, so nested output is the same only where those calls
    // write nothing.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MessageRequest(");
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetKnownMessages()) {
      if (!first) sb.append(", ");
      sb.append("knownMessages:").append(this.knownMessages);
      first = false;
    }
    return sb.append(")").toString();
  }
}
