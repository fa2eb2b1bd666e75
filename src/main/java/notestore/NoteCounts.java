/*
 * Holds one optional map from notebook guid to note count and moves it to and from a Thrift
 * protocol. A non-null map is what marks the field present, for equals, toString and write alike.
 * When the field arrives, read replaces the map with a new one built from the input, and write
 * emits the map only when it is present, followed by the stop marker.
 */
package notestore;

/**
 * Answer of findNoteCounts: the number of notes that match the filter in each notebook (notebook guid to count).
 */
public class NoteCounts implements com.evernote.thrift.TBase<NoteCounts>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField notebookCountsDesc = new com.evernote.thrift.protocol.TField("notebookCounts", (byte)13, (short)1);

  private java.util.Map<String,Integer> notebookCounts;

  public NoteCounts() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NoteCounts(NoteCounts other) {
    if (other.notebookCounts != null) {
      // A new HashMap is made, so later puts on either object do not show in the other; the String
      // keys and Integer counts are immutable and can be shared.
      this.notebookCounts = new java.util.HashMap<String,Integer>(other.notebookCounts);
    }
  }

  public NoteCounts deepCopy() {
    return new NoteCounts(this);
  }

  public java.util.Map<String,Integer> getNotebookCounts() {
    return this.notebookCounts;
  }

  public void setNotebookCounts(java.util.Map<String,Integer> notebookCounts) {
    this.notebookCounts = notebookCounts;
  }

  public void unsetNotebookCounts() {
    this.notebookCounts = null;
  }

  /** Returns true if field notebookCounts is set (has been assigned a value). */
  public boolean isSetNotebookCounts() {
    return this.notebookCounts != null;
  }

  public void setNotebookCountsIsSet(boolean value) {
    // Only false has an effect, which is to drop the map; true leaves the field as it is, since
    // presence follows the map.
    if (!value) {
      this.notebookCounts = null;
    }
  }

  public int getNotebookCountsSize() {
    return (this.notebookCounts == null) ? 0 : this.notebookCounts.size();
  }

  public void putToNotebookCounts(String key, int val) {
    if (this.notebookCounts == null) {
      this.notebookCounts = new java.util.HashMap<String,Integer>();
    }
    // An existing guid has its count replaced; the first put creates the map and so marks the
    // field present.
    this.notebookCounts.put(key, val);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof NoteCounts))
      return false;
    if (this == that)
      return true;
    NoteCounts other = (NoteCounts) that;
    // Two unset objects are equal, one set and one unset are not, and two set maps compare entry
    // by entry; an empty map therefore differs from no map.
    if (this.isSetNotebookCounts() || other.isSetNotebookCounts()) {
      if (!(this.isSetNotebookCounts() && other.isSetNotebookCounts()))
        return false;
      if (!this.notebookCounts.equals(other.notebookCounts))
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
        case 1: // notebookCounts
          if (field.type == 13) {
            com.evernote.thrift.protocol.TMap _h0 = iprot.readMapBegin();
            // A capacity of twice the announced entry count keeps the map from resizing while it
            // fills. For 10 entries, the requested 20 puts the resize threshold above 10 at the
            // default 0.75 load factor. A guid that repeats in the input keeps its last count.
            this.notebookCounts = new java.util.HashMap<String,Integer>(2 * _h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _k0;
              _k0 = iprot.readString();
              int _v0;
              _v0 = iprot.readI32();
              this.notebookCounts.put(_k0, _v0);
            }
            iprot.readMapEnd();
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
    if (isSetNotebookCounts()) {
      oprot.writeFieldBegin(notebookCountsDesc);
      // The header carries the entry count and the key and value type codes, which match the
      // readString and readI32 pair that read expects for each entry.
      oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap((byte) 11, (byte) 8, this.notebookCounts.size()));
      for (java.util.Map.Entry<String,Integer> _e0 : this.notebookCounts.entrySet()) {
        oprot.writeString(_e0.getKey());
        oprot.writeI32(_e0.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("NoteCounts(");
    boolean first = true;
    // An unset map prints as NoteCounts(); a map holding one guid g with count 3 prints as
    // NoteCounts(notebookCounts:{g=3}).
    if (isSetNotebookCounts()) {
      if (!first) sb.append(", ");
      sb.append("notebookCounts:").append(this.notebookCounts);
      first = false;
    }
    return sb.append(")").toString();
  }
}
