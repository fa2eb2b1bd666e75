/*
 * Carries the two-value authentication answer through a Thrift protocol. read takes field 1 as a
 * 16-bit number and field 2 as a 64-bit number, each through its setter so its flag is raised,
 * skips any other field, and returns at STOP. write sends only flagged fields, then a stop marker.
 * Both values are primitives, so an absent field reads as 0 and only the flags tell it apart from
 * a sent 0.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The real-time server's answer to an authentication: how often to ping (seconds) and the
 * newest message event id of the user.
 */
public class AuthenticationResult implements TBase<AuthenticationResult> {

    private static final TField PING_FREQUENCY_FIELD = new TField("pingFrequency", TType.I16, (short) 1);
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD = new TField("userMaxMessageEventId", TType.I64, (short) 2);

    private short pingFrequency;
    private long userMaxMessageEventId;
    /**
     * Raised only by the setters and never lowered, so once received or set, a value is always
     * written back out.
     */
    private boolean pingFrequencyIsSet;
    private boolean userMaxMessageEventIdIsSet;

    public AuthenticationResult() {
    }

    public short getPingFrequency() { return this.pingFrequency; }
    public void setPingFrequency(short value) { this.pingFrequency = value; this.pingFrequencyIsSet = true; }
    public boolean isSetPingFrequency() { return this.pingFrequencyIsSet; }

    public long getUserMaxMessageEventId() { return this.userMaxMessageEventId; }
    public void setUserMaxMessageEventId(long value) { this.userMaxMessageEventId = value; this.userMaxMessageEventIdIsSet = true; }
    public boolean isSetUserMaxMessageEventId() { return this.userMaxMessageEventIdIsSet; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Id and type must both match: an id 1 sent with another integer width is skipped,
            // leaving pingFrequency 0 and unflagged.
            if (field.id == 1 && field.type == TType.I16) {
                setPingFrequency(iprot.readI16());
            } else if (field.id == 2 && field.type == TType.I64) {
                setUserMaxMessageEventId(iprot.readI64());
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.pingFrequencyIsSet) {
            oprot.writeFieldBegin(PING_FREQUENCY_FIELD); oprot.writeI16(this.pingFrequency); oprot.writeFieldEnd();
        }
        if (this.userMaxMessageEventIdIsSet) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD); oprot.writeI64(this.userMaxMessageEventId); oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
