/*
 * Carries an optional search filter across the Thrift protocol and compares filters by value.
 * Object fields count as present when non-null; the five primitive fields have no null, so each of
 * their setters also turns on a slot of __isset_vector, and the isSet methods, equals and write
 * all read that slot. read walks the stream field by field until STOP and routes primitives
 * through the setters, which keeps the slots in step; write emits only present fields in id order
 * and then STOP. The copy constructor duplicates the slots and the byte array and shares the
 * immutable strings.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Arrays;
import java.util.Objects;

/**
 * Search filter sent with findNotes / findNotesMetadata / findNoteCounts and search suggestions.
 * Every field is optional; an object field is present when non-null, a primitive one when its
 * isset flag is on.
 */
public class NoteFilter implements TBase<NoteFilter>, java.io.Serializable {

    /**
     * Ids run 1 to 12 with 5 and 9 unused; read sends those and any other unknown id to the
     * default skip, so an id here and its case in read must change together.
     */
    private static final TField ORDER_FIELD = new TField("order", TType.I32, (short) 1);
    private static final TField ASCENDING_FIELD = new TField("ascending", TType.BOOL, (short) 2);
    private static final TField WORDS_FIELD = new TField("words", TType.STRING, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField TIME_ZONE_FIELD = new TField("timeZone", TType.STRING, (short) 6);
    private static final TField INACTIVE_FIELD = new TField("inactive", TType.BOOL, (short) 7);
    private static final TField EMPHASIZED_FIELD = new TField("emphasized", TType.STRING, (short) 8);
    private static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD = new TField("includeAllReadableWorkspaces", TType.BOOL, (short) 10);
    private static final TField SHOW_NOTES_IN_VELVITRA_FIELD = new TField("showNotesInVelviTra", TType.BOOL, (short) 11);
    /**
     * The context is binary, but Thrift carries binary under the STRING wire type, which is why
     * read checks for STRING before calling readBinary.
     */
    private static final TField SEARCH_CONTEXT_BYTES_FIELD = new TField("searchContextBytes", TType.STRING, (short) 12);

    /** 0 order, 1 ascending, 2 inactive, 3 includeAllReadableWorkspaces, 4 showNotesInVelviTra. */
    private boolean[] __isset_vector = new boolean[5];
    private int order;
    private boolean ascending;
    private String words;
    private String notebookGuid;
    private String timeZone;
    private boolean inactive;
    private String emphasized;
    private boolean includeAllReadableWorkspaces;
    private boolean showNotesInVelviTra;
    private byte[] searchContextBytes;

    public NoteFilter() {
    }

    /**
     * other must not be null. Copying the flags into this object's own array keeps later setters
     * on the copy from marking fields as set on the original.
     */
    public NoteFilter(NoteFilter other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.order = other.order;
        this.ascending = other.ascending;
        this.words = other.words;
        this.notebookGuid = other.notebookGuid;
        this.timeZone = other.timeZone;
        this.inactive = other.inactive;
        this.emphasized = other.emphasized;
        this.includeAllReadableWorkspaces = other.includeAllReadableWorkspaces;
        this.showNotesInVelviTra = other.showNotesInVelviTra;
        // The byte array is cloned so edits to one filter's context bytes don't show in the other;
        // strings need no copy because they can't change.
        this.searchContextBytes = other.searchContextBytes == null ? null : other.searchContextBytes.clone();
    }

    public int getOrder() { return this.order; }
    /**
     * Each primitive setter turns on its flag even for 0 or false, so setOrder(0) is written as a
     * field while a never-set order is not.
     */
    public void setOrder(int order) { this.order = order; this.__isset_vector[0] = true; }
    public boolean isSetOrder() { return this.__isset_vector[0]; }

    public boolean isAscending() { return this.ascending; }
    public void setAscending(boolean ascending) { this.ascending = ascending; this.__isset_vector[1] = true; }
    public boolean isSetAscending() { return this.__isset_vector[1]; }

    public String getWords() { return this.words; }
    /**
     * Passing null makes the words absent again, which the primitive fields can't do since their
     * flags are never cleared.
     */
    public void setWords(String words) { this.words = words; }
    public boolean isSetWords() { return this.words != null; }

    public String getNotebookGuid() { return this.notebookGuid; }
    public void setNotebookGuid(String notebookGuid) { this.notebookGuid = notebookGuid; }
    public boolean isSetNotebookGuid() { return this.notebookGuid != null; }

    public String getTimeZone() { return this.timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public boolean isSetTimeZone() { return this.timeZone != null; }

    public boolean isInactive() { return this.inactive; }
    public void setInactive(boolean inactive) { this.inactive = inactive; this.__isset_vector[2] = true; }
    public boolean isSetInactive() { return this.__isset_vector[2]; }

    public String getEmphasized() { return this.emphasized; }
    public void setEmphasized(String emphasized) { this.emphasized = emphasized; }
    public boolean isSetEmphasized() { return this.emphasized != null; }

    public boolean isIncludeAllReadableWorkspaces() { return this.includeAllReadableWorkspaces; }
    public void setIncludeAllReadableWorkspaces(boolean value) { this.includeAllReadableWorkspaces = value; this.__isset_vector[3] = true; }
    public boolean isSetIncludeAllReadableWorkspaces() { return this.__isset_vector[3]; }

    public boolean isShowNotesInVelviTra() { return this.showNotesInVelviTra; }
    public void setShowNotesInVelviTra(boolean value) { this.showNotesInVelviTra = value; this.__isset_vector[4] = true; }
    public boolean isSetShowNotesInVelviTra() { return this.__isset_vector[4]; }

    public byte[] getSearchContextBytes() { return this.searchContextBytes; }
    public void setSearchContextBytes(byte[] searchContextBytes) { this.searchContextBytes = searchContextBytes; }
    public boolean isSetSearchContextBytes() { return this.searchContextBytes != null; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteFilter)) return false;
        NoteFilter that = (NoteFilter) o;
        // Flag arrays must match first, so a filter after setOrder(0) differs from a fresh one
        // even though both hold 0; a primitive is then compared only where this filter's flag is
        // on, and the matching arrays make that the same on both sides. Context bytes compare by
        // content through Arrays.equals.
        return Arrays.equals(__isset_vector, that.__isset_vector)
                && (!isSetOrder() || order == that.order)
                && (!isSetAscending() || ascending == that.ascending)
                && Objects.equals(words, that.words)
                && Objects.equals(notebookGuid, that.notebookGuid)
                && Objects.equals(timeZone, that.timeZone)
                && (!isSetInactive() || inactive == that.inactive)
                && Objects.equals(emphasized, that.emphasized)
                && (!isSetIncludeAllReadableWorkspaces() || includeAllReadableWorkspaces == that.includeAllReadableWorkspaces)
                && (!isSetShowNotesInVelviTra() || showNotesInVelviTra == that.showNotesInVelviTra)
                && Arrays.equals(searchContextBytes, that.searchContextBytes);
    }

