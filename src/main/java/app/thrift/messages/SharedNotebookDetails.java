/*
 * Holds the pending invitations and memberships of a shared notebook and converts them to and from
 * a Thrift protocol. Both lists follow the same pattern: null means absent, and the addTo methods
 * create the list on first use. read builds a fresh list from the header count and lets each
 * Invitation or UserMembership read itself, while write sends a list header with the current size
 * followed by each element. Fields go out in id order, invitations before memberships, and a STOP
 * marker ends the struct.
 */
package app.thrift.messages;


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
 * The sharing of a notebook as the service reports it: its pending invitations and its members.
 */
public class SharedNotebookDetails implements TBase<SharedNotebookDetails> {

    private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 2);

    private List<Invitation> invitations;
    private List<UserMembership> memberships;

    public SharedNotebookDetails() {
    }

    public List<Invitation> getInvitations() { return this.invitations; }
    public void setInvitations(List<Invitation> value) { this.invitations = value; }
    /**
     * Returns true as soon as a list exists, even an empty one, which write then sends as a
     * zero-length list.
     */
    public boolean isSetInvitations() { return this.invitations != null; }
    /**
     * Appends to the stored list, which is the same object getInvitations returns and that
     * setInvitations stored, so a list the caller passed in grows too.
     */
    public void addToInvitations(Invitation elem) {
        if (this.invitations == null) {
            this.invitations = new ArrayList<>();
        }
        this.invitations.add(elem);
    }

    public List<UserMembership> getMemberships() { return this.memberships; }
    public void setMemberships(List<UserMembership> value) { this.memberships = value; }
    public boolean isSetMemberships() { return this.memberships != null; }
    public void addToMemberships(UserMembership elem) {
        if (this.memberships == null) {
            this.memberships = new ArrayList<>();
        }
        this.memberships.add(elem);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // Math.max turns a negative count from the header into capacity 0, where the
                // ArrayList constructor would otherwise throw; the loop then runs zero times.
                this.invitations = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    Invitation e = new Invitation();
                    e.read(iprot);
                    this.invitations.add(e);
                }
                iprot.readListEnd();
            } else if (field.id == 2 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.memberships = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    UserMembership e = new UserMembership();
                    e.read(iprot);
                    this.memberships.add(e);
                }
                iprot.readListEnd();
            } else {
                // A list field that arrives with a type other than LIST is skipped, leaving the
                // stored list unchanged.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.invitations != null) {
            oprot.writeFieldBegin(INVITATIONS_FIELD);
            // The count written here must equal the number of elements that follow. It is taken
            // from size() right before the loop writes every element.
            oprot.writeListBegin(new TList(TType.STRUCT, this.invitations.size()));
            for (Invitation e : this.invitations) {
                e.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.memberships != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD);
            oprot.writeListBegin(new TList(TType.STRUCT, this.memberships.size()));
            for (UserMembership e : this.memberships) {
                e.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
