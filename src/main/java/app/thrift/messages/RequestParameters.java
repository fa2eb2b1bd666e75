/*
 * Holds the emailNote parameters and moves them to and from a Thrift protocol. read loops over
 * incoming fields until the STOP marker, matching each by id and wire type and skipping the rest,
 * while write emits each non-null field in id order 1 to 6 and then STOP. The two address lists
 * share the readStrings and writeStrings helpers, and the note is handed to Note's own read and
 * write. The getters return the stored references, so a caller editing a returned list changes
 * what write will send.
 */
package app.thrift.messages;

import app.auth.Note;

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
 * Parameters of emailNote: the note (by guid or as a whole note), its recipients, subject and
 * message. Every field is optional and present when non-null.
 */
public class RequestParameters implements TBase<RequestParameters> {

    /**
     * These descriptors give the ids and wire types that write sends, and they must match the
     * pairs read tests for, or a round-tripped value would be skipped instead of read back.
     */
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);
    private static final TField TO_ADDRESSES_FIELD = new TField("toAddresses", TType.LIST, (short) 3);
    private static final TField CC_ADDRESSES_FIELD = new TField("ccAddresses", TType.LIST, (short) 4);
    private static final TField SUBJECT_FIELD = new TField("subject", TType.STRING, (short) 5);
    private static final TField MESSAGE_FIELD = new TField("message", TType.STRING, (short) 6);

    /**
     * null means absent: write omits a null field, and read leaves a field untouched when its id
     * does not arrive, so a reused object keeps values from an earlier read.
     */
    private String guid;
    private Note note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public RequestParameters() {
    }

    public String getGuid() { return this.guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public Note getNote() { return this.note; }
    public void setNote(Note note) { this.note = note; }
    public List<String> getToAddresses() { return this.toAddresses; }
    public void setToAddresses(List<String> toAddresses) { this.toAddresses = toAddresses; }
    public List<String> getCcAddresses() { return this.ccAddresses; }
    public void setCcAddresses(List<String> ccAddresses) { this.ccAddresses = ccAddresses; }
    public String getSubject() { return this.subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getMessage() { return this.message; }
    public void setMessage(String message) { this.message = message; }

    /**
     * Reads the body of a LIST field as strings, with the count in the list header driving the
     * loop. Math.max keeps a negative count away from the ArrayList constructor, which would
     * throw, so such a header yields an empty list and no reads.
     */
    private static List<String> readStrings(TProtocol iprot) throws TException {
        TList list = iprot.readListBegin();
        List<String> result = new ArrayList<>(Math.max(list.size, 0));
        for (int i = 0; i < list.size; i++) {
            result.add(iprot.readString());
        }
        iprot.readListEnd();
        return result;
    }

    /**
     * Writes the field header, then a list header typed STRING with the list's size, then each
     * element, then the list and field ends. Callers check values for null first, since
     * values.size() would throw on it.
     */
    private static void writeStrings(TProtocol oprot, TField field, List<String> values) throws TException {
        oprot.writeFieldBegin(field);
        oprot.writeListBegin(new TList(TType.STRING, values.size()));
        for (String value : values) {
            oprot.writeString(value);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
    }

    /**
     * Fields may arrive in any order. A repeated id replaces the earlier value, a whole list
     * included, and a known id with the wrong wire type is skipped like an unknown one.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.guid = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                this.note = new Note();
                this.note.read(iprot);
            } else if (field.id == 3 && field.type == TType.LIST) {
                this.toAddresses = readStrings(iprot);
            } else if (field.id == 4 && field.type == TType.LIST) {
                this.ccAddresses = readStrings(iprot);
            } else if (field.id == 5 && field.type == TType.STRING) {
                this.subject = iprot.readString();
            } else if (field.id == 6 && field.type == TType.STRING) {
                this.message = iprot.readString();
            } else {
                // Skipping consumes the whole unrecognised value so the next readFieldBegin starts
                // on a field header; Integer.MAX_VALUE lifts the nesting depth limit of the skip.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Both guid and note are sent when both are set; nothing here requires that only one be
        // given.
        if (this.guid != null) { oprot.writeFieldBegin(GUID_FIELD); oprot.writeString(this.guid); oprot.writeFieldEnd(); }
        if (this.note != null) { oprot.writeFieldBegin(NOTE_FIELD); this.note.write(oprot); oprot.writeFieldEnd(); }
        if (this.toAddresses != null) { writeStrings(oprot, TO_ADDRESSES_FIELD, this.toAddresses); }
        if (this.ccAddresses != null) { writeStrings(oprot, CC_ADDRESSES_FIELD, this.ccAddresses); }
        if (this.subject != null) { oprot.writeFieldBegin(SUBJECT_FIELD); oprot.writeString(this.subject); oprot.writeFieldEnd(); }
        if (this.message != null) { oprot.writeFieldBegin(MESSAGE_FIELD); oprot.writeString(this.message); oprot.writeFieldEnd(); }
        // The STOP marker closes the struct, so a reader's loop knows where this struct ends and
        // anything after it begins.
        oprot.writeFieldStop();
    }
}
