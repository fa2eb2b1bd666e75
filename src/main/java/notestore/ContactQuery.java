/*
 * Holds an optional entry limit and name prefix and moves them to and from a Thrift protocol. read
 * takes fields until the stop marker, keeps those whose id and declared type match, and skips the
 * rest. It clears nothing first, so a field missing from the input keeps its earlier value. write
 * emits only the fields marked present, then the stop marker.
 */
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A contact lookup: names starting with the prefix, at most maxEntries (EDAM ContactsQuery). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class ContactQuery implements TBase<ContactQuery> {

  private static final TField MAXENTRIES_FIELD = new TField("maxEntries", TType.I32, (short) 1);
  private static final TField PREFIX_FIELD = new TField("prefix", TType.STRING, (short) 2);

  private int maxEntries;
  /**
   * Presence of maxEntries is kept apart from its value because an int has no null: a 0 set
   * through setMaxEntries is written, but the default 0 is not.
   */
  private boolean maxEntriesIsSet;
  private String prefix;

  public ContactQuery() {
  }

  public int getMaxEntries() {
    return maxEntries;
  }

  public void setMaxEntries(int value) {
    this.maxEntries = value;
    this.maxEntriesIsSet = true;
  }

  public boolean isSetMaxEntries() {
    return maxEntriesIsSet;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String value) {
    this.prefix = value;
  }

  /**
   * Presence of prefix follows null, so setPrefix(null) leaves it out of the written struct.
   */
  public boolean isSetPrefix() {
    return prefix != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            maxEntries = in.readI32();
            maxEntriesIsSet = true;
          } else {
            // A known id with the wrong type is skipped rather than failing the read; 64 bounds
            // how deeply the skip descends into nested values.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            prefix = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (maxEntriesIsSet) {
      out.writeFieldBegin(MAXENTRIES_FIELD);
      out.writeI32(maxEntries);
      out.writeFieldEnd();
    }
    if (prefix != null) {
      out.writeFieldBegin(PREFIX_FIELD);
      out.writeString(prefix);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
