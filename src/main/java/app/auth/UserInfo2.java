/*
 * Holds a record of eight optional fields (two longs, an int, four booleans and a nested Contact2
 * struct) and moves it through a Thrift protocol. The seven primitives track presence in slots 0
 * to 6 of __isset_vector, while contact counts as present when non-null. read accepts fields in
 * any order and marks each decoded primitive present, and write emits only present fields in id
 * order 1 to 8, then a stop marker. equals and toString skip absent fields in the same way. The
 * nested struct is decoded and encoded through Contact2's own read and write on the same protocol.
 */
package app.auth;

/**
 * An identity known to the message store: a contact, the user behind it if any, and its state.
 */
public class UserInfo2 implements com.evernote.thrift.TBase<UserInfo2>, java.io.Serializable, Cloneable {
  /**
   * Descriptors used by write; the type codes are Thrift's 10 for I64, 12 for struct, 8 for I32
   * and 2 for bool, and read expects the same code for each id.
   */
  private static final com.evernote.thrift.protocol.TField idDesc = new com.evernote.thrift.protocol.TField("id", (byte)10, (short)1);
  private static final com.evernote.thrift.protocol.TField contactDesc = new com.evernote.thrift.protocol.TField("contact", (byte)12, (short)2);
  private static final com.evernote.thrift.protocol.TField userIdDesc = new com.evernote.thrift.protocol.TField("userId", (byte)8, (short)3);
  private static final com.evernote.thrift.protocol.TField deactivatedDesc = new com.evernote.thrift.protocol.TField("deactivated", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField sameBusinessDesc = new com.evernote.thrift.protocol.TField("sameBusiness", (byte)2, (short)5);
  private static final com.evernote.thrift.protocol.TField blockedDesc = new com.evernote.thrift.protocol.TField("blocked", (byte)2, (short)6);
  private static final com.evernote.thrift.protocol.TField userConnectedDesc = new com.evernote.thrift.protocol.TField("userConnected", (byte)2, (short)7);
  private static final com.evernote.thrift.protocol.TField eventIdDesc = new com.evernote.thrift.protocol.TField("eventId", (byte)10, (short)8);

  private long id;
  private Contact2 contact;
  private int userId;
  private boolean deactivated;
  private boolean sameBusiness;
  private boolean blocked;
  private boolean userConnected;
  private long eventId;

  /** Presence bits of the primitive fields: 0 id, 1 userId, 2 deactivated, 3 sameBusiness, 4 blocked, 5 userConnected, 6 eventId. */
  private boolean[] __isset_vector = new boolean[7];

  public UserInfo2() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public UserInfo2(UserInfo2 other) {
    // Slot layout must match exactly; both arrays have length 7 because both come from the same
    // field initializer.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.contact != null) {
      // contact is the only field rebuilt through a constructor, so the copy does not hold the
      // same Contact2 object as other; every other field is a primitive.
      this.contact = new Contact2(other.contact);
    }
    this.userId = other.userId;
    this.deactivated = other.deactivated;
    this.sameBusiness = other.sameBusiness;
    this.blocked = other.blocked;
    this.userConnected = other.userConnected;
    this.eventId = other.eventId;
  }

