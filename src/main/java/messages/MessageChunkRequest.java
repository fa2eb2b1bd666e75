/*
 * Carries one optional long, the event id after which the caller wants the next chunk, to and from
 * a Thrift stream.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Asks for the message chunk after an event id. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class MessageChunkRequest implements TBase<MessageChunkRequest> {

  private static final TField AFTEREVENTID_FIELD = new TField("afterEventId", TType.I64, (short) 1);

  /**
   * 0 is a valid id, so presence is kept in the flag. A request that was never given a value
   * writes only the stop marker, and the receiver sees no field 1.
   */
  private long afterEventId;
  private boolean afterEventIdIsSet;

  public MessageChunkRequest() {
  }

  public long getAfterEventId() {
    return afterEventId;
  }

  public void setAfterEventId(long value) {
    this.afterEventId = value;
    this.afterEventIdIsSet = true;
  }

  public boolean isSetAfterEventId() {
    return afterEventIdIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Only id 1 arriving as I64 is taken; any other id or type is skipped. If the input lacks
      // field 1, a value already held stays in place.
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            afterEventId = in.readI64();
            afterEventIdIsSet = true;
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
    if (afterEventIdIsSet) {
      out.writeFieldBegin(AFTEREVENTID_FIELD);
      out.writeI64(afterEventId);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
