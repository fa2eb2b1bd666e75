/*
 * Carries an optional nested ClientSyncRateConfig through a Thrift stream. read accepts field 1
 * only when it arrives as STRUCT and skips all other fields; write emits field 1 when the config
 * is non-null, then the stop marker.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The service's sync state as the sync scheduler reads it: the polling rate it asks for (null
 * when it sends none).
 */
public class SyncState implements TBase<SyncState> {

  private static final TField RATE_CONFIG_FIELD =
      new TField("clientSyncRateConfig", TType.STRUCT, (short) 1);

  /**
   * There is no separate flag: null is the only absent state. A SyncState read from input without
   * field 1 keeps whatever config it held before.
   */
  private ClientSyncRateConfig clientSyncRateConfig;

  public ClientSyncRateConfig getClientSyncRateConfig() {
    return clientSyncRateConfig;
  }

  public void setClientSyncRateConfig(ClientSyncRateConfig config) {
    this.clientSyncRateConfig = config;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // If field 1 appears twice, the second occurrence replaces the first with a fresh config
      // object.
      if (field.id == 1 && field.type == TType.STRUCT) {
        clientSyncRateConfig = new ClientSyncRateConfig();
        clientSyncRateConfig.read(in);
      } else {
        TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (clientSyncRateConfig != null) {
      out.writeFieldBegin(RATE_CONFIG_FIELD);
      clientSyncRateConfig.write(out);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
