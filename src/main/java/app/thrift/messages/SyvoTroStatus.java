/*
 * Moves a note's edit-lock status to and from a Thrift protocol. Each of the four primitive fields
 * carries an isSet flag raised by its setter, because 0 cannot mark absence; the viewer list and
 * the contact map have no flag and count as absent when null. read dispatches on field id and wire
 * type until STOP, routing the primitives through their setters so the flags follow. write sends
 * every present field in id order 1 to 6, with map keys as I32 user ids and values as Contact2
 * structs that read and write themselves.
 */
package app.thrift.messages;

import app.auth.Contact2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The edit-lock state of a note as the note store reports it (acquire, renew, release or status):
 * the note's server update count, who holds the lock and until when, who is viewing the note and
 * the contacts of viewers this client may not know yet. Every field is optional.
 */
public class SyvoTroStatus implements TBase<SyvoTroStatus> {

    private static final TField NOTE_UPDATE_SEQUENCE_NUMBER_FIELD = new TField("noteUpdateSequenceNumber", TType.I32, (short) 1);
    private static final TField LOCK_HOLDER_USER_ID_FIELD = new TField("lockHolderUserId", TType.I32, (short) 2);
    private static final TField LOCK_RENEW_BY_FIELD = new TField("lockRenewBy", TType.I64, (short) 3);
    private static final TField VIEWING_USER_IDS_FIELD = new TField("viewingUserIds", TType.LIST, (short) 4);
    private static final TField VIEW_IDLE_EXPIRATION_FIELD = new TField("viewIdleExpiration", TType.I32, (short) 5);
    private static final TField UNKNOWN_USERS_FIELD = new TField("unknownUsers", TType.MAP, (short) 6);

    /**
     * Primitive values default to 0 until set, so callers check the matching isSet flag to tell a
     * received 0 from an absent field.
     */
    private int noteUpdateSequenceNumber;
    private int lockHolderUserId;
    private long lockRenewBy;
    private List<Integer> viewingUserIds;
    private int viewIdleExpiration;
    private Map<Integer, Contact2> unknownUsers;

    /**
     * Flags only go from false to true and no method clears them, so a struct reused across reads
     * keeps the values and flags of earlier reads.
     */
    private boolean noteUpdateSequenceNumberIsSet;
    private boolean lockHolderUserIdIsSet;
    private boolean lockRenewByIsSet;
    private boolean viewIdleExpirationIsSet;

    public SyvoTroStatus() {
    }

    public int getNoteUpdateSequenceNumber() { return this.noteUpdateSequenceNumber; }
    public void setNoteUpdateSequenceNumber(int value) { this.noteUpdateSequenceNumber = value; this.noteUpdateSequenceNumberIsSet = true; }
    public boolean isSetNoteUpdateSequenceNumber() { return this.noteUpdateSequenceNumberIsSet; }

    public int getLockHolderUserId() { return this.lockHolderUserId; }
    public void setLockHolderUserId(int value) { this.lockHolderUserId = value; this.lockHolderUserIdIsSet = true; }
    public boolean isSetLockHolderUserId() { return this.lockHolderUserIdIsSet; }

    public long getLockRenewBy() { return this.lockRenewBy; }
    public void setLockRenewBy(long value) { this.lockRenewBy = value; this.lockRenewByIsSet = true; }
    public boolean isSetLockRenewBy() { return this.lockRenewByIsSet; }

    public List<Integer> getViewingUserIds() { return this.viewingUserIds; }
    /**
     * No isSet method exists for this list or for unknownUsers; test the getter for null instead.
     */
    public void setViewingUserIds(List<Integer> value) { this.viewingUserIds = value; }

    public int getViewIdleExpiration() { return this.viewIdleExpiration; }
    public void setViewIdleExpiration(int value) { this.viewIdleExpiration = value; this.viewIdleExpirationIsSet = true; }
    public boolean isSetViewIdleExpiration() { return this.viewIdleExpirationIsSet; }

    public Map<Integer, Contact2> getUnknownUsers() { return this.unknownUsers; }
    public void setUnknownUsers(Map<Integer, Contact2> value) { this.unknownUsers = value; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                setNoteUpdateSequenceNumber(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.I32) {
                setLockHolderUserId(iprot.readI32());
            } else if (field.id == 3 && field.type == TType.I64) {
                setLockRenewBy(iprot.readI64());
            } else if (field.id == 4 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // Each id is read as an I32 and boxed into the list, so a header of 4 reads four
                // ints in wire order.
                this.viewingUserIds = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    this.viewingUserIds.add(iprot.readI32());
                }
                iprot.readListEnd();
            } else if (field.id == 5 && field.type == TType.I32) {
                setViewIdleExpiration(iprot.readI32());
            } else if (field.id == 6 && field.type == TType.MAP) {
                TMap map = iprot.readMapBegin();
                // The capacity is twice the entry count, so the default 0.75 load factor is not
                // reached while filling. For example, 10 entries ask for 20, which HashMap rounds
                // up to 32 with a resize threshold of 24. Math.max turns a negative count, or a
                // doubling that overflows int, into 0.
                this.unknownUsers = new HashMap<>(Math.max(2 * map.size, 0));
                for (int i = 0; i < map.size; i++) {
                    // Each entry's key is read before its value, matching the order write emits
                    // them.
                    int userId = iprot.readI32();
                    Contact2 contact = new Contact2();
                    contact.read(iprot);
                    // A key that appears twice keeps the contact read last.
                    this.unknownUsers.put(userId, contact);
                }
                iprot.readMapEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.noteUpdateSequenceNumberIsSet) {
            oprot.writeFieldBegin(NOTE_UPDATE_SEQUENCE_NUMBER_FIELD); oprot.writeI32(this.noteUpdateSequenceNumber); oprot.writeFieldEnd();
        }
        if (this.lockHolderUserIdIsSet) {
            oprot.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD); oprot.writeI32(this.lockHolderUserId); oprot.writeFieldEnd();
        }
        if (this.lockRenewByIsSet) {
            oprot.writeFieldBegin(LOCK_RENEW_BY_FIELD); oprot.writeI64(this.lockRenewBy); oprot.writeFieldEnd();
        }
        if (this.viewingUserIds != null) {
            oprot.writeFieldBegin(VIEWING_USER_IDS_FIELD);
            oprot.writeListBegin(new TList(TType.I32, this.viewingUserIds.size()));
            // Each Integer is unboxed, so a null element throws NullPointerException partway
            // through, after the list header has already been written.
            for (int userId : this.viewingUserIds) {
                oprot.writeI32(userId);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.viewIdleExpirationIsSet) {
            oprot.writeFieldBegin(VIEW_IDLE_EXPIRATION_FIELD); oprot.writeI32(this.viewIdleExpiration); oprot.writeFieldEnd();
        }
        if (this.unknownUsers != null) {
            oprot.writeFieldBegin(UNKNOWN_USERS_FIELD);
            oprot.writeMapBegin(new TMap(TType.I32, TType.STRUCT, this.unknownUsers.size()));
            // Entries go out in the map's iteration order, which for a HashMap need not follow the
            // order they were read in. The count in the header is the map size taken before the
            // loop.
            for (Map.Entry<Integer, Contact2> entry : this.unknownUsers.entrySet()) {
                oprot.writeI32(entry.getKey());
                entry.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
