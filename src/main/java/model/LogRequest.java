/*
 * Holds one optional SearchRecord and moves it through a Thrift protocol. write emits the record
 * as struct field 1 when it is non-null and then a stop marker, and read fills it back from a
 * stream, skipping fields whose id or type does not match. The reference itself tracks presence,
 * so null means unset in equals, write and toString.
 */
package model;

/**
 * A search-log message sent to the note store.
 */
public class LogRequest implements com.evernote.thrift.TBase<LogRequest>, java.io.Serializable, Cloneable {
  /**
   * Descriptor used only by write: name searchRecord, Thrift type 12 (struct), field id 1; the
   * case label and type check in read must keep the same id and type.
   */
  private static final com.evernote.thrift.protocol.TField searchRecordDesc = new com.evernote.thrift.protocol.TField("searchRecord", (byte)12, (short)1);

  private SearchRecord searchRecord;

  public LogRequest() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public LogRequest(LogRequest other) {
    if (other.searchRecord != null) {
      // The record is rebuilt through SearchRecord's copy constructor instead of sharing the
      // reference.
      this.searchRecord = new SearchRecord(other.searchRecord);
    }
  }

  public LogRequest deepCopy() {
    return new LogRequest(this);
  }

  public SearchRecord getSearchRecord() {
    return this.searchRecord;
  }

  /**
   * Passing null here has the same effect as unsetSearchRecord.
   */
  public void setSearchRecord(SearchRecord searchRecord) {
    this.searchRecord = searchRecord;
  }

  public void unsetSearchRecord() {
    this.searchRecord = null;
  }

  /** Returns true if field searchRecord is set (has been assigned a value). */
  public boolean isSetSearchRecord() {
    return this.searchRecord != null;
  }

  /**
   * Passing true changes nothing, because a struct field counts as set only once a non-null record
   * is assigned.
   */
  public void setSearchRecordIsSet(boolean value) {
    if (!value) {
      this.searchRecord = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // instanceof is false for null, so equals(null) returns false before any field is read.
    if (!(that instanceof LogRequest))
      return false;
    if (this == that)
      return true;
    LogRequest other = (LogRequest) that;
    // Two requests match when neither has a record, or when both have records that are equal; one
    // set and one unset gives false.
    if (this.isSetSearchRecord() || other.isSetSearchRecord()) {
      if (!(this.isSetSearchRecord() && other.isSetSearchRecord()))
        return false;
      if (!this.searchRecord.equals(other.searchRecord))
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
    // Reads field headers until the stop marker of type 0. A field absent from the stream leaves
    // the current value in place, so reading into a reused object can keep an older record.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // searchRecord
          if (field.type == 12) {
            this.searchRecord = new SearchRecord();
            this.searchRecord.read(iprot);
          } else {
            // A field 1 of any type other than struct is skipped instead of failing; the default
            // branch does the same for unknown ids.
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
    if (isSetSearchRecord()) {
      oprot.writeFieldBegin(searchRecordDesc);
      this.searchRecord.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker is written even when no field is, so an empty request serializes as a bare
    // stop and reads back with no record.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LogRequest(");
    boolean first = true;
    if (isSetSearchRecord()) {
      // With a single field, first is still true at this point, so no separator is added; an unset
      // record prints LogRequest().
      if (!first) sb.append(", ");
      sb.append("searchRecord:").append(this.searchRecord);
      first = false;
    }
    return sb.append(")").toString();
  }
}
