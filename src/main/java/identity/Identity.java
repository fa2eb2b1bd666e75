/*
 * Carries one identity as three optional fields (its text, an IdentityType and an IdentityStatus)
 * and serializes them with the same Thrift field loop as the other structs in this package. read
 * dispatches on field ids 1 to 3 and turns the two i32 fields back into enums through findByValue.
 * write emits each non-null field with its id, followed by a STOP marker. IdentityInfo reads and
 * writes Identity values both as its single identity and as list elements, so changing an id here
 * changes how those nested records are read too.
 */
package identity;

import java.io.Serializable;

import app.auth.IdentityType;
import identity.IdentityStatus;

/**
 * One identity a sign-in name resolved to: its text (e-mail address, phone number or user name),
 * what kind of identity it is, and what the service found for it.
 */
public class Identity implements Serializable, com.evernote.thrift.TBase<Identity> {
    /**
     * Null means absent: write then leaves out field 1 entirely rather than sending an empty
     * string.
     */
    private String content;
    private IdentityType type;
    private IdentityStatus status;

    public Identity() {
    }

    public Identity(String content, IdentityType type, IdentityStatus status) {
        this.content = content;
        this.type = type;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public IdentityStatus getStatus() {
        return status;
    }

    public void setStatus(IdentityStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Identity(content:" + content + ", type:" + type + ", status:" + status + ")";
    }

    /** Reads the struct as the service sends it (fields numbered in declaration order). */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol in) throws com.evernote.thrift.TException {
        // Fields may arrive in any order; each is placed by its id, and a repeated id overwrites
        // the earlier value.
        while (true) {
            com.evernote.thrift.protocol.TField field = in.readFieldBegin();
            if (field.type == com.evernote.thrift.protocol.TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == com.evernote.thrift.protocol.TType.STRING) {
                        content = in.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                case 2:
                    if (field.type == com.evernote.thrift.protocol.TType.I32) {
                        type = IdentityType.findByValue(in.readI32());
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                case 3:
                    if (field.type == com.evernote.thrift.protocol.TType.I32) {
                        // A status number outside 1 to 5 maps to null through
                        // IdentityStatus.findByValue, so such a record reads back with no status,
                        // and write then leaves out field 3.
                        status = IdentityStatus.findByValue(in.readI32());
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                default:
                    // Ids this class does not know are read past and dropped, so extra fields in a
                    // stream do not stop decoding.
                    com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
            }
            in.readFieldEnd();
        }
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol out) throws com.evernote.thrift.TException {
        // Ids 1, 2 and 3 are written in that order, matching the cases read handles.
        if (content != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("content", com.evernote.thrift.protocol.TType.STRING, (short) 1));
            out.writeString(content);
            out.writeFieldEnd();
        }
        if (type != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("type", com.evernote.thrift.protocol.TType.I32, (short) 2));
            out.writeI32(type.getValue());
            out.writeFieldEnd();
        }
        if (status != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("status", com.evernote.thrift.protocol.TType.I32, (short) 3));
            out.writeI32(status.getValue());
            out.writeFieldEnd();
        }
        out.writeFieldStop();
    }
}
