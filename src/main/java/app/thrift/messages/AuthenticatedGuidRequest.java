/*
 * Serializes a token string and a guid string as fields 1 and 2 of a Thrift struct, both with type
 * 11 (string), and then closes the struct. Nothing in this class reads a request back.
 */
package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import java.util.Objects;

class AuthenticatedGuidRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField guidField = new TField("guid", (byte) 11, (short) 2);
    private String authenticationToken;
    private String guid;

    public AuthenticatedGuidRequest(String authenticationToken, String guid) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
    }

    /**
     * A null member is left out, not written empty, so a request with both members null writes
     * only the closing zero byte. The final cast means any protocol other than TBinaryProtocol
     * fails with ClassCastException at the end.
     */
    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(authenticationTokenField);
            tProtocol.writeString(this.authenticationToken);
        }
        if (this.guid != null) {
            tProtocol.writeFieldBegin(guidField);
            tProtocol.writeString(this.guid);
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
