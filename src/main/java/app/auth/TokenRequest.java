/*
 * Holds a token payload string and a ServiceProvider, and moves them to and from a Thrift protocol
 * object. write emits each non-null field after its static descriptor: id 1 for the payload and id
 * 2 for the provider. read loops over incoming field headers and assigns a field only when both
 * its id and its type code match those descriptors. A null field counts as unset throughout: write
 * omits it, read leaves it null, and equals compares only fields that are set on at least one
 * side.
 */
package app.auth;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.a_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.i_2;
import java.util.Objects;

public class TokenRequest implements com.evernote.thrift.b_2<TokenRequest>{
    /**
     * The type codes 11 and 8 and the ids 1 and 2 here are the same values read checks, so a
     * written field reads back into the same member.
     */
    private static final com.evernote.thrift.protocol.b_2 TOKEN_PAYLOAD_DESC = new com.evernote.thrift.protocol.b_2("tokenPayload", (byte)11, (short)1);
    private static final com.evernote.thrift.protocol.b_2 SERVICE_PROVIDER_DESC = new com.evernote.thrift.protocol.b_2("serviceProvider", (byte)8, (short)2);
    private String tokenPayload;
    private ServiceProvider serviceProvider;

    public boolean equals(Object obj) {
        if(!(obj instanceof TokenRequest))
            return false;
        else if(this == obj)
            return true;
        else {
            TokenRequest that = (TokenRequest)obj;
            boolean _thisHasTokenPayload = this.isSetTokenPayload();
            boolean _thatHasTokenPayload = that.isSetTokenPayload();
            // A field unset on both sides is skipped, and a field set on only one side makes the
            // objects unequal. For example, payload "a" against null gives false, while null
            // against null moves on to the next field.
            if(_thisHasTokenPayload || _thatHasTokenPayload) {
                if(!_thisHasTokenPayload || !_thatHasTokenPayload)
                    return false;

                if(!this.tokenPayload.equals(that.tokenPayload))
                    return false;
            }

            boolean _thisHasServiceProvider = this.isSetServiceProvider();
            boolean _thatHasServiceProvider = that.isSetServiceProvider();
            if(_thisHasServiceProvider || _thatHasServiceProvider) {
                if(!_thisHasServiceProvider || !_thatHasServiceProvider)
                    return false;

                if(!this.serviceProvider.equals(that.serviceProvider))
                    return false;
            }

            return true;
        }
    }

    public int hashCode() {
        // A constant hash still agrees with equals, since equal objects always get the same value.
        return 0;
    }

    public TokenRequest() {
    }

    public TokenRequest(String tokenPayload, ServiceProvider serviceProvider) {
        this();
        this.tokenPayload = tokenPayload;
        this.serviceProvider = serviceProvider;
    }

    public ServiceProvider getServiceProvider() {
        return this.serviceProvider;
    }

    public String getTokenPayload() {
        return this.tokenPayload;
    }

    public boolean isSetServiceProvider() {
        return this.serviceProvider != null;
    }

    public boolean isSetTokenPayload() {
        return this.tokenPayload != null;
    }

    public void read(f_2 iprot) throws d_2 {
        Objects.requireNonNull(iprot);

        // The loop exits only when a header's b is 0, and every other header is consumed by
        // exactly one switch branch.
        while(true) {
        	com.evernote.thrift.protocol.b_2 schemeField = iprot.f();
            if(schemeField.b == 0) {
                return;
            }

            switch(schemeField.c) {
                case 1:
                    // A matching id with a different type code is not assigned; it is passed to
                    // i_2.a, the same as an unknown id.
                    if(schemeField.b == 11) {
                        this.tokenPayload = iprot.o();
                    } else {
                        i_2.a(iprot, schemeField.b, 2147483647);
                    }
                    break;
                case 2:
                    if(schemeField.b == 8) {
                        // The enum is rebuilt from the integer that write produced with getValue.
                        this.serviceProvider = ServiceProvider.findByValue(iprot.h());
                    } else {
                        i_2.a(iprot, schemeField.b, 2147483647);
                    }
                    break;
                default:
                	i_2.a(iprot, schemeField.b, 2147483647);
            }
        }
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Passing true changes nothing; only false clears the field to null.
     */
    public void setServiceProviderIsSet(boolean value) {
        if(!value) {
            this.serviceProvider = null;
        }
    }

    public void setTokenPayload(String tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public void setTokenPayloadIsSet(boolean value) {
        if(!value) {
            this.tokenPayload = null;
        }
    }

    public void write(f_2 oprot) throws d_2 {
        Objects.requireNonNull(oprot);
        // Fields left null are not written at all, so a reader sees them as absent.
        if(this.tokenPayload != null) {
            oprot.s(TOKEN_PAYLOAD_DESC);
            oprot.y(this.tokenPayload);
        }

        if(this.serviceProvider != null) {
            oprot.s(SERVICE_PROVIDER_DESC);
            oprot.u(this.serviceProvider.getValue());
        }

        ((a_2) oprot).q((byte)0);
    }
}
