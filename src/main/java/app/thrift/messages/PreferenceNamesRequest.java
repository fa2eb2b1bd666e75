/*
 * Serializes a token string and a list of names as fields 1 and 2 of a Thrift struct. The list
 * header is written by hand as element type 11 followed by the count, and then the names follow.
 * Null members are left out, while an empty list is still written with a count of 0. Only a
 * TBinaryProtocol works, because of the casts.
 */
package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import java.util.List;
import java.util.Objects;

class PreferenceNamesRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField preferenceNamesField = new TField("preferenceNames", (byte) 15, (short) 2);
    private String authenticationToken;
    private List<String> preferenceNames;

    public PreferenceNamesRequest(String authenticationToken, List<String> preferenceNames) {
        this.authenticationToken = authenticationToken;
        this.preferenceNames = preferenceNames;
    }

    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(authenticationTokenField);
            tProtocol.writeString(this.authenticationToken);
        }
        if (this.preferenceNames != null) {
            tProtocol.writeFieldBegin(preferenceNamesField);
            // The count is written before any name, so the list must not change while it is being
            // written, or the count will not match the strings that follow.
            int size = this.preferenceNames.size();
            // list header: string element type, then element count
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            // Each name is written with no field header of its own. In list layout, only the
            // header carries the element type.
            for (String name : this.preferenceNames) {
                tProtocol.writeString(name);
            }
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
