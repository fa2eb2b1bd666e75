// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * What the app tells the engine when it starts it: client type, placements, saved state, locale and debug switches.
 */
public class SyncRequest implements com.evernote.thrift.TBase<SyncRequest>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField clientTypeDesc = new com.evernote.thrift.protocol.TField("clientType", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField supportedPlacementsDesc = new com.evernote.thrift.protocol.TField("supportedPlacements", (byte)15, (short)2);
  private static final com.evernote.thrift.protocol.TField savedStateDesc = new com.evernote.thrift.protocol.TField("savedState", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField localeDesc = new com.evernote.thrift.protocol.TField("locale", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField uiLanguageDesc = new com.evernote.thrift.protocol.TField("uiLanguage", (byte)11, (short)5);
  private static final com.evernote.thrift.protocol.TField nativeClientVersionDesc = new com.evernote.thrift.protocol.TField("nativeClientVersion", (byte)8, (short)6);
  private static final com.evernote.thrift.protocol.TField debugParamsDesc = new com.evernote.thrift.protocol.TField("debugParams", (byte)12, (short)7);

  private ClientType2 clientType;
  private java.util.List<CommPlacement> supportedPlacements;
  private byte[] savedState;
  private String locale;
  private String uiLanguage;
  private int nativeClientVersion;
  private DebugParams debugParams;

  /** Presence bits of the primitive fields: 0 nativeClientVersion. */
  private boolean[] __isset_vector = new boolean[1];

  public SyncRequest() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SyncRequest(SyncRequest other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.clientType != null) {
      this.clientType = other.clientType;
    }
    if (other.supportedPlacements != null) {
      this.supportedPlacements = new java.util.ArrayList<CommPlacement>(other.supportedPlacements);
    }
    if (other.savedState != null) {
      this.savedState = other.savedState.clone();
    }
    if (other.locale != null) {
      this.locale = other.locale;
    }
    if (other.uiLanguage != null) {
      this.uiLanguage = other.uiLanguage;
    }
    this.nativeClientVersion = other.nativeClientVersion;
    if (other.debugParams != null) {
      this.debugParams = new DebugParams(other.debugParams);
    }
  }

  public SyncRequest deepCopy() {
    return new SyncRequest(this);
  }

  public ClientType2 getClientType() {
    return this.clientType;
  }

  public void setClientType(ClientType2 clientType) {
    this.clientType = clientType;
  }

  public void unsetClientType() {
    this.clientType = null;
  }

  /** Returns true if field clientType is set (has been assigned a value). */
  public boolean isSetClientType() {
    return this.clientType != null;
  }

  public void setClientTypeIsSet(boolean value) {
    if (!value) {
      this.clientType = null;
    }
  }

  public java.util.List<CommPlacement> getSupportedPlacements() {
    return this.supportedPlacements;
  }

  public void setSupportedPlacements(java.util.List<CommPlacement> supportedPlacements) {
    this.supportedPlacements = supportedPlacements;
  }

  public void unsetSupportedPlacements() {
    this.supportedPlacements = null;
  }

  /** Returns true if field supportedPlacements is set (has been assigned a value). */
  public boolean isSetSupportedPlacements() {
    return this.supportedPlacements != null;
  }

  public void setSupportedPlacementsIsSet(boolean value) {
    if (!value) {
      this.supportedPlacements = null;
    }
  }

  public int getSupportedPlacementsSize() {
    return (this.supportedPlacements == null) ? 0 : this.supportedPlacements.size();
  }

  public java.util.Iterator<CommPlacement> getSupportedPlacementsIterator() {
    return (this.supportedPlacements == null) ? null : this.supportedPlacements.iterator();
  }

  public void addToSupportedPlacements(CommPlacement elem) {
    if (this.supportedPlacements == null) {
      this.supportedPlacements = new java.util.ArrayList<CommPlacement>();
    }
    this.supportedPlacements.add(elem);
  }

  public byte[] getSavedState() {
    return this.savedState;
  }

  public void setSavedState(byte[] savedState) {
    this.savedState = savedState;
  }

  public void unsetSavedState() {
    this.savedState = null;
  }

  /** Returns true if field savedState is set (has been assigned a value). */
  public boolean isSetSavedState() {
    return this.savedState != null;
  }

  public void setSavedStateIsSet(boolean value) {
    if (!value) {
      this.savedState = null;
    }
  }

  public String getLocale() {
    return this.locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void unsetLocale() {
    this.locale = null;
  }

  /** Returns true if field locale is set (has been assigned a value). */
  public boolean isSetLocale() {
    return this.locale != null;
  }

  public void setLocaleIsSet(boolean value) {
    if (!value) {
      this.locale = null;
    }
  }

  public String getUiLanguage() {
    return this.uiLanguage;
  }

  public void setUiLanguage(String uiLanguage) {
    this.uiLanguage = uiLanguage;
  }

  public void unsetUiLanguage() {
    this.uiLanguage = null;
  }

  /** Returns true if field uiLanguage is set (has been assigned a value). */
  public boolean isSetUiLanguage() {
    return this.uiLanguage != null;
  }

  public void setUiLanguageIsSet(boolean value) {
    if (!value) {
      this.uiLanguage = null;
    }
  }

  public int getNativeClientVersion() {
    return this.nativeClientVersion;
  }

  public void setNativeClientVersion(int nativeClientVersion) {
    this.nativeClientVersion = nativeClientVersion;
    setNativeClientVersionIsSet(true);
  }

  public void unsetNativeClientVersion() {
    __isset_vector[0] = false;
  }

  /** Returns true if field nativeClientVersion is set (has been assigned a value). */
  public boolean isSetNativeClientVersion() {
    return __isset_vector[0];
  }

  public void setNativeClientVersionIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public DebugParams getDebugParams() {
    return this.debugParams;
  }

  public void setDebugParams(DebugParams debugParams) {
    this.debugParams = debugParams;
  }

  public void unsetDebugParams() {
    this.debugParams = null;
  }

  /** Returns true if field debugParams is set (has been assigned a value). */
  public boolean isSetDebugParams() {
    return this.debugParams != null;
  }

  public void setDebugParamsIsSet(boolean value) {
    if (!value) {
      this.debugParams = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SyncRequest))
      return false;
    if (this == that)
      return true;
    SyncRequest other = (SyncRequest) that;
    if (this.isSetClientType() || other.isSetClientType()) {
      if (!(this.isSetClientType() && other.isSetClientType()))
        return false;
      if (!this.clientType.equals(other.clientType))
        return false;
    }
    if (this.isSetSupportedPlacements() || other.isSetSupportedPlacements()) {
      if (!(this.isSetSupportedPlacements() && other.isSetSupportedPlacements()))
        return false;
      if (!this.supportedPlacements.equals(other.supportedPlacements))
        return false;
    }
    if (this.isSetSavedState() || other.isSetSavedState()) {
      if (!(this.isSetSavedState() && other.isSetSavedState()))
        return false;
      if (!java.util.Arrays.equals(this.savedState, other.savedState))
        return false;
    }
    if (this.isSetLocale() || other.isSetLocale()) {
      if (!(this.isSetLocale() && other.isSetLocale()))
        return false;
      if (!this.locale.equals(other.locale))
        return false;
    }
    if (this.isSetUiLanguage() || other.isSetUiLanguage()) {
      if (!(this.isSetUiLanguage() && other.isSetUiLanguage()))
        return false;
      if (!this.uiLanguage.equals(other.uiLanguage))
        return false;
    }
    if (this.isSetNativeClientVersion() || other.isSetNativeClientVersion()) {
      if (!(this.isSetNativeClientVersion() && other.isSetNativeClientVersion()))
        return false;
      if (this.nativeClientVersion != other.nativeClientVersion)
        return false;
    }
    if (this.isSetDebugParams() || other.isSetDebugParams()) {
      if (!(this.isSetDebugParams() && other.isSetDebugParams()))
        return false;
      if (!this.debugParams.equals(other.debugParams))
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
    // Generated Thrift code brackets this loop with readStructBegin, and with readStructEnd and
    // validate after it; this stub calls none of them. Its result matches only on protocols where
    // those calls read nothing, such as the binary protocol.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // clientType
          if (field.type == 8) {
            this.clientType = ClientType2.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // supportedPlacements
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.supportedPlacements = new java.util.ArrayList<CommPlacement>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              CommPlacement _e0;
              _e0 = CommPlacement.findByValue(iprot.readI32());
              this.supportedPlacements.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // savedState
          if (field.type == 11) {
            this.savedState = iprot.readBinary();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // locale
          if (field.type == 11) {
            this.locale = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // uiLanguage
          if (field.type == 11) {
            this.uiLanguage = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // nativeClientVersion
          if (field.type == 8) {
            this.nativeClientVersion = iprot.readI32();
            setNativeClientVersionIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // debugParams
          if (field.type == 12) {
            this.debugParams = new DebugParams();
            this.debugParams.read(iprot);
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
    if (isSetClientType()) {
      oprot.writeFieldBegin(clientTypeDesc);
      oprot.writeI32(this.clientType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetSupportedPlacements()) {
      oprot.writeFieldBegin(supportedPlacementsDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 8, this.supportedPlacements.size()));
      for (CommPlacement _e0 : this.supportedPlacements) {
        oprot.writeI32(_e0.getValue());
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetSavedState()) {
      oprot.writeFieldBegin(savedStateDesc);
      oprot.writeBinary(this.savedState);
      oprot.writeFieldEnd();
    }
    if (isSetLocale()) {
      oprot.writeFieldBegin(localeDesc);
      oprot.writeString(this.locale);
      oprot.writeFieldEnd();
    }
    if (isSetUiLanguage()) {
      oprot.writeFieldBegin(uiLanguageDesc);
      oprot.writeString(this.uiLanguage);
      oprot.writeFieldEnd();
    }
    if (isSetNativeClientVersion()) {
      oprot.writeFieldBegin(nativeClientVersionDesc);
      oprot.writeI32(this.nativeClientVersion);
      oprot.writeFieldEnd();
    }
    if (isSetDebugParams()) {
      oprot.writeFieldBegin(debugParamsDesc);
      this.debugParams.write(oprot);
      oprot.writeFieldEnd();
    }
    // Unlike generated Thrift code, no validate or writeStructBegin precedes the fields and no
    // writeStructEnd follows this stop marker. The output is the same only for protocols whose
    // struct markers are empty.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SyncRequest(");
    boolean first = true;
    if (isSetClientType()) {
      if (!first) sb.append(", ");
      sb.append("clientType:").append(this.clientType);
      first = false;
    }
    if (isSetSupportedPlacements()) {
      if (!first) sb.append(", ");
      sb.append("supportedPlacements:").append(this.supportedPlacements);
      first = false;
    }
    if (isSetSavedState()) {
      if (!first) sb.append(", ");
      sb.append("savedState:").append(java.util.Arrays.toString(this.savedState));
      first = false;
    }
    if (isSetLocale()) {
      if (!first) sb.append(", ");
      sb.append("locale:").append(this.locale);
      first = false;
    }
    if (isSetUiLanguage()) {
      if (!first) sb.append(", ");
      sb.append("uiLanguage:").append(this.uiLanguage);
      first = false;
    }
    if (isSetNativeClientVersion()) {
      if (!first) sb.append(", ");
      sb.append("nativeClientVersion:").append(this.nativeClientVersion);
      first = false;
    }
    if (isSetDebugParams()) {
      if (!first) sb.append(", ");
      sb.append("debugParams:").append(this.debugParams);
      first = false;
    }
    return sb.append(")").toString();
  }
}
