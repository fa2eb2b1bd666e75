/*
 * Holds two optional strings and three optional lists of nested structs, and moves them to and
 * from the Thrift wire format. Null marks every member as absent. The isSet methods test for null,
 * the IsSet setters can only clear a member, and equals, read and write all branch on those same
 * tests. The addTo methods create a list on first use, so a caller can build one up element by
 * element. write emits fields in id order from 1 to 5, while read accepts them in any order and
 * keeps the last copy of a repeated field.
 */
package app.thrift.messages;

import app.auth.UserIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotebookRef implements TBase<NotebookRef> {
    /**
     * The ids 1 to 5 in these constants set the order in which write emits fields, and they must
     * match the case labels in read. Type 11 marks a string field and type 15 a list field.
     */
    private static final TField notebookGuidField = new TField("notebookGuid", (byte) 11, (short) 1);
    private static final TField inviteMessageField = new TField("inviteMessage", (byte) 11, (short) 2);
    private static final TField membershipsToUpdateField = new TField("membershipsToUpdate", (byte) 15, (short) 3);
    private static final TField invitationsToCreateOrUpdateField = new TField("invitationsToCreateOrUpdate", (byte) 15, (short) 4);
    private static final TField unsharesField = new TField("unshares", (byte) 15, (short) 5);
    /**
     * A null list is absent and is not written at all. An empty list counts as present and is
     * written with a count of 0.
     */
    private List<Invitation> invitationsToCreateOrUpdate;
    private String inviteMessage;
    private List<UserMembership> membershipsToUpdate;
    private String notebookGuid;
    private List<UserIdentity> unshares;

    /**
     * The first add turns an absent field into a present one. A null element is accepted here, but
     * write calls write on each element, so it fails there with NullPointerException.
     */
    public void addToInvitationsToCreateOrUpdate(Invitation elem) {
        if (this.invitationsToCreateOrUpdate == null) {
            this.invitationsToCreateOrUpdate = new ArrayList();
        }
        this.invitationsToCreateOrUpdate.add(elem);
    }

    /**
     * Creates the list on first use in the same way as addToInvitationsToCreateOrUpdate.
     */
    public void addToMembershipsToUpdate(UserMembership elem) {
        if (this.membershipsToUpdate == null) {
            this.membershipsToUpdate = new ArrayList();
        }
        this.membershipsToUpdate.add(elem);
    }

    public void addToUnshares(UserIdentity elem) {
        if (this.unshares == null) {
            this.unshares = new ArrayList();
        }
        this.unshares.add(elem);
    }

    /**
     * The instanceof check comes first, so null or another class returns false. Two members match
     * when both are absent, or both are present and equal. As a result an absent list never equals
     * an empty one. Lists are compared with List.equals, which depends on order and on the element
     * classes' equals.
     */
    @Override
    public boolean equals(Object spo) {
        if (!(spo instanceof NotebookRef)) {
            return false;
        }
        if (this == spo) {
            return true;
        }
        NotebookRef obj = (NotebookRef) spo;
        boolean thisHasNotebookGuid = isSetNotebookGuid();
        boolean thatHasNotebookGuid = obj.isSetNotebookGuid();
        if (thisHasNotebookGuid || thatHasNotebookGuid) {
            // The short-circuit order matters here. The equals call is reached only after both
            // presence flags are true, so neither side can be null at that point.
            if (!thisHasNotebookGuid || !thatHasNotebookGuid || !this.notebookGuid.equals(obj.notebookGuid)) {
                return false;
            }
        }
        boolean thisHasInviteMessage = isSetInviteMessage();
        boolean thatHasInviteMessage = obj.isSetInviteMessage();
        if (thisHasInviteMessage || thatHasInviteMessage) {
            if (!thisHasInviteMessage || !thatHasInviteMessage || !this.inviteMessage.equals(obj.inviteMessage)) {
                return false;
            }
        }
        boolean thisHasMemberships = isSetMembershipsToUpdate();
        boolean thatHasMemberships = obj.isSetMembershipsToUpdate();
        if (thisHasMemberships || thatHasMemberships) {
            if (!thisHasMemberships || !thatHasMemberships || !this.membershipsToUpdate.equals(obj.membershipsToUpdate)) {
                return false;
            }
        }
        boolean thisHasInvitations = isSetInvitationsToCreateOrUpdate();
        boolean thatHasInvitations = obj.isSetInvitationsToCreateOrUpdate();
        if (thisHasInvitations || thatHasInvitations) {
            if (!thisHasInvitations || !thatHasInvitations || !this.invitationsToCreateOrUpdate.equals(obj.invitationsToCreateOrUpdate)) {
                return false;
            }
        }
        boolean thisHasUnshares = isSetUnshares();
        boolean thatHasUnshares = obj.isSetUnshares();
        if (thisHasUnshares || thatHasUnshares) {
            if (!thisHasUnshares || !thatHasUnshares || !this.unshares.equals(obj.unshares)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returning 0 for every instance keeps the contract with equals, because equal objects always
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in later
     * write and equals calls.
     */
    public List<Invitation> getInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate;
    }

    public String getInviteMessage() {
        return this.inviteMessage;
    }

    public List<UserMembership> getMembershipsToUpdate() {
        return this.membershipsToUpdate;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public List<UserIdentity> getUnshares() {
        return this.unshares;
    }

    public boolean isSetInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate != null;
    }

    public boolean isSetInviteMessage() {
        return this.inviteMessage != null;
    }

    public boolean isSetMembershipsToUpdate() {
        return this.membershipsToUpdate != null;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public boolean isSetUnshares() {
        return this.unshares != null;
    }

    /**
     * A list field that arrives replaces any earlier list rather than adding to it. A member
     * missing from the stream keeps the value it had before the call.
     */
    @Override
    public void read(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        while (true) {
            TField field = oprot.f();
            // A b of 0 ends the struct. The method returns without checking that any field
            // arrived, so every member may still be null afterwards.
            if (field.b == (byte) 0) {
                return;
            }
            // These case labels match the ids in the TField constants above, so renumbering one
            // side means changing the other.
            switch (field.c) {
                case (short) 1:
                    if (field.b == (byte) 11) {
                        // Only c 1 with a b of 11 sets notebookGuid. A c 1 field with any other b
                        // is skipped whole and leaves notebookGuid unchanged.
                        this.notebookGuid = oprot.o();
                        break;
                    }
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 2:
                    if (field.b == (byte) 11) {
                        this.inviteMessage = oprot.o();
                        break;
                    }
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 3:
                    if (field.b == (byte) 15) {
                        TList membershipList = oprot.j();
                        // The b value of the TList from j() both sizes the ArrayList and bounds
                        // the loop. A negative value makes the ArrayList constructor throw
                        // IllegalArgumentException. Each element is a fresh UserMembership that
                        // its own read fills from the stream.
                        this.membershipsToUpdate = new ArrayList(membershipList.b);
                        for (int i = 0; i < membershipList.b; i++) {
                            UserMembership sharedNotebookMembership = new UserMembership();
                            sharedNotebookMembership.read(oprot);
                            this.membershipsToUpdate.add(sharedNotebookMembership);
                        }
                        break;
                    }
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 4:
                    if (field.b == (byte) 15) {
                        TList invitationList = oprot.j();
                        // Follows the same pattern as the membership list, with a new Invitation
                        // per element.
                        this.invitationsToCreateOrUpdate = new ArrayList(invitationList.b);
                        for (int i = 0; i < invitationList.b; i++) {
                            Invitation notebookInvitation = new Invitation();
                            notebookInvitation.read(oprot);
                            this.invitationsToCreateOrUpdate.add(notebookInvitation);
                        }
                        break;
                    }
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 5:
                    if (field.b == (byte) 15) {
                        TList unshareList = oprot.j();
                        // Follows the same pattern again, with a new UserIdentity per element.
                        this.unshares = new ArrayList(unshareList.b);
                        for (int i = 0; i < unshareList.b; i++) {
                            UserIdentity userIdentity = new UserIdentity();
                            userIdentity.read(oprot);
                            this.unshares.add(userIdentity);
                        }
                        break;
                    }
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(oprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Stores the caller's list as given, and null makes the field absent. The same rule applies to
     * every plain setter below.
     */
    public void setInvitationsToCreateOrUpdate(List<Invitation> invitationsToCreateOrUpdate) {
        this.invitationsToCreateOrUpdate = invitationsToCreateOrUpdate;
    }

    /**
     * Only false has an effect, and it clears the member. True leaves it untouched, because
     * presence comes only from a non-null value. The other IsSet setters behave the same way.
     */
    public void setInvitationsToCreateOrUpdateIsSet(boolean value) {
        if (!value) {
            this.invitationsToCreateOrUpdate = null;
        }
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public void setInviteMessageIsSet(boolean value) {
        if (!value) {
            this.inviteMessage = null;
        }
    }

    public void setMembershipsToUpdate(List<UserMembership> membershipsToUpdate) {
        this.membershipsToUpdate = membershipsToUpdate;
    }

    public void setMembershipsToUpdateIsSet(boolean value) {
        if (!value) {
            this.membershipsToUpdate = null;
        }
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    public void setUnshares(List<UserIdentity> unshares) {
        this.unshares = unshares;
    }

    public void setUnsharesIsSet(boolean value) {
        if (!value) {
            this.unshares = null;
        }
    }

    /**
     * Writes each present member in id order. For a list, the header is written by hand as an
     * element type and a count, and then each element writes itself. A failure partway through,
     * such as a null element, leaves a partial struct already written to the protocol.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // Only null leaves a string out. An empty string counts as present and is written.
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(notebookGuidField);
            oprot.writeString(this.notebookGuid);
        }
        if (isSetInviteMessage()) {
            oprot.writeFieldBegin(inviteMessageField);
            oprot.writeString(this.inviteMessage);
        }
        if (isSetMembershipsToUpdate()) {
            oprot.writeFieldBegin(membershipsToUpdateField);
            // The count is taken from the list before the elements are written, so it matches the
            // number of elements that follow.
            int size = this.membershipsToUpdate.size();
            // list header: struct element type, then element count
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // Byte 12 is Thrift's struct type. The header must come before the elements, because
            // read sizes its list from the count.
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (UserMembership sharedNotebookMembership : this.membershipsToUpdate) {
                sharedNotebookMembership.write(oprot);
            }
        }
        if (isSetInvitationsToCreateOrUpdate()) {
            oprot.writeFieldBegin(invitationsToCreateOrUpdateField);
            int size = this.invitationsToCreateOrUpdate.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Invitation notebookInvitation : this.invitationsToCreateOrUpdate) {
                notebookInvitation.write(oprot);
            }
        }
        // All three list blocks share one layout. A new list member needs its field header,
        // element type, count and element writes in this same order.
        if (isSetUnshares()) {
            oprot.writeFieldBegin(unsharesField);
            int size = this.unshares.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (UserIdentity userIdentity : this.unshares) {
                userIdentity.write(oprot);
            }
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
