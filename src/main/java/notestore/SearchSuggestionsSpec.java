/*
 * Holds one optional integer, the maximum number of type-ahead suggestions, and moves it to and
 * from the Thrift wire form. An int can't be null, so a separate presence bit records whether the
 * value is set. The setter and read turn the bit on and unset turns it off, while equals, write
 * and toString consult only that bit.
 */
package notestore;

/**
 * What findSearchSuggestions returns: at most this many type-ahead suggestions.
 */
public class SearchSuggestionsSpec implements com.evernote.thrift.TBase<SearchSuggestionsSpec>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField maxTypeAheadSuggestionsDesc = new com.evernote.thrift.protocol.TField("maxTypeAheadSuggestions", (byte)8, (short)1);

  /**
   * Keeps its last value after unsetMaxTypeAheadSuggestions, and the getter returns it whatever
   * the presence bit says (0 if it was never set).
   */
  private int maxTypeAheadSuggestions;

  /** Presence bits of the primitive fields: 0 maxTypeAheadSuggestions. */
  private boolean[] __isset_vector = new boolean[1];

  public SearchSuggestionsSpec() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SearchSuggestionsSpec(SearchSuggestionsSpec other) {
    // Copying the whole vector carries the bit over, so an unset source yields an unset copy even
    // though the int is copied too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.maxTypeAheadSuggestions = other.maxTypeAheadSuggestions;
  }

  public SearchSuggestionsSpec deepCopy() {
    return new SearchSuggestionsSpec(this);
  }

  public int getMaxTypeAheadSuggestions() {
    return this.maxTypeAheadSuggestions;
  }

  public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
    this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
    setMaxTypeAheadSuggestionsIsSet(true);
  }

  public void unsetMaxTypeAheadSuggestions() {
    // Only the bit is cleared; the stored number stays.
    __isset_vector[0] = false;
  }

  /** Returns true if field maxTypeAheadSuggestions is set (has been assigned a value). */
  public boolean isSetMaxTypeAheadSuggestions() {
    return __isset_vector[0];
  }

  public void setMaxTypeAheadSuggestionsIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SearchSuggestionsSpec))
      return false;
    if (this == that)
      return true;
    SearchSuggestionsSpec other = (SearchSuggestionsSpec) that;
    // Values are compared only when both sides are set: two specs that are both unset are equal
    // even if one holds 5 and the other 7 internally.
    if (this.isSetMaxTypeAheadSuggestions() || other.isSetMaxTypeAheadSuggestions()) {
      if (!(this.isSetMaxTypeAheadSuggestions() && other.isSetMaxTypeAheadSuggestions()))
        return false;
      if (this.maxTypeAheadSuggestions != other.maxTypeAheadSuggestions)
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
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // maxTypeAheadSuggestions
          // Type code 8 is Thrift's i32; a field id 1 of any other type is skipped and leaves the
          // bit as it was.
          if (field.type == 8) {
            this.maxTypeAheadSuggestions = iprot.readI32();
            // Without this bit, write and equals would treat the value just read as absent.
            setMaxTypeAheadSuggestionsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetMaxTypeAheadSuggestions()) {
      // An unset spec writes only the stop field, so a reader sees the field as absent, not as 0.
      oprot.writeFieldBegin(maxTypeAheadSuggestionsDesc);
      oprot.writeI32(this.maxTypeAheadSuggestions);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SearchSuggestionsSpec(");
    boolean first = true;
    if (isSetMaxTypeAheadSuggestions()) {
      if (!first) sb.append(", ");
      // With the value set to 5 the result is SearchSuggestionsSpec(maxTypeAheadSuggestions:5);
      // when unset it is SearchSuggestionsSpec().
      sb.append("maxTypeAheadSuggestions:").append(this.maxTypeAheadSuggestions);
      first = false;
    }
    return sb.append(")").toString();
  }
}
