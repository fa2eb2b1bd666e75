/*
 * Carries the account token used to open the real-time channel and converts it to and from a
 * Thrift protocol, sending the token only when it is non-null.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** The credentials sent to open the real-time channel: the account's authentication token. */
public class RealTimeAuthentication implements TBase<RealTimeAuthentication> {

    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);

    /**
     * Null means absent: write then leaves field 1 out and isSetAuthenticationToken returns false.
     */
    private String authenticationToken;

    public RealTimeAuthentication() {
    }

    public String getAuthenticationToken() { return this.authenticationToken; }
    public void setAuthenticationToken(String token) { this.authenticationToken = token; }
    public boolean isSetAuthenticationToken() { return this.authenticationToken != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Only a STRING-typed field 1 is taken as the token; a field 1 of another type is
            // skipped, and any token read earlier stays in place.
            if (field.id == 1 && field.type == TType.STRING) {
                this.authenticationToken = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD); oprot.writeString(this.authenticationToken); oprot.writeFieldEnd();
        }
        // STOP closes the struct for the reader's loop, which returns when it meets the marker.
        oprot.writeFieldStop();
    }
}
