/*
 * Holds two 64-bit ids, each with its own set flag, and moves them through a Thrift protocol. read
 * records a value and its flag only when both the id and the I64 type match. write emits field 1
 * and then field 2, each only if its flag is set, before STOP.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the service answers to a new thread: the ids of the thread and its first message. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class CreateThreadResult implements TBase<CreateThreadResult> {

  private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", TType.I64, (short) 1);
  private static final TField MESSAGEID_FIELD = new TField("messageId", TType.I64, (short) 2);

  private long messageThreadId;
  /**
   * The flags separate a real id of 0 from one that was never received. Check isSetMessageThreadId
   * before relying on getMessageThreadId.
   */
  private boolean messageThreadIdIsSet;
  private long messageId;
  private boolean messageIdIsSet;

  public CreateThreadResult() {
  }

  public long getMessageThreadId() {
    return messageThreadId;
  }

  /**
   * Setting a value marks the field present, and nothing here clears the flag again.
   */
  public void setMessageThreadId(long value) {
    this.messageThreadId = value;
    this.messageThreadIdIsSet = true;
  }

  public boolean isSetMessageThreadId() {
    return messageThreadIdIsSet;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long value) {
    this.messageId = value;
    this.messageIdIsSet = true;
  }

  public boolean isSetMessageId() {
    return messageIdIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Unknown ids fall to the default branch and are skipped, so extra fields in the input do
      // not break reading.
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            messageThreadId = in.readI64();
            messageThreadIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            messageId = in.readI64();
            messageIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (messageThreadIdIsSet) {
      out.writeFieldBegin(MESSAGETHREADID_FIELD);
      out.writeI64(messageThreadId);
      out.writeFieldEnd();
    }
    if (messageIdIsSet) {
      out.writeFieldBegin(MESSAGEID_FIELD);
      out.writeI64(messageId);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