    @Override
    public int hashCode() {
        // Uses only the four strings, which equals also requires to match, so equal filters always
        // hash alike; filters differing only in flags, primitives or bytes share a hash.
        return Objects.hash(words, notebookGuid, timeZone, emphasized);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Nothing is cleared before reading, so fields missing from the stream keep their current
        // values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Each case reads only when the wire type matches the expected one and otherwise skips
            // the value, so a mistyped field leaves the old value and flag untouched.
            switch (field.id) {
                case 1:
                    // Going through setOrder rather than assigning the field turns on slot 0, so
                    // the value counts as present and is written again.
                    if (field.type == TType.I32) { setOrder(iprot.readI32()); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 2:
                    if (field.type == TType.BOOL) { setAscending(iprot.readBool()); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 3:
                    if (field.type == TType.STRING) { this.words = iprot.readString(); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 4:
                    if (field.type == TType.STRING) { this.notebookGuid = iprot.readString(); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 6:
                    if (field.type == TType.STRING) { this.timeZone = iprot.readString(); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 7:
                    if (field.type == TType.BOOL) { setInactive(iprot.readBool()); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 8:
                    if (field.type == TType.STRING) { this.emphasized = iprot.readString(); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 10:
                    if (field.type == TType.BOOL) { setIncludeAllReadableWorkspaces(iprot.readBool()); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 11:
                    if (field.type == TType.BOOL) { setShowNotesInVelviTra(iprot.readBool()); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                case 12:
                    if (field.type == TType.STRING) { this.searchContextBytes = iprot.readBinary(); } else { TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
                    break;
                // Ids 5 and 9 and any newer id land here; skipping consumes the whole value so the
                // next readFieldBegin starts at a field header.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each only when present; the STOP marker at the end
        // is what ends the reader's loop.
        if (isSetOrder()) { oprot.writeFieldBegin(ORDER_FIELD); oprot.writeI32(this.order); oprot.writeFieldEnd(); }
        if (isSetAscending()) { oprot.writeFieldBegin(ASCENDING_FIELD); oprot.writeBool(this.ascending); oprot.writeFieldEnd(); }
        if (this.words != null) { oprot.writeFieldBegin(WORDS_FIELD); oprot.writeString(this.words); oprot.writeFieldEnd(); }
        if (this.notebookGuid != null) { oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD); oprot.writeString(this.notebookGuid); oprot.writeFieldEnd(); }
        if (this.timeZone != null) { oprot.writeFieldBegin(TIME_ZONE_FIELD); oprot.writeString(this.timeZone); oprot.writeFieldEnd(); }
        if (isSetInactive()) { oprot.writeFieldBegin(INACTIVE_FIELD); oprot.writeBool(this.inactive); oprot.writeFieldEnd(); }
        if (this.emphasized != null) { oprot.writeFieldBegin(EMPHASIZED_FIELD); oprot.writeString(this.emphasized); oprot.writeFieldEnd(); }
        if (isSetIncludeAllReadableWorkspaces()) { oprot.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD); oprot.writeBool(this.includeAllReadableWorkspaces); oprot.writeFieldEnd(); }
        if (isSetShowNotesInVelviTra()) { oprot.writeFieldBegin(SHOW_NOTES_IN_VELVITRA_FIELD); oprot.writeBool(this.showNotesInVelviTra); oprot.writeFieldEnd(); }
        // writeBinary pairs with the STRING type in SEARCH_CONTEXT_BYTES_FIELD and with readBinary
        // in read.
        if (this.searchContextBytes != null) { oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD); oprot.writeBinary(this.searchContextBytes); oprot.writeFieldEnd(); }
        oprot.writeFieldStop();
    }
}
