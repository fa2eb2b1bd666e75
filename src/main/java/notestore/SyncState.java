package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The note store's sync state: its clock and the highest update sequence number of the account
 * (a local copy with a lower number is behind). Fields 1 currentTime (i64), 2 updateCount (i32).
 */
public class SyncState implements TBase<SyncState> {

  private static final TField CURRENT_TIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
  private static final TField UPDATE_COUNT_FIELD = new TField("updateCount", TType.I32, (short) 2);

  private long currentTime;
  private int updateCount;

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

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      if (field.id == 1 && field.type == TType.I64) {
        currentTime = in.readI64();
      } else if (field.id == 2 && field.type == TType.I32) {
        updateCount = in.readI32();
      } else {
        TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    out.writeFieldBegin(CURRENT_TIME_FIELD);
    out.writeI64(currentTime);
    out.writeFieldEnd();
    out.writeFieldBegin(UPDATE_COUNT_FIELD);
    out.writeI32(updateCount);
    out.writeFieldEnd();
    out.writeFieldStop();
  }
}
