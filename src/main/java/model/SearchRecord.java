/*
 * Holds one logged search as seven optional Thrift fields, ids 1 to 7, and moves them to and from
 * a protocol. The query, filter, scope and note GUID count as set when non-null. The three
 * primitives, searchTime, noteCount and noteRank, keep presence flags in one shared array that
 * their setters, unset methods and read update. read dispatches on field id, checks each type code
 * and skips anything unknown or mistyped; write emits only set fields in id order, then a stop
 * marker. equals and toString follow the same presence rules, so an unset field never affects a
 * comparison or the printed text.
 */
package model;

/**
 * One search for the search log: the query, its filter and scope, when it ran, how many notes it found, and the note picked from the results with its rank.
 */
public class SearchRecord implements com.evernote.thrift.TBase<SearchRecord>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField userQueryDesc = new com.evernote.thrift.protocol.TField("userQuery", (byte)11, (short)1);
  /**
   * Type code 12 marks a nested struct; write hands the filter its own write call between
   * writeFieldBegin and writeFieldEnd.
   */
  private static final com.evernote.thrift.protocol.TField noteFilterDesc = new com.evernote.thrift.protocol.TField("noteFilter", (byte)12, (short)2);
  /**
   * The scope travels as type 8, a 32-bit int, holding the enum's getValue number rather than its
   * name.
   */
  private static final com.evernote.thrift.protocol.TField searchScopeDesc = new com.evernote.thrift.protocol.TField("searchScope", (byte)8, (short)3);
  /**
   * Type 10 is a 64-bit int, matching the long and the readI64 and writeI64 calls.
   */
  private static final com.evernote.thrift.protocol.TField searchTimeDesc = new com.evernote.thrift.protocol.TField("searchTime", (byte)10, (short)4);
  private static final com.evernote.thrift.protocol.TField noteCountDesc = new com.evernote.thrift.protocol.TField("noteCount", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField selectedNoteGUIDDesc = new com.evernote.thrift.protocol.TField("selectedNoteGUID", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField noteRankDesc = new com.evernote.thrift.protocol.TField("noteRank", (byte)8, (short)7);

  private String userQuery;
  private app.thrift.messages.NoteFilter noteFilter;
  private SearchScope searchScope;
  private long searchTime;
  private int noteCount;
  private String selectedNoteGUID;
  private int noteRank;

  /** Presence bits of the primitive fields: 0 searchTime, 1 noteCount, 2 noteRank. */
  private boolean[] __isset_vector = new boolean[3];

  public SearchRecord() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SearchRecord(SearchRecord other) {
    // Flags are copied first, then all three primitive values unconditionally, so an unset
    // primitive keeps its stored number in the copy too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.userQuery != null) {
      this.userQuery = other.userQuery;
    }
    if (other.noteFilter != null) {
      // Builds a new filter object from the source's filter instead of reusing the source's
      // reference.
      this.noteFilter = new app.thrift.messages.NoteFilter(other.noteFilter);
    }
    if (other.searchScope != null) {
      // Enum constants and Strings are immutable, so assigning the same reference is enough.
      this.searchScope = other.searchScope;
    }
    this.searchTime = other.searchTime;
    this.noteCount = other.noteCount;
    if (other.selectedNoteGUID != null) {
      this.selectedNoteGUID = other.selectedNoteGUID;
    }
    this.noteRank = other.noteRank;
  }

  public SearchRecord deepCopy() {
    return new SearchRecord(this);
  }

  public String getUserQuery() {
    return this.userQuery;
  }

  public void setUserQuery(String userQuery) {
    this.userQuery = userQuery;
  }

  public void unsetUserQuery() {
    this.userQuery = null;
  }

  /** Returns true if field userQuery is set (has been assigned a value). */
  public boolean isSetUserQuery() {
    return this.userQuery != null;
  }

  public void setUserQueryIsSet(boolean value) {
    if (!value) {
      this.userQuery = null;
    }
  }

  public app.thrift.messages.NoteFilter getNoteFilter() {
    return this.noteFilter;
  }

  public void setNoteFilter(app.thrift.messages.NoteFilter noteFilter) {
    // Stores the caller's filter object, so later changes to it show in this record and in what
    // write emits; null unsets the field.
    this.noteFilter = noteFilter;
  }

  public void unsetNoteFilter() {
    this.noteFilter = null;
  }

  /** Returns true if field noteFilter is set (has been assigned a value). */
  public boolean isSetNoteFilter() {
    return this.noteFilter != null;
  }

  public void setNoteFilterIsSet(boolean value) {
    if (!value) {
      this.noteFilter = null;
    }
  }

  public SearchScope getSearchScope() {
    return this.searchScope;
  }

  public void setSearchScope(SearchScope searchScope) {
    this.searchScope = searchScope;
  }

  public void unsetSearchScope() {
    this.searchScope = null;
  }

  /** Returns true if field searchScope is set (has been assigned a value). */
  public boolean isSetSearchScope() {
    return this.searchScope != null;
  }

  public void setSearchScopeIsSet(boolean value) {
    if (!value) {
      this.searchScope = null;
    }
  }

  public long getSearchTime() {
    return this.searchTime;
  }

  public void setSearchTime(long searchTime) {
    this.searchTime = searchTime;
    // Without this flag, write, equals and toString would ignore the time even though the field
    // holds it.
    setSearchTimeIsSet(true);
  }

  public void unsetSearchTime() {
    // Clears only the flag; searchTime keeps its number and getSearchTime still returns it.
    __isset_vector[0] = false;
  }

  /** Returns true if field searchTime is set (has been assigned a value). */
  public boolean isSetSearchTime() {
    return __isset_vector[0];
  }

  public void setSearchTimeIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public int getNoteCount() {
    return this.noteCount;
  }

  public void setNoteCount(int noteCount) {
    this.noteCount = noteCount;
    // Sets the flag as well, so a count of 0 is still written and compared.
    setNoteCountIsSet(true);
  }

  public void unsetNoteCount() {
    __isset_vector[1] = false;
  }

  /** Returns true if field noteCount is set (has been assigned a value). */
  public boolean isSetNoteCount() {
    return __isset_vector[1];
  }

  public void setNoteCountIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public String getSelectedNoteGUID() {
    return this.selectedNoteGUID;
  }

  public void setSelectedNoteGUID(String selectedNoteGUID) {
    this.selectedNoteGUID = selectedNoteGUID;
  }

  public void unsetSelectedNoteGUID() {
    this.selectedNoteGUID = null;
  }

  /** Returns true if field selectedNoteGUID is set (has been assigned a value). */
  public boolean isSetSelectedNoteGUID() {
    return this.selectedNoteGUID != null;
  }

  public void setSelectedNoteGUIDIsSet(boolean value) {
    if (!value) {
      this.selectedNoteGUID = null;
    }
  }

  public int getNoteRank() {
    return this.noteRank;
  }

  public void setNoteRank(int noteRank) {
    this.noteRank = noteRank;
    setNoteRankIsSet(true);
  }

  public void unsetNoteRank() {
    // Clears only the flag; noteRank keeps its number and getNoteRank still returns it.
    __isset_vector[2] = false;
  }

  /** Returns true if field noteRank is set (has been assigned a value). */
  public boolean isSetNoteRank() {
    return __isset_vector[2];
  }

  public void setNoteRankIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SearchRecord))
      return false;
    if (this == that)
      return true;
    SearchRecord other = (SearchRecord) that;
    // Every field follows the same three cases: unset on both sides is a match, set on one side
    // only is a mismatch, and set on both compares the values.
    if (this.isSetUserQuery() || other.isSetUserQuery()) {
      if (!(this.isSetUserQuery() && other.isSetUserQuery()))
        return false;
      if (!this.userQuery.equals(other.userQuery))
        return false;
    }
    if (this.isSetNoteFilter() || other.isSetNoteFilter()) {
      if (!(this.isSetNoteFilter() && other.isSetNoteFilter()))
        return false;
      // The nested comparison is left to NoteFilter's equals.
      if (!this.noteFilter.equals(other.noteFilter))
        return false;
    }
    if (this.isSetSearchScope() || other.isSetSearchScope()) {
      if (!(this.isSetSearchScope() && other.isSetSearchScope()))
        return false;
      // Enum constants are single instances, so equals here is the same as comparing references.
      if (!this.searchScope.equals(other.searchScope))
        return false;
    }
    if (this.isSetSearchTime() || other.isSetSearchTime()) {
      if (!(this.isSetSearchTime() && other.isSetSearchTime()))
        return false;
      // Primitives are compared with != since they have no equals method.
      if (this.searchTime != other.searchTime)
        return false;
    }
    if (this.isSetNoteCount() || other.isSetNoteCount()) {
      if (!(this.isSetNoteCount() && other.isSetNoteCount()))
        return false;
      if (this.noteCount != other.noteCount)
        return false;
    }
    if (this.isSetSelectedNoteGUID() || other.isSetSelectedNoteGUID()) {
      if (!(this.isSetSelectedNoteGUID() && other.isSetSelectedNoteGUID()))
        return false;
      if (!this.selectedNoteGUID.equals(other.selectedNoteGUID))
        return false;
    }
    if (this.isSetNoteRank() || other.isSetNoteRank()) {
      if (!(this.isSetNoteRank() && other.isSetNoteRank()))
        return false;
      if (this.noteRank != other.noteRank)
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker that write ends with; it ends the loop.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // userQuery
          if (field.type == 11) {
            this.userQuery = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noteFilter
          if (field.type == 12) {
            // A new NoteFilter replaces any earlier one before the nested struct is read into it.
            this.noteFilter = new app.thrift.messages.NoteFilter();
            this.noteFilter.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // searchScope
          if (field.type == 8) {
            // findByValue maps 1 to PERSONAL and 2 to BUSINESS; any other number, e.g. 3, yields
            // null and leaves searchScope unset after the read.
            this.searchScope = SearchScope.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // searchTime
          if (field.type == 10) {
            this.searchTime = iprot.readI64();
            // Presence is marked by hand for primitives, so a time of 0 read here still counts as
            // set.
            setSearchTimeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // noteCount
          if (field.type == 8) {
            this.noteCount = iprot.readI32();
            setNoteCountIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // selectedNoteGUID
          if (field.type == 11) {
            this.selectedNoteGUID = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // noteRank
          if (field.type == 8) {
            this.noteRank = iprot.readI32();
            setNoteRankIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped, so extra fields in the stream do not stop the read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetUserQuery()) {
      oprot.writeFieldBegin(userQueryDesc);
      oprot.writeString(this.userQuery);
      oprot.writeFieldEnd();
    }
    if (isSetNoteFilter()) {
      oprot.writeFieldBegin(noteFilterDesc);
      this.noteFilter.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetSearchScope()) {
      oprot.writeFieldBegin(searchScopeDesc);
      // Writes the enum's number, e.g. 2 for BUSINESS, which findByValue maps back when the record
      // is read.
      oprot.writeI32(this.searchScope.getValue());
      oprot.writeFieldEnd();
    }
    // Checked through the flag, so a set time of 0 is still written while an unset one is left
    // out.
    if (isSetSearchTime()) {
      oprot.writeFieldBegin(searchTimeDesc);
      oprot.writeI64(this.searchTime);
      oprot.writeFieldEnd();
    }
    if (isSetNoteCount()) {
      oprot.writeFieldBegin(noteCountDesc);
      oprot.writeI32(this.noteCount);
      oprot.writeFieldEnd();
    }
    if (isSetSelectedNoteGUID()) {
      oprot.writeFieldBegin(selectedNoteGUIDDesc);
      oprot.writeString(this.selectedNoteGUID);
      oprot.writeFieldEnd();
    }
    if (isSetNoteRank()) {
      oprot.writeFieldBegin(noteRankDesc);
      oprot.writeI32(this.noteRank);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct; read's loop breaks on it.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SearchRecord(");
    // first decides whether a separator is needed, so with only noteCount 5 set the text is
    // SearchRecord(noteCount:5).
    boolean first = true;
    if (isSetUserQuery()) {
      if (!first) sb.append(", ");
      sb.append("userQuery:").append(this.userQuery);
      first = false;
    }
    if (isSetNoteFilter()) {
      if (!first) sb.append(", ");
      // Appends the filter through its own toString form.
      sb.append("noteFilter:").append(this.noteFilter);
      first = false;
    }
    if (isSetSearchScope()) {
      if (!first) sb.append(", ");
      // Prints the enum constant's name, e.g. BUSINESS, not its wire number.
      sb.append("searchScope:").append(this.searchScope);
      first = false;
    }
    if (isSetSearchTime()) {
      if (!first) sb.append(", ");
      sb.append("searchTime:").append(this.searchTime);
      first = false;
    }
    if (isSetNoteCount()) {
      if (!first) sb.append(", ");
      sb.append("noteCount:").append(this.noteCount);
      first = false;
    }
    if (isSetSelectedNoteGUID()) {
      if (!first) sb.append(", ");
      sb.append("selectedNoteGUID:").append(this.selectedNoteGUID);
      first = false;
    }
    if (isSetNoteRank()) {
      if (!first) sb.append(", ");
      sb.append("noteRank:").append(this.noteRank);
      first = false;
    }
    return sb.append(")").toString();
  }
}
