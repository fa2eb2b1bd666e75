/*
 * Carries one optional long, the user's highest message event id, as a one-field Thrift struct.
 * write emits field 1 only after setUserMaxMessageEventId or read has set it. read takes field 1
 * when it arrives as I64 and skips every other field.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The service's message sync position for the user. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class MessageSyncState implements TBase<MessageSyncState> {

  private static final TField USERMAXMESSAGEEVENTID_FIELD = new TField("userMaxMessageEventId", TType.I64, (short) 1);

  /**
   * getUserMaxMessageEventId returns 0 both when the value is unset and when it was set to 0;
   * isSetUserMaxMessageEventId is the only way to tell these apart.
   */
  private long userMaxMessageEventId;
  private boolean userMaxMessageEventIdIsSet;

  public MessageSyncState() {
  }

  public long getUserMaxMessageEventId() {
    return userMaxMessageEventId;
  }

  public void setUserMaxMessageEventId(long value) {
    this.userMaxMessageEventId = value;
    this.userMaxMessageEventIdIsSet = true;
  }

  public boolean isSetUserMaxMessageEventId() {
    return userMaxMessageEventIdIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I64) {
            userMaxMessageEventId = in.readI64();
            userMaxMessageEventIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Called for each field other than the stop marker, skipped ones included, so begin and end
      // calls stay paired.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (userMaxMessageEventIdIsSet) {
      out.writeFieldBegin(USERMAXMESSAGEEVENTID_FIELD);
      out.writeI64(userMaxMessageEventId);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
