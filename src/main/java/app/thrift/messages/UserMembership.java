/*
 * Carries one shared-notebook member record through a Thrift protocol. read consumes fields one at
 * a time until the STOP marker, keeping each field whose id and wire type match the field table
 * and skipping the rest. write sends only the fields that are set, in id order, then a stop
 * marker. Object fields count as set when non-null, while the int user id has a flag of its own,
 * because an int cannot be null. Privileges cross the wire as ints turned into SharePrivilege
 * values, and restrictions travel as a nested struct that reads and writes itself.
 */
package app.thrift.messages;

import recipients.RecipientSettings;
import app.auth.SharePrivilege;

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
 * A member of a shared notebook: the user id, the name to show, the best privilege they have (from all their shares), the privilege given to them alone, and what the notebook lets them do.
 */
public class UserMembership implements TBase<UserMembership> {

    /**
     * Ids 1 to 5 and the wire types here must agree with the id and type pairs that read tests, or
     * a peer's field is skipped instead of stored.
     */
    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", TType.I32, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 2);
    private static final TField BEST_PRIVILEGE_FIELD = new TField("bestPrivilege", TType.I32, (short) 3);
    private static final TField INDIVIDUAL_PRIVILEGE_FIELD = new TField("individualPrivilege", TType.I32, (short) 4);
    private static final TField RESTRICTIONS_FIELD = new TField("restrictions", TType.STRUCT, (short) 5);

    private int recipientUserId;
    /**
     * Set only by setRecipientUserId, including during read, and never cleared; write tests it, so
     * a user id of 0 is still sent once it has been assigned.
     */
    private boolean recipientUserIdIsSet;
    private String displayName;
    private SharePrivilege bestPrivilege;
    private SharePrivilege individualPrivilege;
    private RecipientSettings restrictions;

    public UserMembership() {
    }

    public int getRecipientUserId() { return this.recipientUserId; }
    public void setRecipientUserId(int value) { this.recipientUserId = value; this.recipientUserIdIsSet = true; }
    public boolean isSetRecipientUserId() { return this.recipientUserIdIsSet; }

    public String getDisplayName() { return this.displayName; }
    public void setDisplayName(String value) { this.displayName = value; }
    /**
     * Passing null to the setter makes this false again, and write then leaves field 2 out; the
     * other object fields behave the same way.
     */
    public boolean isSetDisplayName() { return this.displayName != null; }

    public SharePrivilege getBestPrivilege() { return this.bestPrivilege; }
    public void setBestPrivilege(SharePrivilege value) { this.bestPrivilege = value; }
    public boolean isSetBestPrivilege() { return this.bestPrivilege != null; }

    public SharePrivilege getIndividualPrivilege() { return this.individualPrivilege; }
    public void setIndividualPrivilege(SharePrivilege value) { this.individualPrivilege = value; }
    public boolean isSetIndividualPrivilege() { return this.individualPrivilege != null; }

    public RecipientSettings getRestrictions() { return this.restrictions; }
    public void setRestrictions(RecipientSettings value) { this.restrictions = value; }
    public boolean isSetRestrictions() { return this.restrictions != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields may arrive in any order; a repeated id overwrites the earlier value, and only the
        // STOP marker ends the loop.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // Goes through the setter so the set flag follows the value.
                setRecipientUserId(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.displayName = iprot.readString();
            } else if (field.id == 3 && field.type == TType.I32) {
                // Whatever findByValue returns is stored; should it be null, the privilege counts
                // as unset and write omits it.
                this.bestPrivilege = SharePrivilege.findByValue(iprot.readI32());
            } else if (field.id == 4 && field.type == TType.I32) {
                this.individualPrivilege = SharePrivilege.findByValue(iprot.readI32());
            } else if (field.id == 5 && field.type == TType.STRUCT) {
                // A fresh object per occurrence replaces any earlier one; its own read consumes
                // the nested fields through the nested STOP.
                this.restrictions = new RecipientSettings();
                this.restrictions.read(iprot);
            } else {
                // An unknown id, or a known id with another wire type, has its value skipped so
                // the next readFieldBegin starts at a field boundary.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.recipientUserIdIsSet) {
            oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
            oprot.writeI32(this.recipientUserId);
            oprot.writeFieldEnd();
        }
        if (this.displayName != null) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        if (this.bestPrivilege != null) {
            oprot.writeFieldBegin(BEST_PRIVILEGE_FIELD);
            oprot.writeI32(this.bestPrivilege.getValue());
            oprot.writeFieldEnd();
        }
        if (this.individualPrivilege != null) {
            oprot.writeFieldBegin(INDIVIDUAL_PRIVILEGE_FIELD);
            oprot.writeI32(this.individualPrivilege.getValue());
            oprot.writeFieldEnd();
        }
        if (this.restrictions != null) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD);
            this.restrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        // This stop marker is what ends the read loop on the receiving side.
        oprot.writeFieldStop();
    }
}
