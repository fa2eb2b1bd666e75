/*
 * Wraps one time zone id and converts it to and from a Thrift protocol: read keeps field 1 when it
 * arrives as a STRING and skips anything else until STOP, and write sends the id only when it is
 * non-null.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One time zone the note store's findTimeZones answers with: its id (e.g. "Asia/Shanghai").
 */
public class TimezoneEntry implements TBase<TimezoneEntry> {

    private static final TField ID_FIELD = new TField("id", TType.STRING, (short) 1);

    private String id;

    public TimezoneEntry() {
    }

    public String getId() { return this.id; }
    public void setId(String id) { this.id = id; }
    /**
     * Checks only for null, the same test write uses to decide whether field 1 goes out.
     */
    public boolean isSetId() { return this.id != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.id = iprot.readString();
            } else {
                // A field 1 with a type other than STRING is skipped too, leaving id as it was.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.id != null) { oprot.writeFieldBegin(ID_FIELD); oprot.writeString(this.id); oprot.writeFieldEnd(); }
        // With a null id, only the STOP marker is written.
        oprot.writeFieldStop();
    }
}
