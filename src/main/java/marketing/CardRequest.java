/*
 * Holds the four optional string fields of a marketing card request and converts them to and from
 * a Thrift protocol stream. Callers fill the fields through the setters. write then emits only the
 * non-null fields, in id order, followed by a stop marker. read fills the fields back from a
 * stream, one field at a time, until it meets that stop marker.
 */
package marketing;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Request of the marketing cards (promotion banners) for this device and app version. Every field is optional and sent when non-null.
 */
public class CardRequest implements TBase<CardRequest> {

    /**
     * write uses these descriptors. Their ids 1 to 4 and STRING type must match the checks in
     * read, or a written field would be skipped when it is read back.
     */
    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 2);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 3);
    private static final TField VERSION_FIELD = new TField("version", TType.STRING, (short) 4);

    /**
     * A null field means unset, and write leaves it out entirely rather than sending an empty
     * string.
     */
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;

    public CardRequest() {
    }

    public String getAuthToken() { return this.authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getDeviceIdentifier() { return this.deviceIdentifier; }
    public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }
    public String getUserAgent() { return this.userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public String getVersion() { return this.version; }
    public void setVersion(String version) { this.version = version; }

    @Override
    public void read(TProtocol iprot) throws TException {
        // The loop runs until the STOP marker. Nothing is reset first, so any field missing from
        // the stream keeps the value this object already held.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.authToken = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.deviceIdentifier = iprot.readString();
            } else if (field.id == 3 && field.type == TType.STRING) {
                this.userAgent = iprot.readString();
            } else if (field.id == 4 && field.type == TType.STRING) {
                this.version = iprot.readString();
            } else {
                // An unknown id, or a known id with an unexpected type (say id 4 sent as I32), is
                // skipped so the stream stays aligned and the field stays unchanged.
                // Integer.MAX_VALUE puts no practical limit on nesting depth while skipping.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.authToken != null) { oprot.writeFieldBegin(AUTH_TOKEN_FIELD); oprot.writeString(this.authToken); oprot.writeFieldEnd(); }
        if (this.deviceIdentifier != null) { oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD); oprot.writeString(this.deviceIdentifier); oprot.writeFieldEnd(); }
        if (this.userAgent != null) { oprot.writeFieldBegin(USER_AGENT_FIELD); oprot.writeString(this.userAgent); oprot.writeFieldEnd(); }
        if (this.version != null) { oprot.writeFieldBegin(VERSION_FIELD); oprot.writeString(this.version); oprot.writeFieldEnd(); }
        // read's loop needs this stop marker to return.
        oprot.writeFieldStop();
    }
}
