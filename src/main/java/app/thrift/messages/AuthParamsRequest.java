/*
 * Serializes a request pairing an authentication token string with a RequestParameters struct onto
 * a TProtocol, writing each field only when it is non-null and then the stop marker.
 */
package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.a_2;

class AuthParamsRequest {
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField PARAMETERS_FIELD = new TField("parameters", TType.STRUCT, (short)2);
    private String authenticationToken;
    private RequestParameters parameters;

    public AuthParamsRequest(String authenticationToken, RequestParameters parameters) {
        this.authenticationToken = authenticationToken;
        this.parameters = parameters;
    }

    /**
     * A null token or null parameters object is simply omitted, so two nulls yield only the stop
     * marker; oprot must be an a_2 at run time, else the cast throws ClassCastException after any
     * fields are already written.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
        }
        if (this.parameters != null) {
            oprot.writeFieldBegin(PARAMETERS_FIELD);
            this.parameters.write(oprot);
        }
        // field stop marker
        ((a_2) oprot).q((byte) 0);
    }
}
