// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * Debug switches the app passes to the messaging engine.
 */
public class DebugParams implements com.evernote.thrift.TBase<DebugParams>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField apiLoggingDesc = new com.evernote.thrift.protocol.TField("apiLogging", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField dataLoggingDesc = new com.evernote.thrift.protocol.TField("dataLogging", (byte)2, (short)2);
  private static final com.evernote.thrift.protocol.TField stateLoggingDesc = new com.evernote.thrift.protocol.TField("stateLogging", (byte)2, (short)3);
  private static final com.evernote.thrift.protocol.TField syncLoggingDesc = new com.evernote.thrift.protocol.TField("syncLogging", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField frequentSyncsDesc = new com.evernote.thrift.protocol.TField("frequentSyncs", (byte)2, (short)5);
  private static final com.evernote.thrift.protocol.TField alwaysProcessServerResponseDesc = new com.evernote.thrift.protocol.TField("alwaysProcessServerResponse", (byte)2, (short)6);

  private boolean apiLogging;
  private boolean dataLogging;
  private boolean stateLogging;
  private boolean syncLogging;
  private boolean frequentSyncs;
  private boolean alwaysProcessServerResponse;

  /** Presence bits of the primitive fields: 0 apiLogging, 1 dataLogging, 2 stateLogging, 3 syncLogging, 4 frequentSyncs, 5 alwaysProcessServerResponse. */
  private boolean[] __isset_vector = new boolean[6];

  public DebugParams() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public DebugParams(DebugParams other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.apiLogging = other.apiLogging;
    this.dataLogging = other.dataLogging;
    this.stateLogging = other.stateLogging;
    this.syncLogging = other.syncLogging;
    this.frequentSyncs = other.frequentSyncs;
    this.alwaysProcessServerResponse = other.alwaysProcessServerResponse;
  }

  public DebugParams deepCopy() {
    return new DebugParams(this);
  }

  public boolean isApiLogging() {
    return this.apiLogging;
  }

  public void setApiLogging(boolean apiLogging) {
    this.apiLogging = apiLogging;
    setApiLoggingIsSet(true);
  }

  public void unsetApiLogging() {
    __isset_vector[0] = false;
  }

  /** Returns true if field apiLogging is set (has been assigned a value). */
  public boolean isSetApiLogging() {
    return __isset_vector[0];
  }

  public void setApiLoggingIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isDataLogging() {
    return this.dataLogging;
  }

  public void setDataLogging(boolean dataLogging) {
    this.dataLogging = dataLogging;
    setDataLoggingIsSet(true);
  }

  public void unsetDataLogging() {
    __isset_vector[1] = false;
  }

  /** Returns true if field dataLogging is set (has been assigned a value). */
  public boolean isSetDataLogging() {
    return __isset_vector[1];
  }

  public void setDataLoggingIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public boolean isStateLogging() {
    return this.stateLogging;
  }

  public void setStateLogging(boolean stateLogging) {
    this.stateLogging = stateLogging;
    setStateLoggingIsSet(true);
  }

  public void unsetStateLogging() {
    __isset_vector[2] = false;
  }

  /** Returns true if field stateLogging is set (has been assigned a value). */
  public boolean isSetStateLogging() {
    return __isset_vector[2];
  }

  public void setStateLoggingIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public boolean isSyncLogging() {
    return this.syncLogging;
  }

  public void setSyncLogging(boolean syncLogging) {
    this.syncLogging = syncLogging;
    setSyncLoggingIsSet(true);
  }

  public void unsetSyncLogging() {
    __isset_vector[3] = false;
  }

  /** Returns true if field syncLogging is set (has been assigned a value). */
  public boolean isSetSyncLogging() {
    return __isset_vector[3];
  }

  public void setSyncLoggingIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public boolean isFrequentSyncs() {
    return this.frequentSyncs;
  }

  public void setFrequentSyncs(boolean frequentSyncs) {
    this.frequentSyncs = frequentSyncs;
    setFrequentSyncsIsSet(true);
  }

  public void unsetFrequentSyncs() {
    __isset_vector[4] = false;
  }

  /** Returns true if field frequentSyncs is set (has been assigned a value). */
  public boolean isSetFrequentSyncs() {
    return __isset_vector[4];
  }

  public void setFrequentSyncsIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public boolean isAlwaysProcessServerResponse() {
    return this.alwaysProcessServerResponse;
  }

  public void setAlwaysProcessServerResponse(boolean alwaysProcessServerResponse) {
    this.alwaysProcessServerResponse = alwaysProcessServerResponse;
    setAlwaysProcessServerResponseIsSet(true);
  }

  public void unsetAlwaysProcessServerResponse() {
    __isset_vector[5] = false;
  }

  /** Returns true if field alwaysProcessServerResponse is set (has been assigned a value). */
  public boolean isSetAlwaysProcessServerResponse() {
    return __isset_vector[5];
  }

  public void setAlwaysProcessServerResponseIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof DebugParams))
      return false;
    if (this == that)
      return true;
    DebugParams other = (DebugParams) that;
    if (this.isSetApiLogging() || other.isSetApiLogging()) {
      if (!(this.isSetApiLogging() && other.isSetApiLogging()))
        return false;
      if (this.apiLogging != other.apiLogging)
        return false;
    }
    if (this.isSetDataLogging() || other.isSetDataLogging()) {
      if (!(this.isSetDataLogging() && other.isSetDataLogging()))
        return false;
      if (this.dataLogging != other.dataLogging)
        return false;
    }
    if (this.isSetStateLogging() || other.isSetStateLogging()) {
      if (!(this.isSetStateLogging() && other.isSetStateLogging()))
        return false;
      if (this.stateLogging != other.stateLogging)
        return false;
    }
    if (this.isSetSyncLogging() || other.isSetSyncLogging()) {
      if (!(this.isSetSyncLogging() && other.isSetSyncLogging()))
        return false;
      if (this.syncLogging != other.syncLogging)
        return false;
    }
    if (this.isSetFrequentSyncs() || other.isSetFrequentSyncs()) {
      if (!(this.isSetFrequentSyncs() && other.isSetFrequentSyncs()))
        return false;
      if (this.frequentSyncs != other.frequentSyncs)
        return false;
    }
    if (this.isSetAlwaysProcessServerResponse() || other.isSetAlwaysProcessServerResponse()) {
      if (!(this.isSetAlwaysProcessServerResponse() && other.isSetAlwaysProcessServerResponse()))
        return false;
      if (this.alwaysProcessServerResponse != other.alwaysProcessServerResponse)
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  /**
   * Generated Thrift structs call readStructBegin before this field loop, then readStructEnd and
   * validate after it. This stub makes none of those calls, so any protocol that expects struct
   * markers will not see them.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // apiLogging
          if (field.type == 2) {
            this.apiLogging = iprot.readBool();
            setApiLoggingIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // dataLogging
          if (field.type == 2) {
            this.dataLogging = iprot.readBool();
            setDataLoggingIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // stateLogging
          if (field.type == 2) {
            this.stateLogging = iprot.readBool();
            setStateLoggingIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // syncLogging
          if (field.type == 2) {
            this.syncLogging = iprot.readBool();
            setSyncLoggingIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // frequentSyncs
          if (field.type == 2) {
            this.frequentSyncs = iprot.readBool();
            setFrequentSyncsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // alwaysProcessServerResponse
          if (field.type == 2) {
            this.alwaysProcessServerResponse = iprot.readBool();
            setAlwaysProcessServerResponseIsSet(true);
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

  /**
   * This stub emits the set fields and the stop marker only. Generated Thrift structs call
   * validate and writeStructBegin first, and writeStructEnd last.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetApiLogging()) {
      oprot.writeFieldBegin(apiLoggingDesc);
      oprot.writeBool(this.apiLogging);
      oprot.writeFieldEnd();
    }
    if (isSetDataLogging()) {
      oprot.writeFieldBegin(dataLoggingDesc);
      oprot.writeBool(this.dataLogging);
      oprot.writeFieldEnd();
    }
    if (isSetStateLogging()) {
      oprot.writeFieldBegin(stateLoggingDesc);
      oprot.writeBool(this.stateLogging);
      oprot.writeFieldEnd();
    }
    if (isSetSyncLogging()) {
      oprot.writeFieldBegin(syncLoggingDesc);
      oprot.writeBool(this.syncLogging);
      oprot.writeFieldEnd();
    }
    if (isSetFrequentSyncs()) {
      oprot.writeFieldBegin(frequentSyncsDesc);
      oprot.writeBool(this.frequentSyncs);
      oprot.writeFieldEnd();
    }
    if (isSetAlwaysProcessServerResponse()) {
      oprot.writeFieldBegin(alwaysProcessServerResponseDesc);
      oprot.writeBool(this.alwaysProcessServerResponse);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("DebugParams(");
    boolean first = true;
    if (isSetApiLogging()) {
      if (!first) sb.append(", ");
      sb.append("apiLogging:").append(this.apiLogging);
      first = false;
    }
    if (isSetDataLogging()) {
      if (!first) sb.append(", ");
      sb.append("dataLogging:").append(this.dataLogging);
      first = false;
    }
    if (isSetStateLogging()) {
      if (!first) sb.append(", ");
      sb.append("stateLogging:").append(this.stateLogging);
      first = false;
    }
    if (isSetSyncLogging()) {
      if (!first) sb.append(", ");
      sb.append("syncLogging:").append(this.syncLogging);
      first = false;
    }
    if (isSetFrequentSyncs()) {
      if (!first) sb.append(", ");
      sb.append("frequentSyncs:").append(this.frequentSyncs);
      first = false;
    }
    if (isSetAlwaysProcessServerResponse()) {
      if (!first) sb.append(", ");
      sb.append("alwaysProcessServerResponse:").append(this.alwaysProcessServerResponse);
      first = false;
    }
    return sb.append(")").toString();
  }
}
