/*
 * Holds one batch of synchronization data and converts it to and from the Thrift wire format:
 * three numeric header values, optional lists of changed items and of expunged identifiers, and
 * one preferences struct. Callers fill it through the setters or the addTo helpers, which create
 * each list on first use. write checks the two required numbers, emits every present field in
 * ascending id order with its type code, and ends with a stop byte. read takes incoming fields by
 * id in any order, fills the matching members, skips unknown or mistyped ones, and validates once
 * it reaches the stop marker. The three numeric fields record presence in a shared flag array;
 * every other field counts as present exactly when its reference is non-null, and equals follows
 * the same rule.
 */
package app.thrift.messages;

import app.auth.LinkedAccount;
import app.auth.LinkedNotebook;
import app.auth.Note;
import app.auth.NoteRefStruct;
import app.auth.Resource2;
import app.auth.SavedSearch;
import app.auth.Tag;
import space.Workspace;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each member maps to one numbered Thrift field described by the static TField constants below.
 * Only currentTime and updateCount are required; validate enforces them and every other member is
 * optional.
 */
public class SyncChunk implements TBase<SyncChunk> {
    /**
     * An int cannot be null and 0 is a legal value, so presence is kept in slot 1 of the flag
     * array rather than in the value itself.
     */
    private int chunkHighUSN;
    /**
     * Required field 1, written as a 64-bit integer; slot 0 of the flag array marks it present.
     */
    private long currentTime;
    /**
     * Each List<String> member holds identifier strings and is written as a list of strings. Null
     * means the field is absent and is left out of the stream, while an empty list is still
     * written, with a count of 0.
     */
    private List<String> expungedLinkedAccounts;
    private List<String> expungedLinkedNotebooks;
    private List<String> expungedNotebooks;
    private List<String> expungedNotes;
    private List<String> expungedSearches;
    private List<String> expungedTags;
    private List<String> expungedWorkspaces;
    /**
     * Lists of nested structs; write serializes each element through the element's own write
     * method, and null again means absent.
     */
    private List<LinkedAccount> linkedAccounts;
    private List<LinkedNotebook> linkedNotebooks;
    private List<NoteRefStruct> notebooks;
    private List<Note> notes;
    private List<String> notesNoLongerSharedWithMe;
    /**
     * The only single nested struct (field 15). It is written directly after its field header,
     * without the element-type byte and count used for lists.
     */
    private Preferences preferences;
    private List<Resource2> resources;
    private List<SavedSearch> searches;
    private List<Tag> tags;
    /**
     * Required field 3, a 32-bit integer whose presence is kept in slot 2 of the flag array.
     */
    private int updateCount;
    private List<Workspace> workspaces;

    // index 0: currentTime, 1: chunkHighUSN, 2: updateCount
    private boolean[] __isset_vector = new boolean[3];

