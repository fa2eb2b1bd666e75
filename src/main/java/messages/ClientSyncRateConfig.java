/*
 * Carries one 64-bit interval in milliseconds and reads or writes it as a single-field Thrift
 * struct.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How often the service wants the client to poll its sync state.
 */
public class ClientSyncRateConfig implements TBase<ClientSyncRateConfig> {

  private static final TField SYNC_STATE_INTERVAL_FIELD =
      new TField("syncStateIntervalMillis", TType.I64, (short) 1);

  /**
   * A primitive with no set flag: an instance that was never read or set holds 0 and still writes
   * 0.
   */
  private long syncStateIntervalMillis;

  public long getSyncStateIntervalMillis() {
    return syncStateIntervalMillis;
  }

  public void setSyncStateIntervalMillis(long millis) {
    this.syncStateIntervalMillis = millis;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Only id 1 with wire type I64 is accepted. Any other field, including id 1 with another
      // type, is skipped and leaves the value as it was.
      if (field.id == 1 && field.type == TType.I64) {
        syncStateIntervalMillis = in.readI64();
      } else {
        TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // Field 1 is written unconditionally, because there is no unset state to test.
    out.writeFieldBegin(SYNC_STATE_INTERVAL_FIELD);
    out.writeI64(syncStateIntervalMillis);
    out.writeFieldEnd();
    out.writeFieldStop();
  }
}
