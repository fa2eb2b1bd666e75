/*
 * Carries an invitation to a shared notebook and converts it to and from a Thrift field stream.
 * read() loops over incoming fields, dispatching on each field's id and wire type to the matching
 * setter or nested reader, and skips anything else. write() emits each field that is set, in
 * ascending id order, then a STOP marker. The two primitive fields track presence with boolean
 * flags, the reference fields count as set when non-null, and read and write rely on those same
 * checks.
 */
package app.thrift.messages;

import app.auth.SharePrivilege;
import app.auth.UserIdentity;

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
 * A pending invitation to a shared notebook: the invited identity, its id, the name to show and the offered privilege.
 */
public class Invitation implements TBase<Invitation> {

    /**
     * Descriptors used only by write(); their ids must match the ids read() tests for.
     */
    private static final TField RECIPIENT_IDENTITY_ID_FIELD = new TField("recipientIdentityId", TType.I64, (short) 1);
    private static final TField RECIPIENT_USER_IDENTITY_FIELD = new TField("recipientUserIdentity", TType.STRUCT, (short) 2);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 3);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 4);
    private static final TField SHARER_USER_ID_FIELD = new TField("sharerUserId", TType.I32, (short) 5);

    /**
     * A long or int has no null, so each primitive field pairs with an IsSet flag: a 0 passed to a
     * setter is still written, while a field that was never set is left out.
     */
    private long recipientIdentityId;
    private boolean recipientIdentityIdIsSet;
    private UserIdentity recipientUserIdentity;
    private String displayName;
    private SharePrivilege privilege;
    private int sharerUserId;
    private boolean sharerUserIdIsSet;

    public Invitation() {
    }

    public long getRecipientIdentityId() { return this.recipientIdentityId; }
    public void setRecipientIdentityId(long value) { this.recipientIdentityId = value; this.recipientIdentityIdIsSet = true; }
    public boolean isSetRecipientIdentityId() { return this.recipientIdentityIdIsSet; }

    public UserIdentity getRecipientUserIdentity() { return this.recipientUserIdentity; }
    public void setRecipientUserIdentity(UserIdentity value) { this.recipientUserIdentity = value; }
    public boolean isSetRecipientUserIdentity() { return this.recipientUserIdentity != null; }

    public String getDisplayName() { return this.displayName; }
    public void setDisplayName(String value) { this.displayName = value; }
    public boolean isSetDisplayName() { return this.displayName != null; }

    public SharePrivilege getPrivilege() { return this.privilege; }
    public void setPrivilege(SharePrivilege value) { this.privilege = value; }
    public boolean isSetPrivilege() { return this.privilege != null; }

    /** The id of the user who sends the invitation. */
    public int getSharerUserId() { return this.sharerUserId; }
    public void setSharerUserId(int value) { this.sharerUserId = value; this.sharerUserIdIsSet = true; }
    public boolean isSetSharerUserId() { return this.sharerUserIdIsSet; }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields need not arrive in id order, since each is matched on its own. The object is not
        // cleared first, so a field absent from the stream keeps whatever value it already held.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Both id and wire type must match; for example a field 4 sent as a STRING falls
            // through to the skip branch and privilege stays unchanged.
            if (field.id == 1 && field.type == TType.I64) {
                setRecipientIdentityId(iprot.readI64());
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                // A fresh UserIdentity replaces any earlier one and reads the nested struct from
                // the same protocol.
                this.recipientUserIdentity = new UserIdentity();
                this.recipientUserIdentity.read(iprot);
            } else if (field.id == 3 && field.type == TType.STRING) {
                this.displayName = iprot.readString();
            } else if (field.id == 4 && field.type == TType.I32) {
                this.privilege = SharePrivilege.findByValue(iprot.readI32());
            } else if (field.id == 5 && field.type == TType.I32) {
                setSharerUserId(iprot.readI32());
            } else {
                // Unknown ids and mismatched types are consumed whole, so the next readFieldBegin
                // starts at a real field header.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // write emits no struct begin or end around the fields, and read likewise reads none, so
        // the two stay symmetric.
        if (this.recipientIdentityIdIsSet) {
            oprot.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD);
            oprot.writeI64(this.recipientIdentityId);
            oprot.writeFieldEnd();
        }
        if (this.recipientUserIdentity != null) {
            oprot.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD);
            this.recipientUserIdentity.write(oprot);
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
        if (this.sharerUserIdIsSet) {
            oprot.writeFieldBegin(SHARER_USER_ID_FIELD);
            oprot.writeI32(this.sharerUserId);
            oprot.writeFieldEnd();
        }
        // This STOP marker is what ends the loop in read().
        oprot.writeFieldStop();
    }
}
