/*
 * Describes one change to a note's sharing and converts it to and from a Thrift protocol. It has
 * five optional fields, each absent when null: the note guid, two lists of structs (Membership and
 * InvitationUpdate) that read and write themselves, and two lists of plain ids, user ids sent as
 * I32 and identity ids as I64. read fills whichever fields arrive until STOP, and write sends
 * every non-null field in id order 1 to 5. The addTo methods create their list on first use, so a
 * request can be built entry by entry without the set methods.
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
 * A change of a note's sharing: the note, the memberships and invitations whose privilege changes, and the members (user ids) and invitations (identity ids) to unshare.
 */
public class UpdateShareRequest implements TBase<UpdateShareRequest> {

    /**
     * Element types are fixed in write rather than here: STRUCT for fields 2 and 3, I32 for field
     * 4 and I64 for field 5. read does not check the element type in a list header; it reads each
     * element as the type its field id implies.
     */
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD = new TField("membershipsToUpdate", TType.LIST, (short) 2);
    private static final TField INVITATIONS_TO_UPDATE_FIELD = new TField("invitationsToUpdate", TType.LIST, (short) 3);
    private static final TField MEMBERSHIPS_TO_UNSHARE_FIELD = new TField("membershipsToUnshare", TType.LIST, (short) 4);
    private static final TField INVITATIONS_TO_UNSHARE_FIELD = new TField("invitationsToUnshare", TType.LIST, (short) 5);

    private String noteGuid;
    private List<Membership> membershipsToUpdate;
    private List<InvitationUpdate> invitationsToUpdate;
    /**
     * The ids are held as Integer and Long objects, so a list passed to a set method may contain
     * null even though the addTo methods only accept primitives.
     */
    private List<Integer> membershipsToUnshare;
    private List<Long> invitationsToUnshare;

    public UpdateShareRequest() {
    }

    public String getNoteGuid() { return this.noteGuid; }
    public void setNoteGuid(String value) { this.noteGuid = value; }
    public boolean isSetNoteGuid() { return this.noteGuid != null; }

    public List<Membership> getMembershipsToUpdate() { return this.membershipsToUpdate; }
    public void setMembershipsToUpdate(List<Membership> value) { this.membershipsToUpdate = value; }
    public boolean isSetMembershipsToUpdate() { return this.membershipsToUpdate != null; }
    /**
     * Adds to the list already stored, which may be one passed to setMembershipsToUpdate, so the
     * caller's list grows as well.
     */
    public void addToMembershipsToUpdate(Membership elem) {
        if (this.membershipsToUpdate == null) {
            this.membershipsToUpdate = new ArrayList<>();
        }
        this.membershipsToUpdate.add(elem);
    }

    public List<InvitationUpdate> getInvitationsToUpdate() { return this.invitationsToUpdate; }
    public void setInvitationsToUpdate(List<InvitationUpdate> value) { this.invitationsToUpdate = value; }
    public boolean isSetInvitationsToUpdate() { return this.invitationsToUpdate != null; }
    public void addToInvitationsToUpdate(InvitationUpdate elem) {
        if (this.invitationsToUpdate == null) {
            this.invitationsToUpdate = new ArrayList<>();
        }
        this.invitationsToUpdate.add(elem);
    }

    public List<Integer> getMembershipsToUnshare() { return this.membershipsToUnshare; }
    public void setMembershipsToUnshare(List<Integer> value) { this.membershipsToUnshare = value; }
    public boolean isSetMembershipsToUnshare() { return this.membershipsToUnshare != null; }
    /**
     * The int is boxed on add; write later unboxes it and sends it as an I32.
     */
    public void addToMembershipsToUnshare(int elem) {
        if (this.membershipsToUnshare == null) {
            this.membershipsToUnshare = new ArrayList<>();
        }
        this.membershipsToUnshare.add(elem);
    }

    public List<Long> getInvitationsToUnshare() { return this.invitationsToUnshare; }
    public void setInvitationsToUnshare(List<Long> value) { this.invitationsToUnshare = value; }
    public boolean isSetInvitationsToUnshare() { return this.invitationsToUnshare != null; }
    /**
     * Identity ids are longs sent as I64, while membershipsToUnshare holds int user ids sent as
     * I32.
     */
    public void addToInvitationsToUnshare(long elem) {
        if (this.invitationsToUnshare == null) {
            this.invitationsToUnshare = new ArrayList<>();
        }
        this.invitationsToUnshare.add(elem);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // The order of these branches does not constrain the wire order; each field is matched
            // by id and type wherever it appears, and a repeated id replaces the earlier value.
            if (field.id == 1 && field.type == TType.STRING) {
                this.noteGuid = iprot.readString();
            } else if (field.id == 2 && field.type == TType.LIST) {
                // Each element is read as a Membership struct, as id 2 implies, and the count in
                // the header sets both the capacity and the number of reads.
                TList list = iprot.readListBegin();
                this.membershipsToUpdate = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    Membership e = new Membership();
                    e.read(iprot);
                    this.membershipsToUpdate.add(e);
                }
                iprot.readListEnd();
            } else if (field.id == 3 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.invitationsToUpdate = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    InvitationUpdate e = new InvitationUpdate();
                    e.read(iprot);
                    this.invitationsToUpdate.add(e);
                }
                iprot.readListEnd();
            } else if (field.id == 4 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // A negative count from the header gives capacity 0 through Math.max and the loop
                // reads nothing; a count of 2 reads two I32 ids in order.
                this.membershipsToUnshare = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    this.membershipsToUnshare.add(iprot.readI32());
                }
                iprot.readListEnd();
            } else if (field.id == 5 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.invitationsToUnshare = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    this.invitationsToUnshare.add(iprot.readI64());
                }
                iprot.readListEnd();
            } else {
                // Skipped values are consumed whole, so readFieldEnd and the next readFieldBegin
                // stay in step with the stream.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.noteGuid != null) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (this.membershipsToUpdate != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD);
            oprot.writeListBegin(new TList(TType.STRUCT, this.membershipsToUpdate.size()));
            for (Membership e : this.membershipsToUpdate) {
                e.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.invitationsToUpdate != null) {
            oprot.writeFieldBegin(INVITATIONS_TO_UPDATE_FIELD);
            oprot.writeListBegin(new TList(TType.STRUCT, this.invitationsToUpdate.size()));
            for (InvitationUpdate e : this.invitationsToUpdate) {
                e.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.membershipsToUnshare != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_TO_UNSHARE_FIELD);
            oprot.writeListBegin(new TList(TType.I32, this.membershipsToUnshare.size()));
            // Each Integer is unboxed, so a null element throws NullPointerException after the
            // list header has gone out; the same holds for the longs of field 5.
            for (int e : this.membershipsToUnshare) {
                oprot.writeI32(e);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.invitationsToUnshare != null) {
            oprot.writeFieldBegin(INVITATIONS_TO_UNSHARE_FIELD);
            oprot.writeListBegin(new TList(TType.I64, this.invitationsToUnshare.size()));
            for (long e : this.invitationsToUnshare) {
                oprot.writeI64(e);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // STOP closes the struct even when no field was set, which puts an empty request on the
        // wire.
        oprot.writeFieldStop();
    }
}
