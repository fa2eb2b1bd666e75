/*
 * Carries an invitation to a shared note and converts it to and from a Thrift field stream, in the
 * same manner as Invitation but with three fields. read() dispatches each incoming field by id and
 * wire type and skips the rest until STOP; write() emits only the set fields, in id order, then
 * STOP.
 */
package app.thrift.messages;

import app.auth.NotePrivilege;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A pending invitation to a shared note: the invited identity id, the name to show and the offered note privilege.
 */
public class InvitationUpdate implements TBase<InvitationUpdate> {

    private static final TField RECIPIENT_IDENTITY_ID_FIELD = new TField("recipientIdentityId", TType.I64, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 2);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);

    /**
     * recipientIdentityId is the one primitive field, so only it needs an IsSet flag; displayName
     * and privilege count as set when non-null.
     */
    private long recipientIdentityId;
    private boolean recipientIdentityIdIsSet;
    private String displayName;
    private NotePrivilege privilege;

    public InvitationUpdate() {
    }

    public long getRecipientIdentityId() { return this.recipientIdentityId; }
    public void setRecipientIdentityId(long value) { this.recipientIdentityId = value; this.recipientIdentityIdIsSet = true; }
    public boolean isSetRecipientIdentityId() { return this.recipientIdentityIdIsSet; }

    public String getDisplayName() { return this.displayName; }
    public void setDisplayName(String value) { this.displayName = value; }
    public boolean isSetDisplayName() { return this.displayName != null; }

    public NotePrivilege getPrivilege() { return this.privilege; }
    public void setPrivilege(NotePrivilege value) { this.privilege = value; }
    public boolean isSetPrivilege() { return this.privilege != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Ids differ from Invitation's, where 2 is a struct and 3 the display name; a stream
            // written by Invitation would yield only the identity id here, its other fields being
            // skipped for mismatched id or type.
            if (field.id == 1 && field.type == TType.I64) {
                setRecipientIdentityId(iprot.readI64());
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.displayName = iprot.readString();
            } else if (field.id == 3 && field.type == TType.I32) {
                // The wire int is turned into a NotePrivilege by findByValue, and write() sends
                // back getValue(), so the two must map the same numbers.
                this.privilege = NotePrivilege.findByValue(iprot.readI32());
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            // readFieldEnd follows every field, including skipped ones, so each header read above
            // has its matching end.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.recipientIdentityIdIsSet) {
            oprot.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD);
            oprot.writeI64(this.recipientIdentityId);
            oprot.writeFieldEnd();
        }
        if (this.displayName != null) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        if (this.privilege != null) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD);
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
