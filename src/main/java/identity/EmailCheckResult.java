/*
 * Holds a login status and an IdentityInfo and moves them over a Thrift protocol: read fills the
 * fields from a stream of numbered fields, and write emits them with the same numbering, id 1 for
 * the status as an i32 and id 2 for the nested struct. Either field may be null, meaning absent.
 * write leaves null fields out, and read leaves a field null when it is missing, unknown or of the
 * wrong type.
 */
package identity;

import java.io.Serializable;

/**
 * The service's answer to "who is this sign-in name": how it can log in, and the identities
 * found for it (null when none were found).
 */
public class EmailCheckResult implements Serializable, com.evernote.thrift.TBase<EmailCheckResult> {
    /**
     * Stays null after read when the number sent matches no LoginStatus, since findByValue returns
     * null then; isSetLoginStatus reports false in that case.
     */
    private LoginStatus loginStatus;
    private IdentityInfo identityInfo;

    public EmailCheckResult() {
    }

    public EmailCheckResult(LoginStatus loginStatus, IdentityInfo identityInfo) {
        this.loginStatus = loginStatus;
        this.identityInfo = identityInfo;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isSetLoginStatus() {
        return loginStatus != null;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    public boolean isSetIdentityInfo() {
        return identityInfo != null;
    }

    @Override
    public String toString() {
        return "EmailCheckResult(loginStatus:" + loginStatus + ", identityInfo:" + identityInfo + ")";
    }

    /** Reads the struct as the service sends it (fields numbered in declaration order). */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol in) throws com.evernote.thrift.TException {
        // Each pass reads one field header, and the loop ends only at the STOP header that write
        // puts last; fields already set keep their values if a stream omits them.
        while (true) {
            com.evernote.thrift.protocol.TField field = in.readFieldBegin();
            if (field.type == com.evernote.thrift.protocol.TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == com.evernote.thrift.protocol.TType.I32) {
                        loginStatus = LoginStatus.findByValue(in.readI32());
                    } else {
                        // A field with the expected id but another wire type is skipped whole, so
                        // the next readFieldBegin starts at a field boundary.
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                case 2:
                    if (field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                        // A fresh IdentityInfo reads its own fields up to its own STOP marker,
                        // which leaves the outer loop positioned at the next outer field.
                        identityInfo = new IdentityInfo();
                        identityInfo.read(in);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
            }
            in.readFieldEnd();
        }
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol out) throws com.evernote.thrift.TException {
        if (loginStatus != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("loginStatus", com.evernote.thrift.protocol.TType.I32, (short) 1));
            out.writeI32(loginStatus.getValue());
            out.writeFieldEnd();
        }
        if (identityInfo != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("identityInfo", com.evernote.thrift.protocol.TType.STRUCT, (short) 2));
            identityInfo.write(out);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
    }
}
