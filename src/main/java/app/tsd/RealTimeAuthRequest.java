/*
 * Wraps the credentials in the frame a client sends first on the real-time channel and converts it
 * to and from a Thrift protocol. Its one struct field travels only when non-null, and decoding
 * runs until the STOP marker.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** The first frame a client sends on the real-time channel: its authentication. */
public class RealTimeAuthRequest implements TBase<RealTimeAuthRequest> {

    private static final TField REAL_TIME_AUTHENTICATION_FIELD = new TField("realTimeAuthentication", TType.STRUCT, (short) 1);

    private RealTimeAuthentication realTimeAuthentication;

    public RealTimeAuthRequest() {
    }

    public RealTimeAuthentication getRealTimeAuthentication() { return this.realTimeAuthentication; }
    public void setRealTimeAuthentication(RealTimeAuthentication value) { this.realTimeAuthentication = value; }
    public boolean isSetRealTimeAuthentication() { return this.realTimeAuthentication != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                // Each occurrence of field 1 gets a new object, so only the last one read is kept.
                this.realTimeAuthentication = new RealTimeAuthentication();
                this.realTimeAuthentication.read(iprot);
            } else {
                // Fields this reader does not know are passed over, and decoding continues with
                // the next one.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.realTimeAuthentication != null) {
            oprot.writeFieldBegin(REAL_TIME_AUTHENTICATION_FIELD); this.realTimeAuthentication.write(oprot); oprot.writeFieldEnd();
        }
        // STOP is written even when no field is present, so an empty request encodes as the marker
        // alone.
        oprot.writeFieldStop();
    }
}
