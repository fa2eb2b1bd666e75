/*
 * Holds one page of note search results and moves it across the Thrift protocol. read fills fields
 * by id and wire type until STOP, building each Note through its own read and each searched word
 * as a string; write always sends the two counts, sends the lists and context bytes only when
 * non-null, then STOP. Unlike the filter and spec classes it keeps no presence flags, so a count
 * of 0 can't be told from a missing one.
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
 * One page of a note search (findNotesMetadata): where the page starts, how many notes match in
 * all, the notes of the page, the words the server searched for and the search context bytes that
 * later searches send back.
 */
public class NoteListResponse implements TBase<NoteListResponse> {

    private static final TField START_INDEX_FIELD = new TField("startIndex", TType.I32, (short) 1);
    private static final TField TOTAL_NOTES_FIELD = new TField("totalNotes", TType.I32, (short) 2);
    private static final TField NOTES_FIELD = new TField("notes", TType.LIST, (short) 3);
    private static final TField SEARCHED_WORDS_FIELD = new TField("searchedWords", TType.LIST, (short) 5);
    /**
     * Id 8 is binary data under the STRING wire type, matched by readBinary and writeBinary.
     */
    private static final TField SEARCH_CONTEXT_BYTES_FIELD = new TField("searchContextBytes", TType.STRING, (short) 8);

    /**
     * Neither count has a set flag: a stream lacking them leaves 0 or the prior value, and write
     * always sends them.
     */
    private int startIndex;
    private int totalNotes;
    private List<Note> notes;
    private List<String> searchedWords;
    private byte[] searchContextBytes;

    public NoteListResponse() {
    }

    public int getStartIndex() { return this.startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
    public int getTotalNotes() { return this.totalNotes; }
    public void setTotalNotes(int totalNotes) { this.totalNotes = totalNotes; }
    public List<Note> getNotes() { return this.notes; }
    public void setNotes(List<Note> notes) { this.notes = notes; }
    public List<String> getSearchedWords() { return this.searchedWords; }
    public void setSearchedWords(List<String> searchedWords) { this.searchedWords = searchedWords; }
    public byte[] getSearchContextBytes() { return this.searchContextBytes; }
    public void setSearchContextBytes(byte[] searchContextBytes) { this.searchContextBytes = searchContextBytes; }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields not in the stream keep their current values, since nothing is reset before the
        // loop.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                this.startIndex = iprot.readI32();
            } else if (field.id == 2 && field.type == TType.I32) {
                this.totalNotes = iprot.readI32();
            } else if (field.id == 3 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // A list read replaces the earlier one; Math.max keeps a negative header size away
                // from the ArrayList constructor, which would throw, and such a size also makes
                // the loop run zero times.
                this.notes = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    Note note = new Note();
                    note.read(iprot);
                    this.notes.add(note);
                }
                iprot.readListEnd();
            } else if (field.id == 5 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.searchedWords = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    this.searchedWords.add(iprot.readString());
                }
                iprot.readListEnd();
            } else if (field.id == 8 && field.type == TType.STRING) {
                this.searchContextBytes = iprot.readBinary();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Written unconditionally, so a response built without setting them still sends startIndex
        // 0 and totalNotes 0.
        oprot.writeFieldBegin(START_INDEX_FIELD); oprot.writeI32(this.startIndex); oprot.writeFieldEnd();
        oprot.writeFieldBegin(TOTAL_NOTES_FIELD); oprot.writeI32(this.totalNotes); oprot.writeFieldEnd();
        if (this.notes != null) {
            oprot.writeFieldBegin(NOTES_FIELD);
            // The list header states element type and count before the elements, e.g. STRUCT and 3
            // for three notes; each note then writes its own fields.
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note note : this.notes) {
                note.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.searchedWords != null) {
            oprot.writeFieldBegin(SEARCHED_WORDS_FIELD);
            oprot.writeListBegin(new TList(TType.STRING, this.searchedWords.size()));
            for (String word : this.searchedWords) {
                oprot.writeString(word);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.searchContextBytes != null) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD); oprot.writeBinary(this.searchContextBytes); oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
