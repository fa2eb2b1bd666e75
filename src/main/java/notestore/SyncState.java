/*
 * Carries four numbers of a sync state and maps them to and from a Thrift struct. Unlike the other
 * structs here it tracks no presence: write always emits all four fields, so fields never set go
 * out as 0. read assigns only those fields whose id and type both match.
 */
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The note store's sync state: its clock and the highest update sequence number of the account
 * (a local copy with a lower number is behind), the bytes the user uploaded in this period, and the
 * highest message event id of the user. Fields 1 currentTime (i64), 2 updateCount (i32), 3
 * uploaded (i64), 4 userMaxMessageEventId (i64).
 */
public class SyncState implements TBase<SyncState> {

  private static final TField CURRENT_TIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
  private static final TField UPDATE_COUNT_FIELD = new TField("updateCount", TType.I32, (short) 2);
  private static final TField UPLOADED_FIELD = new TField("uploaded", TType.I64, (short) 3);
  private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD = new TField("userMaxMessageEventId", TType.I64, (short) 4);

  /**
   * All four fields are 0 until set or read.
   */
  private long currentTime;
  private int updateCount;
  private long uploaded;
  private long userMaxMessageEventId;

  public long getCurrentTime() {
    return currentTime;
  }

  public void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
  }

  public long getUploaded() {
    return uploaded;
  }

  public void setUploaded(long uploaded) {
    this.uploaded = uploaded;
  }

  public long getUserMaxMessageEventId() {
    return userMaxMessageEventId;
  }

  public void setUserMaxMessageEventId(long userMaxMessageEventId) {
    this.userMaxMessageEventId = userMaxMessageEventId;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Both id and type must match: a field 2 sent as i64, for example, falls through to skip,
      // and updateCount keeps its previous value.
      if (field.id == 1 && field.type == TType.I64) {
        currentTime = in.readI64();
      } else if (field.id == 2 && field.type == TType.I32) {
        updateCount = in.readI32();
      } else if (field.id == 3 && field.type == TType.I64) {
        uploaded = in.readI64();
      } else if (field.id == 4 && field.type == TType.I64) {
        userMaxMessageEventId = in.readI64();
      } else {
        // Unknown or mistyped fields are skipped, with nesting depth capped at 64.
        TProtocolUtil.skip(in, field.type, 64);
      }
      // Each field is closed, skipped ones included, before the next header is read.
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Every field is written on every call, in id order 1 to 4, followed by the stop field.
    out.writeFieldBegin(CURRENT_TIME_FIELD);
    out.writeI64(currentTime);
    out.writeFieldEnd();
    out.writeFieldBegin(UPDATE_COUNT_FIELD);
    out.writeI32(updateCount);
    out.writeFieldEnd();
    out.writeFieldBegin(UPLOADED_FIELD);
    out.writeI64(uploaded);
    out.writeFieldEnd();
    out.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD);
    out.writeI64(userMaxMessageEventId);
    out.writeFieldEnd();
    out.writeFieldStop();
  }
}
