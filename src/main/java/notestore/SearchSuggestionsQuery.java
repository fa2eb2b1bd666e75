/*
 * Carries the two arguments of a search-suggestion request, a prefix string and a NoteFilter, and
 * converts them to and from the Thrift wire form. A field counts as present exactly when it is
 * non-null, so the setters, unset methods, equals, write and toString all follow one rule: a null
 * field is absent and is left out. read fills the fields from a protocol stream, and write emits
 * only the present ones, ending with a stop field.
 */
package notestore;

/**
 * Query of findSearchSuggestions: the typed prefix and the filter of the notes the suggestions come from.
 */
public class SearchSuggestionsQuery implements com.evernote.thrift.TBase<SearchSuggestionsQuery>, java.io.Serializable, Cloneable {
  /**
   * Field id 1 with type code 11, Thrift's string type; read checks for the same id and code.
   */
  private static final com.evernote.thrift.protocol.TField prefixDesc = new com.evernote.thrift.protocol.TField("prefix", (byte)11, (short)1);
  /**
   * Type code 12 is Thrift's struct type, so the whole filter is nested as one struct under field
   * id 2.
   */
  private static final com.evernote.thrift.protocol.TField contextFilterDesc = new com.evernote.thrift.protocol.TField("contextFilter", (byte)12, (short)2);

  private String prefix;
  private app.thrift.messages.NoteFilter contextFilter;

  public SearchSuggestionsQuery() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SearchSuggestionsQuery(SearchSuggestionsQuery other) {
    // Strings are immutable, so the copy can share the same prefix object.
    if (other.prefix != null) {
      this.prefix = other.prefix;
    }
    if (other.contextFilter != null) {
      // The copy holds a new NoteFilter made from other's filter, not the same object.
      this.contextFilter = new app.thrift.messages.NoteFilter(other.contextFilter);
    }
  }

  public SearchSuggestionsQuery deepCopy() {
    return new SearchSuggestionsQuery(this);
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void unsetPrefix() {
    this.prefix = null;
  }

  /** Returns true if field prefix is set (has been assigned a value). */
  public boolean isSetPrefix() {
    return this.prefix != null;
  }

  /**
   * Presence means non-null, so false clears the prefix and true changes nothing; a value can only
   * come from setPrefix or read.
   */
  public void setPrefixIsSet(boolean value) {
    if (!value) {
      this.prefix = null;
    }
  }

  public app.thrift.messages.NoteFilter getContextFilter() {
    return this.contextFilter;
  }

  public void setContextFilter(app.thrift.messages.NoteFilter contextFilter) {
    this.contextFilter = contextFilter;
  }

  public void unsetContextFilter() {
    this.contextFilter = null;
  }

  /** Returns true if field contextFilter is set (has been assigned a value). */
  public boolean isSetContextFilter() {
    return this.contextFilter != null;
  }

  public void setContextFilterIsSet(boolean value) {
    if (!value) {
      this.contextFilter = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SearchSuggestionsQuery))
      return false;
    if (this == that)
      return true;
    SearchSuggestionsQuery other = (SearchSuggestionsQuery) that;
    // Two queries with prefix unset on both sides pass this check, while one set and one unset
    // fail it; set prefixes are compared with String.equals, which is case-sensitive.
    if (this.isSetPrefix() || other.isSetPrefix()) {
      if (!(this.isSetPrefix() && other.isSetPrefix()))
        return false;
      if (!this.prefix.equals(other.prefix))
        return false;
    }
    if (this.isSetContextFilter() || other.isSetContextFilter()) {
      if (!(this.isSetContextFilter() && other.isSetContextFilter()))
        return false;
      if (!this.contextFilter.equals(other.contextFilter))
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
      // Type 0 is the stop marker that ends a struct.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // prefix
          if (field.type == 11) {
            // A field missing from the input keeps whatever value this object already held, so
            // read into a fresh instance for a clean result.
            this.prefix = iprot.readString();
          } else {
            // A field id 1 with any other type is skipped rather than failing, and prefix stays
            // unchanged.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // contextFilter
          if (field.type == 12) {
            // A new NoteFilter is created before each read, so an earlier filter object is never
            // modified.
            this.contextFilter = new app.thrift.messages.NoteFilter();
            this.contextFilter.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped, so a stream with extra fields still parses.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetPrefix()) {
      oprot.writeFieldBegin(prefixDesc);
      oprot.writeString(this.prefix);
      oprot.writeFieldEnd();
    }
    if (isSetContextFilter()) {
      oprot.writeFieldBegin(contextFilterDesc);
      this.contextFilter.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop field ends the reader's field loop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SearchSuggestionsQuery(");
    boolean first = true;
    if (isSetPrefix()) {
      // The first flag puts ", " only between entries: with prefix "ab" and a filter set the text
      // is SearchSuggestionsQuery(prefix:ab, contextFilter:...), and with neither set it is
      // SearchSuggestionsQuery().
      if (!first) sb.append(", ");
      sb.append("prefix:").append(this.prefix);
      first = false;
    }
    if (isSetContextFilter()) {
      if (!first) sb.append(", ");
      sb.append("contextFilter:").append(this.contextFilter);
      first = false;
    }
    return sb.append(")").toString();
  }
}
