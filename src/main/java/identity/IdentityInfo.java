/*
 * Pairs one Identity with a list of Identity records and serializes both as Thrift fields 1 and 2,
 * handing each record's own fields to Identity.read and Identity.write. The getters return the
 * stored objects themselves, so changes made through them show in later writes.
 */
package identity;

import java.io.Serializable;
import java.util.List;

/**
 * The identity a sign-in name resolved to, and all identities found for it.
 */
public class IdentityInfo implements Serializable, com.evernote.thrift.TBase<IdentityInfo> {
    private Identity identity;
    /**
     * Null and empty differ here: null leaves out field 2 on write, while an empty list is written
     * as a zero-size list and reads back as an empty ArrayList.
     */
    private List<Identity> identities;

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }

    /** Reads the struct as the service sends it (fields numbered in declaration order). */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol in) throws com.evernote.thrift.TException {
        while (true) {
            com.evernote.thrift.protocol.TField field = in.readFieldBegin();
            if (field.type == com.evernote.thrift.protocol.TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == com.evernote.thrift.protocol.TType.STRUCT) {
                        identity = new Identity();
                        identity.read(in);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(in, field.type, 64);
                    }
                    break;
                case 2:
                    if (field.type == com.evernote.thrift.protocol.TType.LIST) {
                        // The list header gives the element count, and exactly that many Identity
                        // structs are then read; for example, three elements mean three calls to
                        // Identity.read, each consuming up to its own STOP.
                        com.evernote.thrift.protocol.TList list = in.readListBegin();
                        // Replaces any list from an earlier read instead of appending to it.
                        identities = new java.util.ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Identity element = new Identity();
                            element.read(in);
                            identities.add(element);
                        }
                        in.readListEnd();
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
        if (identity != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("identity", com.evernote.thrift.protocol.TType.STRUCT, (short) 1));
            identity.write(out);
            out.writeFieldEnd();
        }
        if (identities != null) {
            out.writeFieldBegin(new com.evernote.thrift.protocol.TField("identities", com.evernote.thrift.protocol.TType.LIST, (short) 2));
            // The header declares STRUCT elements and the current size, so the list must not
            // change between this call and the loop below; a null element would throw
            // NullPointerException at element.write.
            out.writeListBegin(new com.evernote.thrift.protocol.TList(com.evernote.thrift.protocol.TType.STRUCT, identities.size()));
            for (Identity element : identities) {
                element.write(out);
            }
            out.writeListEnd();
            out.writeFieldEnd();
        }
        out.writeFieldStop();
    }
}
