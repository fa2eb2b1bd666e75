/*
 * Holds one OAuth credential as a Thrift struct of six fields and moves it to and from a Thrift
 * protocol. The two short and two long fields record presence in a flag array, while the two
 * strings count as present when non-null. Setters mark a field present and unset methods clear
 * that mark. read() fills fields and flags from the wire; write() and toString() output only
 * present fields, and equals() compares only fields present on either side, so the flags, not the
 * raw values, decide what the object holds.
 */
package oauth;

/**
 * An OAuth token of a third-party service that the service keeps for the user (serviceId names the service; times are ms since the epoch).
 */
public class OAuthCredential implements com.evernote.thrift.TBase<OAuthCredential>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor gives the field's name, its Thrift wire type (6 is i16, 10 is i64, 11 is
   * string) and its field id; write() sends these, and read() matches incoming ids 1 to 6 and
   * their types against the same values.
   */
  private static final com.evernote.thrift.protocol.TField serviceIdDesc = new com.evernote.thrift.protocol.TField("serviceId", (byte)6, (short)1);
  private static final com.evernote.thrift.protocol.TField oAuthVersionDesc = new com.evernote.thrift.protocol.TField("oAuthVersion", (byte)6, (short)2);
  private static final com.evernote.thrift.protocol.TField accessTokenDesc = new com.evernote.thrift.protocol.TField("accessToken", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField scopeDesc = new com.evernote.thrift.protocol.TField("scope", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField expiresDesc = new com.evernote.thrift.protocol.TField("expires", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField refreshAfterDesc = new com.evernote.thrift.protocol.TField("refreshAfter", (byte)10, (short)6);

  /**
   * For the short and long fields the value alone cannot show absence, since 0 may mean unset, so
   * callers must check the matching isSet method.
   */
  private short serviceId;
  private short oAuthVersion;
  private String accessToken;
  private String scope;
  private long expires;
  private long refreshAfter;

  /** Presence bits of the primitive fields: 0 serviceId, 1 oAuthVersion, 2 expires, 3 refreshAfter. */
  private boolean[] __isset_vector = new boolean[4];

  public OAuthCredential() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public OAuthCredential(OAuthCredential other) {
    // Flags are copied so every primitive the source marks present is present here too; copying
    // the values alone would leave the copy's fields unset.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.serviceId = other.serviceId;
    this.oAuthVersion = other.oAuthVersion;
    // Strings are immutable, so the reference is shared rather than duplicated; a null source
    // leaves this field null, meaning unset.
    if (other.accessToken != null) {
      this.accessToken = other.accessToken;
    }
    if (other.scope != null) {
      this.scope = other.scope;
    }
    this.expires = other.expires;
    this.refreshAfter = other.refreshAfter;
  }

  public OAuthCredential deepCopy() {
    return new OAuthCredential(this);
  }

  /**
   * Returns the stored value whether or not it is marked set: 0 when never assigned, or the last
   * value after unsetServiceId.
   */
  public short getServiceId() {
    return this.serviceId;
  }

  public void setServiceId(short serviceId) {
    this.serviceId = serviceId;
    setServiceIdIsSet(true);
  }

  /**
   * Clears only the flag; the old value stays in the field but no longer counts in equals, write
   * or toString.
   */
  public void unsetServiceId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field serviceId is set (has been assigned a value). */
  public boolean isSetServiceId() {
    return __isset_vector[0];
  }

  public void setServiceIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public short getOAuthVersion() {
    return this.oAuthVersion;
  }

  public void setOAuthVersion(short oAuthVersion) {
    this.oAuthVersion = oAuthVersion;
    setOAuthVersionIsSet(true);
  }

  public void unsetOAuthVersion() {
    __isset_vector[1] = false;
  }

  /** Returns true if field oAuthVersion is set (has been assigned a value). */
  public boolean isSetOAuthVersion() {
    return __isset_vector[1];
  }

  public void setOAuthVersionIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public String getAccessToken() {
    return this.accessToken;
  }

  /**
   * Passing null here is the same as unsetting the field.
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void unsetAccessToken() {
    this.accessToken = null;
  }

  /** Returns true if field accessToken is set (has been assigned a value). */
  public boolean isSetAccessToken() {
    return this.accessToken != null;
  }

  /**
   * Passing true does nothing, since a string is present only when non-null; only false changes
   * state, by clearing the value.
   */
  public void setAccessTokenIsSet(boolean value) {
    if (!value) {
      this.accessToken = null;
    }
  }

  public String getScope() {
    return this.scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public void unsetScope() {
    this.scope = null;
  }

  /** Returns true if field scope is set (has been assigned a value). */
  public boolean isSetScope() {
    return this.scope != null;
  }

  public void setScopeIsSet(boolean value) {
    if (!value) {
      this.scope = null;
    }
  }

  public long getExpires() {
    return this.expires;
  }

  /**
   * No range check: any long, negative included, is stored and marked set.
   */
  public void setExpires(long expires) {
    this.expires = expires;
    setExpiresIsSet(true);
  }

  public void unsetExpires() {
    __isset_vector[2] = false;
  }

  /** Returns true if field expires is set (has been assigned a value). */
  public boolean isSetExpires() {
    return __isset_vector[2];
  }

  public void setExpiresIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public long getRefreshAfter() {
    return this.refreshAfter;
  }

  public void setRefreshAfter(long refreshAfter) {
    this.refreshAfter = refreshAfter;
    setRefreshAfterIsSet(true);
  }

  public void unsetRefreshAfter() {
    __isset_vector[3] = false;
  }

  /** Returns true if field refreshAfter is set (has been assigned a value). */
  public boolean isSetRefreshAfter() {
    return __isset_vector[3];
  }

  public void setRefreshAfterIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  @Override
  public boolean equals(Object that) {
    // The instanceof test comes first, so null or another type gives false before the identity
    // check.
    if (!(that instanceof OAuthCredential))
      return false;
    if (this == that)
      return true;
    OAuthCredential other = (OAuthCredential) that;
    // Each block follows one rule: if either side has the field set, both must have it and the
    // values must match; a field unset on both sides is skipped even if its stored values differ.
    // For example, serviceId 5 set on one side and unset on the other gives false.
    if (this.isSetServiceId() || other.isSetServiceId()) {
      if (!(this.isSetServiceId() && other.isSetServiceId()))
        return false;
      if (this.serviceId != other.serviceId)
        return false;
    }
    if (this.isSetOAuthVersion() || other.isSetOAuthVersion()) {
      if (!(this.isSetOAuthVersion() && other.isSetOAuthVersion()))
        return false;
      if (this.oAuthVersion != other.oAuthVersion)
        return false;
    }
    if (this.isSetAccessToken() || other.isSetAccessToken()) {
      if (!(this.isSetAccessToken() && other.isSetAccessToken()))
        return false;
      // Both strings are known to be non-null here, because isSet for a string is a null check.
      if (!this.accessToken.equals(other.accessToken))
        return false;
    }
    if (this.isSetScope() || other.isSetScope()) {
      if (!(this.isSetScope() && other.isSetScope()))
        return false;
      if (!this.scope.equals(other.scope))
        return false;
    }
    if (this.isSetExpires() || other.isSetExpires()) {
      if (!(this.isSetExpires() && other.isSetExpires()))
        return false;
      if (this.expires != other.expires)
        return false;
    }
    if (this.isSetRefreshAfter() || other.isSetRefreshAfter()) {
      if (!(this.isSetRefreshAfter() && other.isSetRefreshAfter()))
        return false;
      if (this.refreshAfter != other.refreshAfter)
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
    // Reads fields until the stop marker (type 0), in any order. Fields missing from the input
    // keep whatever value and flag this object already had, since nothing is cleared before the
    // loop.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // serviceId
          // The wire type must match the declared one; otherwise the value is skipped and the
          // field and its flag stay as they were, so a mistyped field is dropped instead of
          // failing the read.
          if (field.type == 6) {
            this.serviceId = iprot.readI16();
            // Primitives need their flag set here; without it write() and equals() would treat the
            // value just read as absent.
            setServiceIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // oAuthVersion
          if (field.type == 6) {
            this.oAuthVersion = iprot.readI16();
            setOAuthVersionIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // accessToken
          if (field.type == 11) {
            // String fields need no flag: a non-null value read here marks the field present.
            this.accessToken = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // scope
          if (field.type == 11) {
            this.scope = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // expires
          if (field.type == 10) {
            this.expires = iprot.readI64();
            setExpiresIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // refreshAfter
          if (field.type == 10) {
            this.refreshAfter = iprot.readI64();
            setRefreshAfterIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Unknown field ids are skipped, so input with extra fields still reads.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetServiceId()) {
      // Fields go out in id order 1 to 6, with the same ids and types that read() expects.
      oprot.writeFieldBegin(serviceIdDesc);
      oprot.writeI16(this.serviceId);
      oprot.writeFieldEnd();
    }
    if (isSetOAuthVersion()) {
      oprot.writeFieldBegin(oAuthVersionDesc);
      oprot.writeI16(this.oAuthVersion);
      oprot.writeFieldEnd();
    }
    if (isSetAccessToken()) {
      oprot.writeFieldBegin(accessTokenDesc);
      oprot.writeString(this.accessToken);
      oprot.writeFieldEnd();
    }
    if (isSetScope()) {
      oprot.writeFieldBegin(scopeDesc);
      oprot.writeString(this.scope);
      oprot.writeFieldEnd();
    }
    if (isSetExpires()) {
      oprot.writeFieldBegin(expiresDesc);
      oprot.writeI64(this.expires);
      oprot.writeFieldEnd();
    }
    if (isSetRefreshAfter()) {
      oprot.writeFieldBegin(refreshAfterDesc);
      oprot.writeI64(this.refreshAfter);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read() loops until it sees type 0, so without it a
    // reader would run into whatever follows.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // The first flag puts ", " only between fields, so unset fields leave no gap. For example,
    // with serviceId 3 and expires 1000 set the result is OAuthCredential(serviceId:3,
    // expires:1000).
    StringBuilder sb = new StringBuilder("OAuthCredential(");
    boolean first = true;
    if (isSetServiceId()) {
      if (!first) sb.append(", ");
      sb.append("serviceId:").append(this.serviceId);
      first = false;
    }
    if (isSetOAuthVersion()) {
      if (!first) sb.append(", ");
      sb.append("oAuthVersion:").append(this.oAuthVersion);
      first = false;
    }
    if (isSetAccessToken()) {
      if (!first) sb.append(", ");
      sb.append("accessToken:").append(this.accessToken);
      first = false;
    }
    if (isSetScope()) {
      if (!first) sb.append(", ");
      sb.append("scope:").append(this.scope);
      first = false;
    }
    if (isSetExpires()) {
      if (!first) sb.append(", ");
      sb.append("expires:").append(this.expires);
      first = false;
    }
    if (isSetRefreshAfter()) {
      if (!first) sb.append(", ");
      sb.append("refreshAfter:").append(this.refreshAfter);
      first = false;
    }
    return sb.append(")").toString();
  }
}