    /**
     * Each descriptor pairs a name with a type code and a field id for writeFieldBegin. read
     * matches incoming fields against literal ids and codes in its switch, so changing an id or
     * code here also needs the matching case in read changed.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", (byte) 10, (short) 1);
    private static final TField CHUNK_HIGH_USN_FIELD_DESC = new TField("chunkHighUSN", (byte) 8, (short) 2);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", (byte) 8, (short) 3);
    /**
     * Type code 15 marks a list; every collection member uses it, and read checks for the same
     * code before calling readListBegin.
     */
    private static final TField NOTES_FIELD_DESC = new TField("notes", (byte) 15, (short) 4);
    private static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", (byte) 15, (short) 5);
    /**
     * Workspaces use ids 19 and 20 although they are declared among the lower ids; write emits
     * them after id 18, which keeps the output in ascending id order.
     */
    private static final TField WORKSPACES_FIELD_DESC = new TField("workspaces", (byte) 15, (short) 19);
    private static final TField TAGS_FIELD_DESC = new TField("tags", (byte) 15, (short) 6);
    private static final TField SEARCHES_FIELD_DESC = new TField("searches", (byte) 15, (short) 7);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte) 15, (short) 8);
    private static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", (byte) 15, (short) 9);
    private static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", (byte) 15, (short) 10);
    private static final TField EXPUNGED_WORKSPACES_FIELD_DESC = new TField("expungedWorkspaces", (byte) 15, (short) 20);
    private static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", (byte) 15, (short) 11);
    private static final TField EXPUNGED_SEARCHES_FIELD_DESC = new TField("expungedSearches", (byte) 15, (short) 12);
    private static final TField LINKED_NOTEBOOKS_FIELD_DESC = new TField("linkedNotebooks", (byte) 15, (short) 13);
    private static final TField EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC = new TField("expungedLinkedNotebooks", (byte) 15, (short) 14);
    /**
     * Type code 12 marks a nested struct, matched by the preferences case in read.
     */
    private static final TField PREFERENCES_FIELD_DESC = new TField("preferences", (byte) 12, (short) 15);
    private static final TField NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC = new TField("notesNoLongerSharedWithMe", (byte) 15, (short) 16);
    private static final TField LINKED_ACCOUNTS_FIELD_DESC = new TField("linkedAccounts", (byte) 15, (short) 17);
    private static final TField EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC = new TField("expungedLinkedAccounts", (byte) 15, (short) 18);

    /**
     * Leaves every field unset, so validate, and therefore write, throws until currentTime and
     * updateCount are both given.
     */
    public SyncChunk() {
    }

    /**
     * Sets both required fields together with their flags, so the new chunk passes validate at
     * once. For example, new SyncChunk(5L, 2) writes field 1 with 5, field 3 with 2, and then the
     * stop byte.
     */
    public SyncChunk(long currentTime, int updateCount) {
        this();
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    /**
     * Numeric getters return the stored value even when the field is unset, which is 0 by default;
     * use the matching isSet method to tell an unset field from a real 0.
     */
    public int getChunkHighUSN() {
        return this.chunkHighUSN;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * List getters return the member list itself, not a copy, so changes made through the result
     * alter this chunk. They return null when the field is absent.
     */
    public List<String> getExpungedLinkedAccounts() {
        return this.expungedLinkedAccounts;
    }

    public List<String> getExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks;
    }

    public List<String> getExpungedNotebooks() {
        return this.expungedNotebooks;
    }

    public List<String> getExpungedNotes() {
        return this.expungedNotes;
    }

    public List<String> getExpungedSearches() {
        return this.expungedSearches;
    }

    public List<String> getExpungedTags() {
        return this.expungedTags;
    }

    public List<String> getExpungedWorkspaces() {
        return this.expungedWorkspaces;
    }

    public List<LinkedAccount> getLinkedAccounts() {
        return this.linkedAccounts;
    }

    public List<LinkedNotebook> getLinkedNotebooks() {
        return this.linkedNotebooks;
    }

    public List<NoteRefStruct> getNotebooks() {
        return this.notebooks;
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    public List<String> getNotesNoLongerSharedWithMe() {
        return this.notesNoLongerSharedWithMe;
    }

    /**
     * Returns null when no preferences were set or read.
     */
    public Preferences getPreferences() {
        return this.preferences;
    }

    public List<Resource2> getResources() {
        return this.resources;
    }

    public List<SavedSearch> getSearches() {
        return this.searches;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public List<Workspace> getWorkspaces() {
        return this.workspaces;
    }

    /**
     * Primitive fields report presence from the flag array: slot 1 here, slot 0 for currentTime
     * and slot 2 for updateCount.
     */
    public boolean isSetChunkHighUSN() {
        return this.__isset_vector[1];
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    /**
     * Reference fields are present exactly when non-null, so an empty list counts as set and write
     * includes it.
     */
    public boolean isSetExpungedLinkedAccounts() {
        return this.expungedLinkedAccounts != null;
    }

    public boolean isSetExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks != null;
    }

    public boolean isSetExpungedNotebooks() {
        return this.expungedNotebooks != null;
    }

    public boolean isSetExpungedNotes() {
        return this.expungedNotes != null;
    }

    public boolean isSetExpungedSearches() {
        return this.expungedSearches != null;
    }

    public boolean isSetExpungedTags() {
        return this.expungedTags != null;
    }

    public boolean isSetExpungedWorkspaces() {
        return this.expungedWorkspaces != null;
    }

    public boolean isSetLinkedAccounts() {
        return this.linkedAccounts != null;
    }

    public boolean isSetLinkedNotebooks() {
        return this.linkedNotebooks != null;
    }

    public boolean isSetNotebooks() {
        return this.notebooks != null;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public boolean isSetNotesNoLongerSharedWithMe() {
        return this.notesNoLongerSharedWithMe != null;
    }

    /**
     * Same null test as the lists, so a Preferences instance with no contents of its own still
     * counts as set.
     */
    public boolean isSetPreferences() {
        return this.preferences != null;
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public boolean isSetSearches() {
        return this.searches != null;
    }

    public boolean isSetTags() {
        return this.tags != null;
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[2];
    }

    public boolean isSetWorkspaces() {
        return this.workspaces != null;
    }

    /**
     * Setting a number also raises its flag, so a later write includes the field even when the
     * value is 0.
     */
    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
        setChunkHighUSNIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored number, but write then leaves the field out and equals
     * ignores it.
     */
    public void setChunkHighUSNIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Raising the flag here is what lets validate pass for this required field.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    /**
     * Clearing this flag makes validate throw, so write fails and read fails at the stop marker
     * unless the stream supplies field 1. equals still compares the stored value whatever the flag
     * says.
     */
    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Passing null here unsets the field, because presence is judged by the reference alone.
     */
    public void setExpungedLinkedAccounts(List<String> list) {
        this.expungedLinkedAccounts = list;
    }

    /**
     * Only false has an effect, and it drops the list. true does nothing, because a reference
     * field cannot become present without a value; use the setter or an addTo method instead.
     */
    public void setExpungedLinkedAccountsIsSet(boolean value) {
        if (!value) {
            this.expungedLinkedAccounts = null;
        }
    }

    public void setExpungedLinkedNotebooks(List<String> list) {
        this.expungedLinkedNotebooks = list;
    }

    public void setExpungedLinkedNotebooksIsSet(boolean value) {
        if (!value) {
            this.expungedLinkedNotebooks = null;
        }
    }

    public void setExpungedNotebooks(List<String> list) {
        this.expungedNotebooks = list;
    }

    public void setExpungedNotebooksIsSet(boolean value) {
        if (!value) {
            this.expungedNotebooks = null;
        }
    }

    public void setExpungedNotes(List<String> list) {
        this.expungedNotes = list;
    }

    public void setExpungedNotesIsSet(boolean value) {
        if (!value) {
            this.expungedNotes = null;
        }
    }

    public void setExpungedSearches(List<String> list) {
        this.expungedSearches = list;
    }

    public void setExpungedSearchesIsSet(boolean value) {
        if (!value) {
            this.expungedSearches = null;
        }
    }

    public void setExpungedTags(List<String> list) {
        this.expungedTags = list;
    }

    public void setExpungedTagsIsSet(boolean value) {
        if (!value) {
            this.expungedTags = null;
        }
    }

    public void setExpungedWorkspaces(List<String> list) {
        this.expungedWorkspaces = list;
    }

    public void setExpungedWorkspacesIsSet(boolean value) {
        if (!value) {
            this.expungedWorkspaces = null;
        }
    }

    public void setLinkedAccounts(List<LinkedAccount> list) {
        this.linkedAccounts = list;
    }

    public void setLinkedAccountsIsSet(boolean value) {
        if (!value) {
            this.linkedAccounts = null;
        }
    }

    public void setLinkedNotebooks(List<LinkedNotebook> list) {
        this.linkedNotebooks = list;
    }

    public void setLinkedNotebooksIsSet(boolean value) {
        if (!value) {
            this.linkedNotebooks = null;
        }
    }

    public void setNotebooks(List<NoteRefStruct> list) {
        this.notebooks = list;
    }

    public void setNotebooksIsSet(boolean value) {
        if (!value) {
            this.notebooks = null;
        }
    }

    public void setNotes(List<Note> list) {
        this.notes = list;
    }

    public void setNotesIsSet(boolean value) {
        if (!value) {
            this.notes = null;
        }
    }

    public void setNotesNoLongerSharedWithMe(List<String> list) {
        this.notesNoLongerSharedWithMe = list;
    }

    public void setNotesNoLongerSharedWithMeIsSet(boolean value) {
        if (!value) {
            this.notesNoLongerSharedWithMe = null;
        }
    }

    /**
     * The struct is stored as given; passing null unsets it.
     */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * As with the lists, true is ignored and false discards the stored struct.
     */
    public void setPreferencesIsSet(boolean value) {
        if (!value) {
            this.preferences = null;
        }
    }

    public void setResources(List<Resource2> list) {
        this.resources = list;
    }

    public void setResourcesIsSet(boolean value) {
        if (!value) {
            this.resources = null;
        }
    }

    public void setSearches(List<SavedSearch> list) {
        this.searches = list;
    }

    public void setSearchesIsSet(boolean value) {
        if (!value) {
            this.searches = null;
        }
    }

    public void setTags(List<Tag> list) {
        this.tags = list;
    }

    public void setTagsIsSet(boolean value) {
        if (!value) {
            this.tags = null;
        }
    }

    /**
     * The flag is raised along with the value, so a chunk built with the no-argument constructor
     * needs both this call and setCurrentTime before write succeeds.
     */
    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    /**
     * Slot 2 holds the updateCount flag; clearing it makes validate fail on the next write.
     */
    public void setUpdateCountIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setWorkspaces(List<Workspace> list) {
        this.workspaces = list;
    }

    public void setWorkspacesIsSet(boolean value) {
        if (!value) {
            this.workspaces = null;
        }
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which still meets the equals contract because equal chunks
        // always share a hash.
        return 0;
    }

    /**
     * Only the two required fields are checked, currentTime first, so a chunk missing both reports
     * currentTime. The optional lists may be null or empty without complaint.
     */
    public void validate() throws TException {
        if (!isSetCurrentTime()) {
            throw new TProtocolException("Required field 'currentTime' is unset! Struct:" + toString());
        } else if (!isSetUpdateCount()) {
            throw new TProtocolException("Required field 'updateCount' is unset! Struct:" + toString());
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // Validation runs first, so an incomplete chunk throws before any byte reaches the
        // protocol and the output is left untouched.
        validate();

        // A null protocol with a valid chunk fails here with NullPointerException. An invalid
        // chunk has already thrown TProtocolException above.
        Objects.requireNonNull(tProtocol);

        // The two required fields are written unconditionally. chunkHighUSN goes between them only
        // when its flag is set, which keeps ids 1, 2 and 3 in order.
        tProtocol.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
        tProtocol.writeI64(this.currentTime);
        if (isSetChunkHighUSN()) {
            tProtocol.writeFieldBegin(CHUNK_HIGH_USN_FIELD_DESC);
            tProtocol.writeI32(this.chunkHighUSN);
        }
        tProtocol.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
        tProtocol.writeI32(this.updateCount);
        // Each list is written by hand: the field header, one element-type byte, a 32-bit count,
        // then the elements, matching the binary list header layout. The cast means write needs a
        // TBinaryProtocol and throws ClassCastException for any other protocol; the stop byte at
        // the end uses the same cast unconditionally.
        if (isSetNotes()) {
            tProtocol.writeFieldBegin(NOTES_FIELD_DESC);
            int size = this.notes.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            // Element type 12 announces structs, and each element then writes itself through its
            // own write method on the same protocol.
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Note note : this.notes) {
                note.write(tProtocol);
            }
        }
        // Same layout for field 5. The count is taken from size() just before the loop, so the
        // list must not change while write runs, or the count and the elements written would
        // disagree.
        if (isSetNotebooks()) {
            tProtocol.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
            int size = this.notebooks.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (NoteRefStruct noteRefStruct : this.notebooks) {
                noteRefStruct.write(tProtocol);
            }
        }
        // Tags, field 6, follow the same struct-list layout.
        if (isSetTags()) {
            tProtocol.writeFieldBegin(TAGS_FIELD_DESC);
            int size = this.tags.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Tag tag : this.tags) {
                tag.write(tProtocol);
            }
        }
        // Saved searches, field 7, written as a struct list.
        if (isSetSearches()) {
            tProtocol.writeFieldBegin(SEARCHES_FIELD_DESC);
            int size = this.searches.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (SavedSearch savedSearch : this.searches) {
                savedSearch.write(tProtocol);
            }
        }
        // Resources, field 8, written as a struct list.
        if (isSetResources()) {
            tProtocol.writeFieldBegin(RESOURCES_FIELD_DESC);
            int size = this.resources.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Resource2 resource2 : this.resources) {
                resource2.write(tProtocol);
            }
        }
        // Identifier lists use element type 11 and write each entry with writeString. For example,
        // expungedNotes holding two ids produces the header for id 9, the byte 11, the count 2,
        // then the two strings.
        if (isSetExpungedNotes()) {
            tProtocol.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
            int size = this.expungedNotes.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedNotes) {
                tProtocol.writeString(guid);
            }
        }
        // Field 10, written like the other identifier lists.
        if (isSetExpungedNotebooks()) {
            tProtocol.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
            int size = this.expungedNotebooks.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedNotebooks) {
                tProtocol.writeString(guid);
            }
        }
        // Field 11; an empty but non-null list still emits its header with a count of 0.
        if (isSetExpungedTags()) {
            tProtocol.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
            int size = this.expungedTags.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedTags) {
                tProtocol.writeString(guid);
            }
        }
        // Field 12, written like the other identifier lists.
        if (isSetExpungedSearches()) {
            tProtocol.writeFieldBegin(EXPUNGED_SEARCHES_FIELD_DESC);
            int size = this.expungedSearches.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedSearches) {
                tProtocol.writeString(guid);
            }
        }
        // Field 13 returns to struct elements, so the element byte is 12 again.
        if (isSetLinkedNotebooks()) {
            tProtocol.writeFieldBegin(LINKED_NOTEBOOKS_FIELD_DESC);
            int size = this.linkedNotebooks.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (LinkedNotebook linkedNotebook : this.linkedNotebooks) {
                linkedNotebook.write(tProtocol);
            }
        }
        // Field 14 holds identifier strings, so the element byte is 11.
        if (isSetExpungedLinkedNotebooks()) {
            tProtocol.writeFieldBegin(EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC);
            int size = this.expungedLinkedNotebooks.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedLinkedNotebooks) {
                tProtocol.writeString(guid);
            }
        }
        // Preferences is written as a bare nested struct right after its header, with no element
        // byte and no count.
        if (isSetPreferences()) {
            tProtocol.writeFieldBegin(PREFERENCES_FIELD_DESC);
            this.preferences.write(tProtocol);
        }
        // Field 16, an identifier list written like the expunged lists.
        if (isSetNotesNoLongerSharedWithMe()) {
            tProtocol.writeFieldBegin(NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC);
            int size = this.notesNoLongerSharedWithMe.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.notesNoLongerSharedWithMe) {
                tProtocol.writeString(guid);
            }
        }
        // Field 17, a struct list.
        if (isSetLinkedAccounts()) {
            tProtocol.writeFieldBegin(LINKED_ACCOUNTS_FIELD_DESC);
            int size = this.linkedAccounts.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (LinkedAccount linkedAccount : this.linkedAccounts) {
                linkedAccount.write(tProtocol);
            }
        }
        // Field 18, the last field before the two workspace fields.
        if (isSetExpungedLinkedAccounts()) {
            tProtocol.writeFieldBegin(EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC);
            int size = this.expungedLinkedAccounts.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedLinkedAccounts) {
                tProtocol.writeString(guid);
            }
        }
        // Workspaces and their expunged list are written last even though their constants are
        // declared earlier, because their ids, 19 and 20, are the highest.
        if (isSetWorkspaces()) {
            tProtocol.writeFieldBegin(WORKSPACES_FIELD_DESC);
            int size = this.workspaces.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Workspace workspace2 : this.workspaces) {
                workspace2.write(tProtocol);
            }
        }
        // Field 20 is the final optional field; only the stop byte follows it.
        if (isSetExpungedWorkspaces()) {
            tProtocol.writeFieldBegin(EXPUNGED_WORKSPACES_FIELD_DESC);
            int size = this.expungedWorkspaces.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String guid : this.expungedWorkspaces) {
                tProtocol.writeString(guid);
            }
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof alone already rejects null, so this test returns false for null and for any
        // other type before any field is read.
        if (obj == null || !(obj instanceof SyncChunk)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SyncChunk syncChunk = (SyncChunk) obj;
        // currentTime and updateCount are compared by value without looking at their flags, so two
        // chunks whose required fields are both unset and still 0 match at this point.
        if (this.currentTime != syncChunk.currentTime) {
            return false;
        }
        // Each optional field follows the same rule: if either side has it, both must have it and
        // the values must be equal; if neither has it, the check moves on.
        boolean isSetChunkHighUSN = isSetChunkHighUSN();
        boolean isSetChunkHighUSN2 = syncChunk.isSetChunkHighUSN();
        if ((isSetChunkHighUSN || isSetChunkHighUSN2) && !(isSetChunkHighUSN && isSetChunkHighUSN2 && this.chunkHighUSN == syncChunk.chunkHighUSN)) {
            return false;
        }
        if (this.updateCount != syncChunk.updateCount) {
            return false;
        }
        boolean isSetNotes = isSetNotes();
        boolean isSetNotes2 = syncChunk.isSetNotes();
        // List.equals compares size and then each element in order, so the same notes in another
        // order make the chunks unequal. Notes set to an empty list also differ from notes left
        // null.
        if ((isSetNotes || isSetNotes2) && !(isSetNotes && isSetNotes2 && this.notes.equals(syncChunk.notes))) {
            return false;
        }
        boolean isSetNotebooks = isSetNotebooks();
        boolean isSetNotebooks2 = syncChunk.isSetNotebooks();
        if ((isSetNotebooks || isSetNotebooks2) && !(isSetNotebooks && isSetNotebooks2 && this.notebooks.equals(syncChunk.notebooks))) {
            return false;
        }
        // These checks run in a different order from write; that does not change the result,
        // because every check must pass for true.
        boolean isSetWorkspaces = isSetWorkspaces();
        boolean isSetWorkspaces2 = syncChunk.isSetWorkspaces();
        if ((isSetWorkspaces || isSetWorkspaces2) && !(isSetWorkspaces && isSetWorkspaces2 && this.workspaces.equals(syncChunk.workspaces))) {
            return false;
        }
        boolean isSetTags = isSetTags();
        boolean isSetTags2 = syncChunk.isSetTags();
        if ((isSetTags || isSetTags2) && !(isSetTags && isSetTags2 && this.tags.equals(syncChunk.tags))) {
            return false;
        }
        boolean isSetSearches = isSetSearches();
        boolean isSetSearches2 = syncChunk.isSetSearches();
        if ((isSetSearches || isSetSearches2) && !(isSetSearches && isSetSearches2 && this.searches.equals(syncChunk.searches))) {
            return false;
        }
        boolean isSetResources = isSetResources();
        boolean isSetResources2 = syncChunk.isSetResources();
        if ((isSetResources || isSetResources2) && !(isSetResources && isSetResources2 && this.resources.equals(syncChunk.resources))) {
            return false;
        }
        boolean isSetExpungedNotes = isSetExpungedNotes();
        boolean isSetExpungedNotes2 = syncChunk.isSetExpungedNotes();
        if ((isSetExpungedNotes || isSetExpungedNotes2) && !(isSetExpungedNotes && isSetExpungedNotes2 && this.expungedNotes.equals(syncChunk.expungedNotes))) {
            return false;
        }
        boolean isSetExpungedNotebooks = isSetExpungedNotebooks();
        boolean isSetExpungedNotebooks2 = syncChunk.isSetExpungedNotebooks();
        if ((isSetExpungedNotebooks || isSetExpungedNotebooks2) && !(isSetExpungedNotebooks && isSetExpungedNotebooks2 && this.expungedNotebooks.equals(syncChunk.expungedNotebooks))) {
            return false;
        }
        boolean isSetExpungedWorkspaces = isSetExpungedWorkspaces();
        boolean isSetExpungedWorkspaces2 = syncChunk.isSetExpungedWorkspaces();
        if ((isSetExpungedWorkspaces || isSetExpungedWorkspaces2) && !(isSetExpungedWorkspaces && isSetExpungedWorkspaces2 && this.expungedWorkspaces.equals(syncChunk.expungedWorkspaces))) {
            return false;
        }
        boolean isSetExpungedTags = isSetExpungedTags();
        boolean isSetExpungedTags2 = syncChunk.isSetExpungedTags();
        if ((isSetExpungedTags || isSetExpungedTags2) && !(isSetExpungedTags && isSetExpungedTags2 && this.expungedTags.equals(syncChunk.expungedTags))) {
            return false;
        }
        boolean isSetExpungedSearches = isSetExpungedSearches();
        boolean isSetExpungedSearches2 = syncChunk.isSetExpungedSearches();
        if ((isSetExpungedSearches || isSetExpungedSearches2) && !(isSetExpungedSearches && isSetExpungedSearches2 && this.expungedSearches.equals(syncChunk.expungedSearches))) {
            return false;
        }
        boolean isSetLinkedNotebooks = isSetLinkedNotebooks();
        boolean isSetLinkedNotebooks2 = syncChunk.isSetLinkedNotebooks();
        if ((isSetLinkedNotebooks || isSetLinkedNotebooks2) && !(isSetLinkedNotebooks && isSetLinkedNotebooks2 && this.linkedNotebooks.equals(syncChunk.linkedNotebooks))) {
            return false;
        }
        boolean isSetExpungedLinkedNotebooks = isSetExpungedLinkedNotebooks();
        boolean isSetExpungedLinkedNotebooks2 = syncChunk.isSetExpungedLinkedNotebooks();
        if ((isSetExpungedLinkedNotebooks || isSetExpungedLinkedNotebooks2) && !(isSetExpungedLinkedNotebooks && isSetExpungedLinkedNotebooks2 && this.expungedLinkedNotebooks.equals(syncChunk.expungedLinkedNotebooks))) {
            return false;
        }
        boolean isSetPreferences = isSetPreferences();
        boolean isSetPreferences2 = syncChunk.isSetPreferences();
        // Two present preferences are compared with the preferences struct's own equals.
        if ((isSetPreferences || isSetPreferences2) && !(isSetPreferences && isSetPreferences2 && this.preferences.equals(syncChunk.preferences))) {
            return false;
        }
        boolean isSetNotesNoLongerSharedWithMe = isSetNotesNoLongerSharedWithMe();
        boolean isSetNotesNoLongerSharedWithMe2 = syncChunk.isSetNotesNoLongerSharedWithMe();
        if ((isSetNotesNoLongerSharedWithMe || isSetNotesNoLongerSharedWithMe2) && !(isSetNotesNoLongerSharedWithMe && isSetNotesNoLongerSharedWithMe2 && this.notesNoLongerSharedWithMe.equals(syncChunk.notesNoLongerSharedWithMe))) {
            return false;
        }
        boolean isSetLinkedAccounts = isSetLinkedAccounts();
        boolean isSetLinkedAccounts2 = syncChunk.isSetLinkedAccounts();
        if ((isSetLinkedAccounts || isSetLinkedAccounts2) && !(isSetLinkedAccounts && isSetLinkedAccounts2 && this.linkedAccounts.equals(syncChunk.linkedAccounts))) {
            return false;
        }
        boolean isSetExpungedLinkedAccounts = isSetExpungedLinkedAccounts();
        boolean isSetExpungedLinkedAccounts2 = syncChunk.isSetExpungedLinkedAccounts();
        // The last optional field is folded into the return: absent on both sides gives true,
        // otherwise both must be present and equal.
        if (!isSetExpungedLinkedAccounts && !isSetExpungedLinkedAccounts2) {
            return true;
        }
        return isSetExpungedLinkedAccounts && isSetExpungedLinkedAccounts2 && this.expungedLinkedAccounts.equals(syncChunk.expungedLinkedAccounts);
    }

    /**
     * Creates the list on the first call, so after any addTo call the field counts as set and
     * write includes it. Entries are appended in call order, which is the order write emits them.
     */
    public void addToExpungedLinkedAccounts(String guid) {
        if (this.expungedLinkedAccounts == null) {
            this.expungedLinkedAccounts = new ArrayList();
        }
        this.expungedLinkedAccounts.add(guid);
    }

    public void addToExpungedLinkedNotebooks(String guid) {
        if (this.expungedLinkedNotebooks == null) {
            this.expungedLinkedNotebooks = new ArrayList();
        }
        this.expungedLinkedNotebooks.add(guid);
    }

    public void addToExpungedNotebooks(String guid) {
        if (this.expungedNotebooks == null) {
            this.expungedNotebooks = new ArrayList();
        }
        this.expungedNotebooks.add(guid);
    }

    public void addToExpungedNotes(String guid) {
        if (this.expungedNotes == null) {
            this.expungedNotes = new ArrayList();
        }
        this.expungedNotes.add(guid);
    }

    public void addToExpungedSearches(String guid) {
        if (this.expungedSearches == null) {
            this.expungedSearches = new ArrayList();
        }
        this.expungedSearches.add(guid);
    }

    public void addToExpungedTags(String guid) {
        if (this.expungedTags == null) {
            this.expungedTags = new ArrayList();
        }
        this.expungedTags.add(guid);
    }

    public void addToExpungedWorkspaces(String guid) {
        if (this.expungedWorkspaces == null) {
            this.expungedWorkspaces = new ArrayList();
        }
        this.expungedWorkspaces.add(guid);
    }

    /**
     * Same lazy creation for struct lists; an ArrayList is created here only when the field was
     * null, so a list given earlier to setLinkedAccounts is appended to in place.
     */
    public void addToLinkedAccounts(LinkedAccount linkedAccount) {
        if (this.linkedAccounts == null) {
            this.linkedAccounts = new ArrayList();
        }
        this.linkedAccounts.add(linkedAccount);
    }

    public void addToLinkedNotebooks(LinkedNotebook linkedNotebook) {
        if (this.linkedNotebooks == null) {
            this.linkedNotebooks = new ArrayList();
        }
        this.linkedNotebooks.add(linkedNotebook);
    }

    public void addToNotebooks(NoteRefStruct noteRefStruct) {
        if (this.notebooks == null) {
            this.notebooks = new ArrayList();
        }
        this.notebooks.add(noteRefStruct);
    }

    /**
     * Appending to a list that came from getNotes or setNotes modifies that same list object.
     */
    public void addToNotes(Note note) {
        if (this.notes == null) {
            this.notes = new ArrayList();
        }
        this.notes.add(note);
    }

    public void addToNotesNoLongerSharedWithMe(String guid) {
        if (this.notesNoLongerSharedWithMe == null) {
            this.notesNoLongerSharedWithMe = new ArrayList();
        }
        this.notesNoLongerSharedWithMe.add(guid);
    }

    public void addToResources(Resource2 resource2) {
        if (this.resources == null) {
            this.resources = new ArrayList();
        }
        this.resources.add(resource2);
    }

    public void addToSearches(SavedSearch savedSearch) {
        if (this.searches == null) {
            this.searches = new ArrayList();
        }
        this.searches.add(savedSearch);
    }

    public void addToTags(Tag tag) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }
        this.tags.add(tag);
    }

    public void addToWorkspaces(Workspace workspace2) {
        if (this.workspaces == null) {
            this.workspaces = new ArrayList();
        }
        this.workspaces.add(workspace2);
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        // A null protocol fails here before anything is consumed from the stream.
        Objects.requireNonNull(tProtocol);

        // Reads field by field until the stop marker. Fields may arrive in any order, and a
        // repeated id overwrites the earlier value, because each list case builds a new ArrayList.
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // Type 0 is the stop marker. Validation runs only here, so a stream missing
            // currentTime or updateCount throws after the whole struct has been consumed. Members
            // absent from the stream keep whatever this instance held before, including its set
            // flags.
            if (field.type == 0) {
                validate();
                return;
            }
            // One counter serves every list case. It is declared anew on each pass and only one
            // case runs per pass, so it always starts at 0.
            int i = 0;
            // Each case accepts its field only with the expected type code and otherwise skips the
            // value, so a field of the wrong type is dropped rather than misread.
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        this.currentTime = tProtocol.readI64();
                        setCurrentTimeIsSet(true);
                        break;
                    } else {
                        // skip consumes the whole value of the given type, including any nested
                        // content, so the stream stays aligned on the next field header; the depth
                        // bound passed is Integer.MAX_VALUE.
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // chunkHighUSN is optional, so its flag is raised only when field 2 actually
                // arrives as a 32-bit integer.
                case 2:
                    if (field.type == 8) {
                        this.chunkHighUSN = tProtocol.readI32();
                        setChunkHighUSNIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // updateCount read as a 32-bit integer; a missing or mistyped field 3 leaves its
                // flag down and validate rejects the chunk at the stop marker.
                case 3:
                    if (field.type == 8) {
                        this.updateCount = tProtocol.readI32();
                        setUpdateCountIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    // The list header supplies the element count, used both as the ArrayList
                    // capacity and as the loop bound. A count of 0 leaves an empty but present
                    // list.
                    if (field.type == 15) {
                        TList notesList = tProtocol.readListBegin();
                        this.notes = new ArrayList(notesList.size);
                        while (i < notesList.size) {
                            // Each element is a fresh struct filled by its own read before it is
                            // appended, so elements keep their stream order.
                            Note note = new Note();
                            note.read(tProtocol);
                            this.notes.add(note);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 5 fills notebooks with NoteRefStruct elements, the same element type write
                // emits for id 5.
                case 5:
                    if (field.type == 15) {
                        TList notebooksList = tProtocol.readListBegin();
                        this.notebooks = new ArrayList(notebooksList.size);
                        while (i < notebooksList.size) {
                            NoteRefStruct noteRefStruct = new NoteRefStruct();
                            noteRefStruct.read(tProtocol);
                            this.notebooks.add(noteRefStruct);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Tags, field 6, read as a struct list.
                case 6:
                    if (field.type == 15) {
                        TList tagsList = tProtocol.readListBegin();
                        this.tags = new ArrayList(tagsList.size);
                        while (i < tagsList.size) {
                            Tag tag = new Tag();
                            tag.read(tProtocol);
                            this.tags.add(tag);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Saved searches, field 7, read as a struct list.
                case 7:
                    if (field.type == 15) {
                        TList searchesList = tProtocol.readListBegin();
                        this.searches = new ArrayList(searchesList.size);
                        while (i < searchesList.size) {
                            SavedSearch savedSearch = new SavedSearch();
                            savedSearch.read(tProtocol);
                            this.searches.add(savedSearch);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Resources, field 8, read as a struct list.
                case 8:
                    if (field.type == 15) {
                        TList resourcesList = tProtocol.readListBegin();
                        this.resources = new ArrayList(resourcesList.size);
                        while (i < resourcesList.size) {
                            Resource2 resource2 = new Resource2();
                            resource2.read(tProtocol);
                            this.resources.add(resource2);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 9:
                    if (field.type == 15) {
                        TList expungedNotesList = tProtocol.readListBegin();
                        this.expungedNotes = new ArrayList(expungedNotesList.size);
                        while (i < expungedNotesList.size) {
                            // String lists read each entry with readString; a header count of 3
                            // reads exactly three strings and then returns to the field loop.
                            this.expungedNotes.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 10 fills expungedNotebooks, mirroring the write side.
                case 10:
                    if (field.type == 15) {
                        TList expungedNotebooksList = tProtocol.readListBegin();
                        this.expungedNotebooks = new ArrayList(expungedNotebooksList.size);
                        while (i < expungedNotebooksList.size) {
                            this.expungedNotebooks.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 11, expunged tag identifiers.
                case 11:
                    if (field.type == 15) {
                        TList expungedTagsList = tProtocol.readListBegin();
                        this.expungedTags = new ArrayList(expungedTagsList.size);
                        while (i < expungedTagsList.size) {
                            this.expungedTags.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 12, expunged search identifiers.
                case 12:
                    if (field.type == 15) {
                        TList expungedSearchesList = tProtocol.readListBegin();
                        this.expungedSearches = new ArrayList(expungedSearchesList.size);
                        while (i < expungedSearchesList.size) {
                            this.expungedSearches.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 13, linked notebook structs.
                case 13:
                    if (field.type == 15) {
                        TList linkedNotebooksList = tProtocol.readListBegin();
                        this.linkedNotebooks = new ArrayList(linkedNotebooksList.size);
                        while (i < linkedNotebooksList.size) {
                            LinkedNotebook linkedNotebook = new LinkedNotebook();
                            linkedNotebook.read(tProtocol);
                            this.linkedNotebooks.add(linkedNotebook);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 14, expunged linked notebook identifiers.
                case 14:
                    if (field.type == 15) {
                        TList expungedLinkedNotebooksList = tProtocol.readListBegin();
                        this.expungedLinkedNotebooks = new ArrayList(expungedLinkedNotebooksList.size);
                        while (i < expungedLinkedNotebooksList.size) {
                            this.expungedLinkedNotebooks.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 15:
                    // A new Preferences object replaces any earlier value and is filled in place
                    // from the stream.
                    if (field.type == 12) {
                        this.preferences = new Preferences();
                        this.preferences.read(tProtocol);
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 16 fills notesNoLongerSharedWithMe with strings.
                case 16:
                    if (field.type == 15) {
                        TList notesNoLongerSharedList = tProtocol.readListBegin();
                        this.notesNoLongerSharedWithMe = new ArrayList(notesNoLongerSharedList.size);
                        while (i < notesNoLongerSharedList.size) {
                            this.notesNoLongerSharedWithMe.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 17, linked account structs.
                case 17:
                    if (field.type == 15) {
                        TList linkedAccountsList = tProtocol.readListBegin();
                        this.linkedAccounts = new ArrayList(linkedAccountsList.size);
                        while (i < linkedAccountsList.size) {
                            LinkedAccount linkedAccount = new LinkedAccount();
                            linkedAccount.read(tProtocol);
                            this.linkedAccounts.add(linkedAccount);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 18, expunged linked account identifiers.
                case 18:
                    if (field.type == 15) {
                        TList expungedLinkedAccountsList = tProtocol.readListBegin();
                        this.expungedLinkedAccounts = new ArrayList(expungedLinkedAccountsList.size);
                        while (i < expungedLinkedAccountsList.size) {
                            this.expungedLinkedAccounts.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Ids 19 and 20 come after 18 here, as in write.
                case 19:
                    if (field.type == 15) {
                        TList workspacesList = tProtocol.readListBegin();
                        this.workspaces = new ArrayList(workspacesList.size);
                        while (i < workspacesList.size) {
                            Workspace workspace2 = new Workspace();
                            workspace2.read(tProtocol);
                            this.workspaces.add(workspace2);
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Field 20, expunged workspace identifiers, the highest id this struct knows.
                case 20:
                    if (field.type == 15) {
                        TList expungedWorkspacesList = tProtocol.readListBegin();
                        this.expungedWorkspaces = new ArrayList(expungedWorkspacesList.size);
                        while (i < expungedWorkspacesList.size) {
                            this.expungedWorkspaces.add(tProtocol.readString());
                            i++;
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Any id outside 1 to 20 is skipped, so extra fields in the stream do not stop
                // parsing.
                default:
                    TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
