package app.thrift.messages;

import app.auth.EnhancedNoteContentSpec;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.a_2;

/**
 * Argument struct holding the authentication token and an EnhancedNoteContentSpec.
 */
class EnhancedContentRequest {
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField ENHANCED_SPEC_FIELD = new TField("enhancedNoteContentSpec", TType.STRUCT, (short)2);
    private String authenticationToken;
    private EnhancedNoteContentSpec enhancedNoteContentSpec;

    public EnhancedContentRequest(String authenticationToken, EnhancedNoteContentSpec enhancedNoteContentSpec) {
        this.authenticationToken = authenticationToken;
        this.enhancedNoteContentSpec = enhancedNoteContentSpec;
    }

    /**
     * Either field is left out when it is null. The spec is written in place as a nested struct,
     * so its own stop byte must come before this struct's terminating zero byte.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
        }
        if (this.enhancedNoteContentSpec != null) {
            oprot.writeFieldBegin(ENHANCED_SPEC_FIELD);
            this.enhancedNoteContentSpec.write(oprot);
        }
        // field stop marker
        ((a_2) oprot).q((byte) 0);
    }
}
