/*
 * Holds one account's data as a Thrift struct of twelve optional fields and moves it to and from a
 * Thrift protocol stream. Presence is the key shared state: the two primitive fields, id and
 * photoLastUpdated, record it in a boolean vector that their setters raise, while the ten object
 * fields count as present whenever they are non-null. equals, write and toString all consult the
 * isSet methods rather than raw values, so an unset field is ignored by comparison, left off the
 * wire and left out of the text. read fills fields from a stream one by one, and the copy
 * constructor duplicates both presence and nested structs.
 */
package app.auth;

/**
 * A user account as the user store returns it: names, shard, photo, attributes, accounting, business and subscription data.
 */
public class ShareRecord implements com.evernote.thrift.TBase<ShareRecord>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor pairs a field name with its Thrift type code and field id; write emits these,
   * and the ids and codes must match the case labels and type checks in read, or a written record
   * would not read back. The codes follow the Thrift type table: 8 is a 32-bit int, 10 a 64-bit
   * int, 11 a string, 12 a nested struct.
   */
  private static final com.evernote.thrift.protocol.TField idDesc = new com.evernote.thrift.protocol.TField("id", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField usernameDesc = new com.evernote.thrift.protocol.TField("username", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField emailDesc = new com.evernote.thrift.protocol.TField("email", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField shardIdDesc = new com.evernote.thrift.protocol.TField("shardId", (byte)11, (short)5);
  private static final com.evernote.thrift.protocol.TField photoUrlDesc = new com.evernote.thrift.protocol.TField("photoUrl", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField photoLastUpdatedDesc = new com.evernote.thrift.protocol.TField("photoLastUpdated", (byte)10, (short)7);
  private static final com.evernote.thrift.protocol.TField attributesDesc = new com.evernote.thrift.protocol.TField("attributes", (byte)12, (short)8);
  private static final com.evernote.thrift.protocol.TField accountingDesc = new com.evernote.thrift.protocol.TField("accounting", (byte)12, (short)9);
  private static final com.evernote.thrift.protocol.TField businessUserInfoDesc = new com.evernote.thrift.protocol.TField("businessUserInfo", (byte)12, (short)10);
  private static final com.evernote.thrift.protocol.TField subscriptionInfoDesc = new com.evernote.thrift.protocol.TField("subscriptionInfo", (byte)12, (short)11);
  private static final com.evernote.thrift.protocol.TField loginChannelsDesc = new com.evernote.thrift.protocol.TField("loginChannels", (byte)12, (short)12);

  /**
   * Primitive fields cannot be null, so their presence lives in __isset_vector; the object fields
   * below use null to mean absent.
   */
  private int id;
  private String username;
  private String email;
  private String name;
  private String shardId;
  private String photoUrl;
  private long photoLastUpdated;
  private UserAttributes attributes;
  private types.Accounting accounting;
  private types.BusinessUserInfo businessUserInfo;
  private SubscriptionStatus subscriptionInfo;
  private PhoneNumberInfo loginChannels;

  /** Presence bits of the primitive fields: 0 id, 1 photoLastUpdated. */
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Starts with every field absent: both presence bits false and all references null, so write
   * would emit only the stop marker.
   */
  public ShareRecord() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ShareRecord(ShareRecord other) {
    // Copying the bits keeps an unset primitive unset in the copy even though its stored value is
    // copied too, so equals treats the pair alike.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    // Strings are immutable, so sharing the reference is enough; a null source leaves the copy's
    // field null, which keeps it unset.
    if (other.username != null) {
      this.username = other.username;
    }
    if (other.email != null) {
      this.email = other.email;
    }
    if (other.name != null) {
      this.name = other.name;
    }
    if (other.shardId != null) {
      this.shardId = other.shardId;
    }
    if (other.photoUrl != null) {
      this.photoUrl = other.photoUrl;
    }
    this.photoLastUpdated = other.photoLastUpdated;
    // Each nested struct gets a fresh instance built from the source's, so reassigning or changing
    // the source's nested object does not reach through this copy's reference.
    if (other.attributes != null) {
      this.attributes = new UserAttributes(other.attributes);
    }
    if (other.accounting != null) {
      this.accounting = new types.Accounting(other.accounting);
    }
    if (other.businessUserInfo != null) {
      this.businessUserInfo = new types.BusinessUserInfo(other.businessUserInfo);
    }
    if (other.subscriptionInfo != null) {
      this.subscriptionInfo = new SubscriptionStatus(other.subscriptionInfo);
    }
    if (other.loginChannels != null) {
      this.loginChannels = new PhoneNumberInfo(other.loginChannels);
    }
  }

  /**
   * Same as the copy constructor; the result equals this record but holds its own instances of the
   * five nested structs.
   */
  public ShareRecord deepCopy() {
    return new ShareRecord(this);
  }

  /**
   * Returns 0 for a fresh record and the last stored value after unsetId, so callers must check
   * isSetId to tell a real zero from an absent id.
   */
  public int getId() {
    return this.id;
  }

  /**
   * A value of 0 set here still counts as present and will be written.
   */
  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Only clears the presence bit; the stored number stays and getId still returns it, but equals,
   * write and toString now skip it.
   */
  public void unsetId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field id is set (has been assigned a value). */
  public boolean isSetId() {
    return __isset_vector[0];
  }

  /**
   * Raising the bit without calling setId marks whatever number is stored, 0 by default, as
   * present.
   */
  public void setIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public String getUsername() {
    return this.username;
  }

  /**
   * Passing null has the same effect as unsetUsername, since presence of object fields is just
   * non-null.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public void unsetUsername() {
    this.username = null;
  }

  /** Returns true if field username is set (has been assigned a value). */
  public boolean isSetUsername() {
    return this.username != null;
  }

  /**
   * Only false has an effect; true cannot make a null field present, so the call does nothing
   * unless clearing. Every other object field's IsSet setter here behaves the same way.
   */
  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void unsetEmail() {
    this.email = null;
  }

  /** Returns true if field email is set (has been assigned a value). */
  public boolean isSetEmail() {
    return this.email != null;
  }

  public void setEmailIsSet(boolean value) {
    if (!value) {
      this.email = null;
    }
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void unsetName() {
    this.name = null;
  }

  /** Returns true if field name is set (has been assigned a value). */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  public void unsetShardId() {
    this.shardId = null;
  }

  /** Returns true if field shardId is set (has been assigned a value). */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public String getPhotoUrl() {
    return this.photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public void unsetPhotoUrl() {
    this.photoUrl = null;
  }

  /** Returns true if field photoUrl is set (has been assigned a value). */
  public boolean isSetPhotoUrl() {
    return this.photoUrl != null;
  }

  public void setPhotoUrlIsSet(boolean value) {
    if (!value) {
      this.photoUrl = null;
    }
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  /**
   * Like setId, this raises its bit, here bit 1, so photoLastUpdated is written even when the
   * value is 0.
   */
  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  public void unsetPhotoLastUpdated() {
    __isset_vector[1] = false;
  }

  /** Returns true if field photoLastUpdated is set (has been assigned a value). */
  public boolean isSetPhotoLastUpdated() {
    return __isset_vector[1];
  }

  public void setPhotoLastUpdatedIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public UserAttributes getAttributes() {
    return this.attributes;
  }

  /**
   * Stores the caller's instance, not a copy, so later changes the caller makes to it show up in
   * this record; use deepCopy when the two must be independent.
   */
  public void setAttributes(UserAttributes attributes) {
    this.attributes = attributes;
  }

  public void unsetAttributes() {
    this.attributes = null;
  }

  /** Returns true if field attributes is set (has been assigned a value). */
  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void setAttributesIsSet(boolean value) {
    if (!value) {
      this.attributes = null;
    }
  }

  public types.Accounting getAccounting() {
    return this.accounting;
  }

  public void setAccounting(types.Accounting accounting) {
    this.accounting = accounting;
  }

  public void unsetAccounting() {
    this.accounting = null;
  }

  /** Returns true if field accounting is set (has been assigned a value). */
  public boolean isSetAccounting() {
    return this.accounting != null;
  }

  public void setAccountingIsSet(boolean value) {
    if (!value) {
      this.accounting = null;
    }
  }

  public types.BusinessUserInfo getBusinessUserInfo() {
    return this.businessUserInfo;
  }

  public void setBusinessUserInfo(types.BusinessUserInfo businessUserInfo) {
    this.businessUserInfo = businessUserInfo;
  }

  public void unsetBusinessUserInfo() {
    this.businessUserInfo = null;
  }

  /** Returns true if field businessUserInfo is set (has been assigned a value). */
  public boolean isSetBusinessUserInfo() {
    return this.businessUserInfo != null;
  }

  public void setBusinessUserInfoIsSet(boolean value) {
    if (!value) {
      this.businessUserInfo = null;
    }
  }

  public SubscriptionStatus getSubscriptionInfo() {
    return this.subscriptionInfo;
  }

  public void setSubscriptionInfo(SubscriptionStatus subscriptionInfo) {
    this.subscriptionInfo = subscriptionInfo;
  }

  public void unsetSubscriptionInfo() {
    this.subscriptionInfo = null;
  }

  /** Returns true if field subscriptionInfo is set (has been assigned a value). */
  public boolean isSetSubscriptionInfo() {
    return this.subscriptionInfo != null;
  }

  public void setSubscriptionInfoIsSet(boolean value) {
    if (!value) {
      this.subscriptionInfo = null;
    }
  }

  public PhoneNumberInfo getLoginChannels() {
    return this.loginChannels;
  }

  public void setLoginChannels(PhoneNumberInfo loginChannels) {
    this.loginChannels = loginChannels;
  }

  public void unsetLoginChannels() {
    this.loginChannels = null;
  }

  /** Returns true if field loginChannels is set (has been assigned a value). */
  public boolean isSetLoginChannels() {
    return this.loginChannels != null;
  }

  public void setLoginChannelsIsSet(boolean value) {
    if (!value) {
      this.loginChannels = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // Checked before the identity test; a null argument fails instanceof and returns false.
    if (!(that instanceof ShareRecord))
      return false;
    if (this == that)
      return true;
    ShareRecord other = (ShareRecord) that;
    // Every field follows one rule: if either side has it, both must, and the values must match;
    // if neither has it, stored values are not compared. Example: a record given setId(5) then
    // unsetId() equals a fresh record, because neither reports id as set even though one holds 5.
    if (this.isSetId() || other.isSetId()) {
      if (!(this.isSetId() && other.isSetId()))
        return false;
      if (this.id != other.id)
        return false;
    }
    if (this.isSetUsername() || other.isSetUsername()) {
      if (!(this.isSetUsername() && other.isSetUsername()))
        return false;
      // isSetUsername on both sides guarantees username is non-null here, so calling equals on it
      // cannot throw.
      if (!this.username.equals(other.username))
        return false;
    }
    if (this.isSetEmail() || other.isSetEmail()) {
      if (!(this.isSetEmail() && other.isSetEmail()))
        return false;
      if (!this.email.equals(other.email))
        return false;
    }
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    if (this.isSetShardId() || other.isSetShardId()) {
      if (!(this.isSetShardId() && other.isSetShardId()))
        return false;
      if (!this.shardId.equals(other.shardId))
        return false;
    }
    if (this.isSetPhotoUrl() || other.isSetPhotoUrl()) {
      if (!(this.isSetPhotoUrl() && other.isSetPhotoUrl()))
        return false;
      if (!this.photoUrl.equals(other.photoUrl))
        return false;
    }
    if (this.isSetPhotoLastUpdated() || other.isSetPhotoLastUpdated()) {
      if (!(this.isSetPhotoLastUpdated() && other.isSetPhotoLastUpdated()))
        return false;
      if (this.photoLastUpdated != other.photoLastUpdated)
        return false;
    }
    if (this.isSetAttributes() || other.isSetAttributes()) {
      if (!(this.isSetAttributes() && other.isSetAttributes()))
        return false;
      // Nested structs are compared with their own equals, so equality goes as deep as those
      // classes define it.
      if (!this.attributes.equals(other.attributes))
        return false;
    }
    if (this.isSetAccounting() || other.isSetAccounting()) {
      if (!(this.isSetAccounting() && other.isSetAccounting()))
        return false;
      if (!this.accounting.equals(other.accounting))
        return false;
    }
    if (this.isSetBusinessUserInfo() || other.isSetBusinessUserInfo()) {
      if (!(this.isSetBusinessUserInfo() && other.isSetBusinessUserInfo()))
        return false;
      if (!this.businessUserInfo.equals(other.businessUserInfo))
        return false;
    }
    if (this.isSetSubscriptionInfo() || other.isSetSubscriptionInfo()) {
      if (!(this.isSetSubscriptionInfo() && other.isSetSubscriptionInfo()))
        return false;
      if (!this.subscriptionInfo.equals(other.subscriptionInfo))
        return false;
    }
    if (this.isSetLoginChannels() || other.isSetLoginChannels()) {
      if (!(this.isSetLoginChannels() && other.isSetLoginChannels()))
        return false;
      if (!this.loginChannels.equals(other.loginChannels))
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
    // Reads fields until the stop marker; fields already held that are absent from the stream keep
    // their old values, since nothing is reset first, and a field id seen twice ends with the
    // later value.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the Thrift stop marker, the same one write sends last through writeFieldStop.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // id
          // The value is taken only when the wire type matches the expected 32-bit int; any other
          // type is skipped so the stream stays aligned on the next field instead of failing.
          if (field.type == 8) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else {
            // skip consumes the whole value of the given type, descending into nested values up to
            // the depth limit passed.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // username
          if (field.type == 11) {
            this.username = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // email
          if (field.type == 11) {
            this.email = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // shardId
          if (field.type == 11) {
            this.shardId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // photoUrl
          if (field.type == 11) {
            this.photoUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // photoLastUpdated
          if (field.type == 10) {
            // The 64-bit time is stored and bit 1 raised, the same effect as setPhotoLastUpdated.
            this.photoLastUpdated = iprot.readI64();
            setPhotoLastUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // attributes
          if (field.type == 12) {
            // A fresh instance replaces any previous attributes before reading, so nested data
            // from an earlier read is not merged in.
            this.attributes = new UserAttributes();
            this.attributes.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // accounting
          if (field.type == 12) {
            this.accounting = new types.Accounting();
            this.accounting.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // businessUserInfo
          if (field.type == 12) {
            this.businessUserInfo = new types.BusinessUserInfo();
            this.businessUserInfo.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // subscriptionInfo
          if (field.type == 12) {
            this.subscriptionInfo = new SubscriptionStatus();
            this.subscriptionInfo.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // loginChannels
          if (field.type == 12) {
            this.loginChannels = new PhoneNumberInfo();
            this.loginChannels.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Unknown field ids are skipped, so a stream carrying fields this class does not define
        // still parses.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Closes every field the loop began, including skipped and unknown ones, before the next
      // readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetId()) {
      // Fields go out in id order, 1 through 12, each framed by writeFieldBegin with its
      // descriptor and writeFieldEnd.
      oprot.writeFieldBegin(idDesc);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(usernameDesc);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(emailDesc);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(shardIdDesc);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(photoUrlDesc);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(photoLastUpdatedDesc);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(attributesDesc);
      // The nested struct writes its own fields inside this field's frame.
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAccounting()) {
      oprot.writeFieldBegin(accountingDesc);
      this.accounting.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetBusinessUserInfo()) {
      oprot.writeFieldBegin(businessUserInfoDesc);
      this.businessUserInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetSubscriptionInfo()) {
      oprot.writeFieldBegin(subscriptionInfoDesc);
      this.subscriptionInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetLoginChannels()) {
      oprot.writeFieldBegin(loginChannelsDesc);
      this.loginChannels.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read's loop breaks when it sees type 0.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists only present fields in id order; a record with id 7 and name Ann gives
    // ShareRecord(id:7, name:Ann).
    StringBuilder sb = new StringBuilder("ShareRecord(");
    // first stays true until the first present field is appended, so the separator goes only
    // between entries; with nothing set the result is ShareRecord().
    boolean first = true;
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:").append(this.id);
      first = false;
    }
    if (isSetUsername()) {
      if (!first) sb.append(", ");
      sb.append("username:").append(this.username);
      first = false;
    }
    if (isSetEmail()) {
      if (!first) sb.append(", ");
      sb.append("email:").append(this.email);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetShardId()) {
      if (!first) sb.append(", ");
      sb.append("shardId:").append(this.shardId);
      first = false;
    }
    if (isSetPhotoUrl()) {
      if (!first) sb.append(", ");
      sb.append("photoUrl:").append(this.photoUrl);
      first = false;
    }
    if (isSetPhotoLastUpdated()) {
      if (!first) sb.append(", ");
      sb.append("photoLastUpdated:").append(this.photoLastUpdated);
      first = false;
    }
    if (isSetAttributes()) {
      if (!first) sb.append(", ");
      // Nested structs are rendered by their own toString.
      sb.append("attributes:").append(this.attributes);
      first = false;
    }
    if (isSetAccounting()) {
      if (!first) sb.append(", ");
      sb.append("accounting:").append(this.accounting);
      first = false;
    }
    if (isSetBusinessUserInfo()) {
      if (!first) sb.append(", ");
      sb.append("businessUserInfo:").append(this.businessUserInfo);
      first = false;
    }
    if (isSetSubscriptionInfo()) {
      if (!first) sb.append(", ");
      sb.append("subscriptionInfo:").append(this.subscriptionInfo);
      first = false;
    }
    if (isSetLoginChannels()) {
      if (!first) sb.append(", ");
      sb.append("loginChannels:").append(this.loginChannels);
      first = false;
    }
    return sb.append(")").toString();
  }
}