  public UserInfo2 deepCopy() {
    return new UserInfo2(this);
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Clears slot 0 only; getId() still returns the old value, which equals, write and toString then
   * ignore.
   */
  public void unsetId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field id is set (has been assigned a value). */
  public boolean isSetId() {
    return __isset_vector[0];
  }

  public void setIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public Contact2 getContact() {
    return this.contact;
  }

  /**
   * Stores the caller's reference, so later changes made to that Contact2 show through this
   * object; passing null makes contact absent.
   */
  public void setContact(Contact2 contact) {
    this.contact = contact;
  }

  public void unsetContact() {
    this.contact = null;
  }

  /** Returns true if field contact is set (has been assigned a value). */
  public boolean isSetContact() {
    return this.contact != null;
  }

  /**
   * true is a no-op: contact becomes present only when a non-null Contact2 is assigned.
   */
  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public void unsetUserId() {
    __isset_vector[1] = false;
  }

  /** Returns true if field userId is set (has been assigned a value). */
  public boolean isSetUserId() {
    return __isset_vector[1];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  /**
   * Returns false both when the flag was set to false and when it was never set;
   * isSetDeactivated() tells the two apart. The other three booleans behave the same way.
   */
  public boolean isDeactivated() {
    return this.deactivated;
  }

  public void setDeactivated(boolean deactivated) {
    this.deactivated = deactivated;
    setDeactivatedIsSet(true);
  }

  public void unsetDeactivated() {
    __isset_vector[2] = false;
  }

  /** Returns true if field deactivated is set (has been assigned a value). */
  public boolean isSetDeactivated() {
    return __isset_vector[2];
  }

  public void setDeactivatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public boolean isSameBusiness() {
    return this.sameBusiness;
  }

  public void setSameBusiness(boolean sameBusiness) {
    this.sameBusiness = sameBusiness;
    setSameBusinessIsSet(true);
  }

  public void unsetSameBusiness() {
    __isset_vector[3] = false;
  }

  /** Returns true if field sameBusiness is set (has been assigned a value). */
  public boolean isSetSameBusiness() {
    return __isset_vector[3];
  }

  public void setSameBusinessIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public boolean isBlocked() {
    return this.blocked;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
    setBlockedIsSet(true);
  }

  public void unsetBlocked() {
    __isset_vector[4] = false;
  }

  /** Returns true if field blocked is set (has been assigned a value). */
  public boolean isSetBlocked() {
    return __isset_vector[4];
  }

  public void setBlockedIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public boolean isUserConnected() {
    return this.userConnected;
  }

  public void setUserConnected(boolean userConnected) {
    this.userConnected = userConnected;
    setUserConnectedIsSet(true);
  }

  public void unsetUserConnected() {
    __isset_vector[5] = false;
  }

  /** Returns true if field userConnected is set (has been assigned a value). */
  public boolean isSetUserConnected() {
    return __isset_vector[5];
  }

  public void setUserConnectedIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public long getEventId() {
    return this.eventId;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
    setEventIdIsSet(true);
  }

  public void unsetEventId() {
    __isset_vector[6] = false;
  }

  /** Returns true if field eventId is set (has been assigned a value). */
  public boolean isSetEventId() {
    return __isset_vector[6];
  }

  public void setEventIdIsSet(boolean value) {
    __isset_vector[6] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof UserInfo2))
      return false;
    if (this == that)
      return true;
    UserInfo2 other = (UserInfo2) that;
    if (this.isSetId() || other.isSetId()) {
      if (!(this.isSetId() && other.isSetId()))
        return false;
      if (this.id != other.id)
        return false;
    }
    if (this.isSetContact() || other.isSetContact()) {
      if (!(this.isSetContact() && other.isSetContact()))
        return false;
      // Nested structs are compared with Contact2's own equals; both are non-null here, since both
      // were required to be present.
      if (!this.contact.equals(other.contact))
        return false;
    }
    if (this.isSetUserId() || other.isSetUserId()) {
      if (!(this.isSetUserId() && other.isSetUserId()))
        return false;
      if (this.userId != other.userId)
        return false;
    }
    // Booleans follow the same rule: false on one side and unset on the other compare unequal,
    // even though isDeactivated() returns false for both.
    if (this.isSetDeactivated() || other.isSetDeactivated()) {
      if (!(this.isSetDeactivated() && other.isSetDeactivated()))
        return false;
      if (this.deactivated != other.deactivated)
        return false;
    }
    if (this.isSetSameBusiness() || other.isSetSameBusiness()) {
      if (!(this.isSetSameBusiness() && other.isSetSameBusiness()))
        return false;
      if (this.sameBusiness != other.sameBusiness)
        return false;
    }
    if (this.isSetBlocked() || other.isSetBlocked()) {
      if (!(this.isSetBlocked() && other.isSetBlocked()))
        return false;
      if (this.blocked != other.blocked)
        return false;
    }
    if (this.isSetUserConnected() || other.isSetUserConnected()) {
      if (!(this.isSetUserConnected() && other.isSetUserConnected()))
        return false;
      if (this.userConnected != other.userConnected)
        return false;
    }
    if (this.isSetEventId() || other.isSetEventId()) {
      if (!(this.isSetEventId() && other.isSetEventId()))
        return false;
      if (this.eventId != other.eventId)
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
    // Loops until the stop marker, type 0. Fields may arrive in any order, and a repeated id
    // overwrites the earlier value. Fields missing from the stream keep this object's prior values
    // and presence bits, because nothing is reset first.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // id
          if (field.type == 10) {
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // contact
          if (field.type == 12) {
            // A fresh Contact2 is created before reading, so any earlier contact object is
            // replaced rather than merged into.
            this.contact = new Contact2();
            this.contact.read(iprot);
          } else {
            // A field 2 whose type is not struct is skipped, and contact keeps its prior value.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // userId
          if (field.type == 8) {
            // userId is read only as an I32 (type 8); a field 3 sent with any other type, I64
            // included, is skipped rather than narrowed.
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // deactivated
          if (field.type == 2) {
            // Each boolean marks its own slot present once decoded, so a false value received from
            // the stream still counts as present.
            this.deactivated = iprot.readBool();
            setDeactivatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // sameBusiness
          if (field.type == 2) {
            this.sameBusiness = iprot.readBool();
            setSameBusinessIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // blocked
          if (field.type == 2) {
            this.blocked = iprot.readBool();
            setBlockedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // userConnected
          if (field.type == 2) {
            this.userConnected = iprot.readBool();
            setUserConnectedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // eventId
          if (field.type == 10) {
            this.eventId = iprot.readI64();
            setEventIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids outside 1 to 8 are skipped whole, nested content included, with the maximum depth
          // allowed, so input with extra fields still decodes.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetId()) {
      oprot.writeFieldBegin(idDesc);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(contactDesc);
      // The contact's own encoding sits between the field header and footer written here, matching
      // how read hands the stream to Contact2.read.
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUserId()) {
      oprot.writeFieldBegin(userIdDesc);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetDeactivated()) {
      oprot.writeFieldBegin(deactivatedDesc);
      oprot.writeBool(this.deactivated);
      oprot.writeFieldEnd();
    }
    if (isSetSameBusiness()) {
      oprot.writeFieldBegin(sameBusinessDesc);
      oprot.writeBool(this.sameBusiness);
      oprot.writeFieldEnd();
    }
    if (isSetBlocked()) {
      oprot.writeFieldBegin(blockedDesc);
      oprot.writeBool(this.blocked);
      oprot.writeFieldEnd();
    }
    if (isSetUserConnected()) {
      oprot.writeFieldBegin(userConnectedDesc);
      oprot.writeBool(this.userConnected);
      oprot.writeFieldEnd();
    }
    if (isSetEventId()) {
      oprot.writeFieldBegin(eventIdDesc);
      oprot.writeI64(this.eventId);
      oprot.writeFieldEnd();
    }
    // Closes the struct; read's loop depends on this marker to stop, and an instance with nothing
    // set writes only the marker.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UserInfo2(");
    // first makes ", " appear only between printed fields. Example: with id 9 and blocked true
    // set, the output is UserInfo2(id:9, blocked:true).
    boolean first = true;
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:").append(this.id);
      first = false;
    }
    if (isSetContact()) {
      if (!first) sb.append(", ");
      // The nested contact is rendered through its own toString by StringBuilder.append.
      sb.append("contact:").append(this.contact);
      first = false;
    }
    if (isSetUserId()) {
      if (!first) sb.append(", ");
      sb.append("userId:").append(this.userId);
      first = false;
    }
    if (isSetDeactivated()) {
      if (!first) sb.append(", ");
      sb.append("deactivated:").append(this.deactivated);
      first = false;
    }
    if (isSetSameBusiness()) {
      if (!first) sb.append(", ");
      sb.append("sameBusiness:").append(this.sameBusiness);
      first = false;
    }
    if (isSetBlocked()) {
      if (!first) sb.append(", ");
      sb.append("blocked:").append(this.blocked);
      first = false;
    }
    if (isSetUserConnected()) {
      if (!first) sb.append(", ");
      sb.append("userConnected:").append(this.userConnected);
      first = false;
    }
    if (isSetEventId()) {
      if (!first) sb.append(", ");
      sb.append("eventId:").append(this.eventId);
      first = false;
    }
    return sb.append(")").toString();
  }
}
