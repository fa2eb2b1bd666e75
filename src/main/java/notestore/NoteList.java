/*
 * Holds one page of note search results in plain fields and moves it to and from a Thrift
 * protocol. read fills the fields from the stream, write emits them, and the accessors let callers
 * build or inspect a page in between. An int cannot be null, so each of the three int fields pairs
 * with a boolean flag, and that flag is what tells a sent 0 from a value never given. Each of the
 * three lists counts as set exactly when it is non-null. read and write both key on the same
 * numbered TField constants, so an id or type change must be made in the constants and in read's
 * switch together.
 */
package notestore;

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
 * One page of a note search: where it starts, how many notes match in all, the notes, and the words the search used (EDAM NoteList). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class NoteList implements TBase<NoteList> {

  /**
   * Wire ids 1 to 6 with their types. The case labels in read repeat these ids, so the two must
   * agree, and write uses these objects to tag each field it emits.
   */
  private static final TField STARTINDEX_FIELD = new TField("startIndex", TType.I32, (short) 1);
  private static final TField TOTALNOTES_FIELD = new TField("totalNotes", TType.I32, (short) 2);
  private static final TField NOTES_FIELD = new TField("notes", TType.LIST, (short) 3);
  private static final TField STOPWORDS_FIELD = new TField("stopWords", TType.LIST, (short) 4);
  private static final TField SEARCHEDWORDS_FIELD = new TField("searchedWords", TType.LIST, (short) 5);
  private static final TField UPDATECOUNT_FIELD = new TField("updateCount", TType.I32, (short) 6);

  private int startIndex;
  /**
   * Becomes true once setStartIndex or read stores a value. write checks this flag, not the int,
   * so a page that starts at 0 is still sent when set. A start index that was never set is left
   * out, even though getStartIndex also returns 0 then.
   */
  private boolean startIndexIsSet;
  private int totalNotes;
  private boolean totalNotesIsSet;
  private List<Note> notes;
  private List<String> stopWords;
  private List<String> searchedWords;
  private int updateCount;
  private boolean updateCountIsSet;

  public NoteList() {
  }

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int value) {
    this.startIndex = value;
    this.startIndexIsSet = true;
  }

  public boolean isSetStartIndex() {
    return startIndexIsSet;
  }

  public int getTotalNotes() {
    return totalNotes;
  }

  public void setTotalNotes(int value) {
    this.totalNotes = value;
    this.totalNotesIsSet = true;
  }

  public boolean isSetTotalNotes() {
    return totalNotesIsSet;
  }

  /**
   * Returns the stored list itself, not a copy, so editing it changes what write later sends.
   */
  public List<Note> getNotes() {
    return notes;
  }

  /**
   * Passing null clears the field: isSetNotes then reports false and write leaves field 3 out.
   */
  public void setNotes(List<Note> value) {
    this.notes = value;
  }

  public boolean isSetNotes() {
    return notes != null;
  }

  /**
   * Creates the list on the first add, so an object built only by adds still reports the field as
   * set and writes it. For example, two adds on a fresh NoteList give a two-element list that is
   * sent as field 3.
   */
  public void addToNotes(Note element) {
    if (notes == null) {
      notes = new ArrayList<>();
    }
    notes.add(element);
  }

  public List<String> getStopWords() {
    return stopWords;
  }

  public void setStopWords(List<String> value) {
    this.stopWords = value;
  }

  public boolean isSetStopWords() {
    return stopWords != null;
  }

  public void addToStopWords(String element) {
    if (stopWords == null) {
      stopWords = new ArrayList<>();
    }
    stopWords.add(element);
  }

  public List<String> getSearchedWords() {
    return searchedWords;
  }

  public void setSearchedWords(List<String> value) {
    this.searchedWords = value;
  }

  public boolean isSetSearchedWords() {
    return searchedWords != null;
  }

  public void addToSearchedWords(String element) {
    if (searchedWords == null) {
      searchedWords = new ArrayList<>();
    }
    searchedWords.add(element);
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public void setUpdateCount(int value) {
    this.updateCount = value;
    this.updateCountIsSet = true;
  }

  public boolean isSetUpdateCount() {
    return updateCountIsSet;
  }

  /**
   * Reads fields until the STOP marker, in whatever order they arrive. Fields absent from the
   * stream keep their present values, so reading into a used object can mix old and new data. A
   * field id seen twice overwrites the earlier value, and a list is replaced by a freshly built
   * one.
   */
  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A known id with an unexpected wire type is skipped instead of read. This keeps the
          // stream aligned for the next field header and leaves the stored value and its flag as
          // they were.
          if (field.type == TType.I32) {
            startIndex = in.readI32();
            startIndexIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I32) {
            totalNotes = in.readI32();
            totalNotesIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            // The list is presized from the element count in the list header. Each element is then
            // read as a whole Note struct in turn, and readListEnd must follow the last one.
            notes = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              notes.add(readStruct(new Note(), in));
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            stopWords = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              stopWords.add(in.readString());
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.LIST) {
            TList list = in.readListBegin();
            searchedWords = new ArrayList<>(list.size);
            for (int k = 0; k < list.size; k++) {
              searchedWords.add(in.readString());
            }
            in.readListEnd();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.I32) {
            updateCount = in.readI32();
            updateCountIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Unknown ids are skipped whole, so a stream carrying extra fields still reads.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Closes every field, including skipped ones, before the next header is read.
      in.readFieldEnd();
    }
  }

  /**
   * Emits only the set fields, in id order 1 to 6, and ends with the stop marker that read's loop
   * waits for. Each list is headed by its element type and current size, and that size must match
   * the elements that follow. For example, notes holding 3 entries writes a STRUCT list header of
   * 3, then 3 Note structs.
   */
  @Override
  public void write(TProtocol out) throws TException {
    if (startIndexIsSet) {
      out.writeFieldBegin(STARTINDEX_FIELD);
      out.writeI32(startIndex);
      out.writeFieldEnd();
    }
    if (totalNotesIsSet) {
      out.writeFieldBegin(TOTALNOTES_FIELD);
      out.writeI32(totalNotes);
      out.writeFieldEnd();
    }
    if (notes != null) {
      out.writeFieldBegin(NOTES_FIELD);
      out.writeListBegin(new TList(TType.STRUCT, notes.size()));
      for (Note e : notes) {
        e.write(out);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (stopWords != null) {
      out.writeFieldBegin(STOPWORDS_FIELD);
      out.writeListBegin(new TList(TType.STRING, stopWords.size()));
      for (String e : stopWords) {
        out.writeString(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (searchedWords != null) {
      out.writeFieldBegin(SEARCHEDWORDS_FIELD);
      out.writeListBegin(new TList(TType.STRING, searchedWords.size()));
      for (String e : searchedWords) {
        out.writeString(e);
      }
      out.writeListEnd();
      out.writeFieldEnd();
    }
    if (updateCountIsSet) {
      out.writeFieldBegin(UPDATECOUNT_FIELD);
      out.writeI32(updateCount);
      out.writeFieldEnd();
    }
    // Without this marker, a reader's field loop would run past the end of this struct.
    out.writeFieldStop();
  }

  /**
   * Reads a struct into the given fresh instance and returns it, so creating and reading an
   * element fit in one add call.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
