/*
 * Serializes a request carrying just an authentication token onto a TProtocol, followed by the
 * stop marker.
 */
package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.a_2;

class AuthTokenRequest {
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
    private String authenticationToken;

    public AuthTokenRequest(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * A null token yields nothing but the stop marker; oprot must be an a_2 at run time, else the
     * cast throws ClassCastException.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
        }
        // field stop marker
        ((a_2) oprot).q((byte) 0);
    }
}
