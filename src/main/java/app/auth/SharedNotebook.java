/*
 * Holds one notebook share record as eleven optional fields and moves it to and from a Thrift
 * protocol stream. Reference fields count as present when non-null. The five primitive fields have
 * no null, so they keep presence in a bit array: their setters set the matching bit, and their
 * unset methods clear only the bit, leaving the old value in place. read fills fields from the
 * stream by field id, write emits only present fields in id order, and equals and toString also
 * look only at present fields, so these four methods agree on what the record holds.
 */
package app.auth;

/**
 * One share of a notebook with a recipient (by user id, user name or e-mail).
 */
public class SharedNotebook implements com.evernote.thrift.TBase<SharedNotebook>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor pairs a field's name with its wire type code and field id, and write passes it
   * to writeFieldBegin. The ids and type codes must match the cases in read: id is field 1 with
   * the type code that read handles through readI64, and userId is field 2 with the code read
   * through readI32.
   */
  private static final com.evernote.thrift.protocol.TField idDesc = new com.evernote.thrift.protocol.TField("id", (byte)10, (short)1);
  private static final com.evernote.thrift.protocol.TField userIdDesc = new com.evernote.thrift.protocol.TField("userId", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField notebookGuidDesc = new com.evernote.thrift.protocol.TField("notebookGuid", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField emailDesc = new com.evernote.thrift.protocol.TField("email", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField recipientUserIdDesc = new com.evernote.thrift.protocol.TField("recipientUserId", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField recipientUsernameDesc = new com.evernote.thrift.protocol.TField("recipientUsername", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField usernameDesc = new com.evernote.thrift.protocol.TField("username", (byte)11, (short)7);
  private static final com.evernote.thrift.protocol.TField globalIdDesc = new com.evernote.thrift.protocol.TField("globalId", (byte)11, (short)8);
  private static final com.evernote.thrift.protocol.TField privilegeDesc = new com.evernote.thrift.protocol.TField("privilege", (byte)8, (short)9);
  private static final com.evernote.thrift.protocol.TField serviceCreatedDesc = new com.evernote.thrift.protocol.TField("serviceCreated", (byte)10, (short)10);
  private static final com.evernote.thrift.protocol.TField serviceUpdatedDesc = new com.evernote.thrift.protocol.TField("serviceUpdated", (byte)10, (short)11);

  /**
   * A primitive field's value counts only while its bit in __isset_vector is true; after unsetId,
   * id still holds its last value, or 0 if it was never assigned.
   */
  private long id;
  private int userId;
  /**
   * For the reference fields, null means absent, so they need no presence bit.
   */
  private String notebookGuid;
  private String email;
  private int recipientUserId;
  private String recipientUsername;
  private String username;
  private String globalId;
  private SharePrivilege privilege;
  private long serviceCreated;
  private long serviceUpdated;

  /** Presence bits of the primitive fields: 0 id, 1 userId, 2 recipientUserId, 3 serviceCreated, 4 serviceUpdated. */
  private boolean[] __isset_vector = new boolean[5];

  /**
   * A new record has null references and all presence bits false, so write emits only the stop
   * marker and toString gives "SharedNotebook()".
   */
  public SharedNotebook() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SharedNotebook(SharedNotebook other) {
    // Copying the bits keeps presence in step with the primitive values copied below; without it
    // the copy would report id, userId and the others as absent and would not equal other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    this.userId = other.userId;
    // The strings are shared by reference, and String is immutable, so later changes to either
    // record cannot reach the other through these fields.
    if (other.notebookGuid != null) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.email != null) {
      this.email = other.email;
    }
    this.recipientUserId = other.recipientUserId;
    if (other.recipientUsername != null) {
      this.recipientUsername = other.recipientUsername;
    }
    if (other.username != null) {
      this.username = other.username;
    }
    if (other.globalId != null) {
      this.globalId = other.globalId;
    }
    if (other.privilege != null) {
      this.privilege = other.privilege;
    }
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
  }

  public SharedNotebook deepCopy() {
    return new SharedNotebook(this);
  }

  public long getId() {
    return this.id;
  }

  /**
   * Setting the value also marks it present, so setId(0) makes id present with value 0, while a
   * new record holds 0 but reports id as absent.
   */
  public void setId(long id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Only the bit is cleared; getId still returns the old value, but equals, write and toString now
   * treat id as absent.
   */
  public void unsetId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field id is set (has been assigned a value). */
  public boolean isSetId() {
    return __isset_vector[0];
  }

  /**
   * Passing true marks id present with whatever value it holds, which is 0 on a new record.
   */
  public void setIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public int getUserId() {
    return this.userId;
  }

  /**
   * Follows the same pattern as setId, using bit 1 of __isset_vector.
   */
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

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  /**
   * Passing null has the same effect as unsetNotebookGuid, because presence for this field is
   * simply a non-null value.
   */
  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  public void unsetNotebookGuid() {
    this.notebookGuid = null;
  }

  /** Returns true if field notebookGuid is set (has been assigned a value). */
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  /**
   * Only false has an effect, and it nulls the field. True cannot make a null field present; a
   * reference field becomes present only through a non-null setter call or through read.
   */
  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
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

  public int getRecipientUserId() {
    return this.recipientUserId;
  }

  /**
   * Uses bit 2 of __isset_vector, the same way setId uses bit 0.
   */
  public void setRecipientUserId(int recipientUserId) {
    this.recipientUserId = recipientUserId;
    setRecipientUserIdIsSet(true);
  }

  public void unsetRecipientUserId() {
    __isset_vector[2] = false;
  }

  /** Returns true if field recipientUserId is set (has been assigned a value). */
  public boolean isSetRecipientUserId() {
    return __isset_vector[2];
  }

  public void setRecipientUserIdIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public String getRecipientUsername() {
    return this.recipientUsername;
  }

  public void setRecipientUsername(String recipientUsername) {
    this.recipientUsername = recipientUsername;
  }

  public void unsetRecipientUsername() {
    this.recipientUsername = null;
  }

  /** Returns true if field recipientUsername is set (has been assigned a value). */
  public boolean isSetRecipientUsername() {
    return this.recipientUsername != null;
  }

  public void setRecipientUsernameIsSet(boolean value) {
    if (!value) {
      this.recipientUsername = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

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

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public String getGlobalId() {
    return this.globalId;
  }

  public void setGlobalId(String globalId) {
    this.globalId = globalId;
  }

  public void unsetGlobalId() {
    this.globalId = null;
  }

  /** Returns true if field globalId is set (has been assigned a value). */
  public boolean isSetGlobalId() {
    return this.globalId != null;
  }

  public void setGlobalIdIsSet(boolean value) {
    if (!value) {
      this.globalId = null;
    }
  }

  public SharePrivilege getPrivilege() {
    return this.privilege;
  }

  /**
   * Null leaves privilege absent; write sends a non-null value as the int from getValue.
   */
  public void setPrivilege(SharePrivilege privilege) {
    this.privilege = privilege;
  }

  public void unsetPrivilege() {
    this.privilege = null;
  }

  /** Returns true if field privilege is set (has been assigned a value). */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  /**
   * serviceCreated and serviceUpdated use bits 3 and 4 of __isset_vector, with the same set, unset
   * and isSet rules as id.
   */
  public void setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  public void unsetServiceCreated() {
    __isset_vector[3] = false;
  }

  /** Returns true if field serviceCreated is set (has been assigned a value). */
  public boolean isSetServiceCreated() {
    return __isset_vector[3];
  }

  public void setServiceCreatedIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public void setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void unsetServiceUpdated() {
    __isset_vector[4] = false;
  }

  /** Returns true if field serviceUpdated is set (has been assigned a value). */
  public boolean isSetServiceUpdated() {
    return __isset_vector[4];
  }

  public void setServiceUpdatedIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  @Override
  public boolean equals(Object that) {
    // instanceof is false for null, so equals(null) returns false before the cast.
    if (!(that instanceof SharedNotebook))
      return false;
    if (this == that)
      return true;
    SharedNotebook other = (SharedNotebook) that;
    // The same three-way check repeats for each field. Both absent counts as a match; one present
    // and one absent is unequal; both present compares the values. If only this record has id set,
    // the result is false even when both id values are 5.
    if (this.isSetId() || other.isSetId()) {
      if (!(this.isSetId() && other.isSetId()))
        return false;
      if (this.id != other.id)
        return false;
    }
    if (this.isSetUserId() || other.isSetUserId()) {
      if (!(this.isSetUserId() && other.isSetUserId()))
        return false;
      if (this.userId != other.userId)
        return false;
    }
    if (this.isSetNotebookGuid() || other.isSetNotebookGuid()) {
      if (!(this.isSetNotebookGuid() && other.isSetNotebookGuid()))
        return false;
      // notebookGuid is non-null on both sides here, because isSetNotebookGuid returned true for
      // both.
      if (!this.notebookGuid.equals(other.notebookGuid))
        return false;
    }
    if (this.isSetEmail() || other.isSetEmail()) {
      if (!(this.isSetEmail() && other.isSetEmail()))
        return false;
      if (!this.email.equals(other.email))
        return false;
    }
    if (this.isSetRecipientUserId() || other.isSetRecipientUserId()) {
      if (!(this.isSetRecipientUserId() && other.isSetRecipientUserId()))
        return false;
      if (this.recipientUserId != other.recipientUserId)
        return false;
    }
    if (this.isSetRecipientUsername() || other.isSetRecipientUsername()) {
      if (!(this.isSetRecipientUsername() && other.isSetRecipientUsername()))
        return false;
      if (!this.recipientUsername.equals(other.recipientUsername))
        return false;
    }
    if (this.isSetUsername() || other.isSetUsername()) {
      if (!(this.isSetUsername() && other.isSetUsername()))
        return false;
      if (!this.username.equals(other.username))
        return false;
    }
    if (this.isSetGlobalId() || other.isSetGlobalId()) {
      if (!(this.isSetGlobalId() && other.isSetGlobalId()))
        return false;
      if (!this.globalId.equals(other.globalId))
        return false;
    }
    if (this.isSetPrivilege() || other.isSetPrivilege()) {
      if (!(this.isSetPrivilege() && other.isSetPrivilege()))
        return false;
      // privilege is non-null on both sides at this point and is compared with equals.
      if (!this.privilege.equals(other.privilege))
        return false;
    }
    if (this.isSetServiceCreated() || other.isSetServiceCreated()) {
      if (!(this.isSetServiceCreated() && other.isSetServiceCreated()))
        return false;
      if (this.serviceCreated != other.serviceCreated)
        return false;
    }
    if (this.isSetServiceUpdated() || other.isSetServiceUpdated()) {
      if (!(this.isSetServiceUpdated() && other.isSetServiceUpdated()))
        return false;
      if (this.serviceUpdated != other.serviceUpdated)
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
    // Reads field headers until one has type 0, the stop marker that write ends each record with.
    // Fields may arrive in any order. Fields missing from the stream keep their current values, so
    // reading into a reused record leaves its earlier data in them.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // A known id with an unexpected type code is skipped and leaves that field unchanged.
      // Unknown ids fall to default and are skipped too, so a stream carrying extra fields can
      // still be read.
      switch (field.id) {
        case 1: // id
          if (field.type == 10) {
            // Reading a primitive sets its presence bit by hand. The string cases need no bit,
            // because a non-null value read from the stream is already present.
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else {
            // skip consumes a value of the given type so the next readFieldBegin starts at a field
            // header; Integer.MAX_VALUE is the nesting depth limit it is given.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // userId
          if (field.type == 8) {
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // notebookGuid
          if (field.type == 11) {
            this.notebookGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // email
          if (field.type == 11) {
            this.email = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // recipientUserId
          if (field.type == 8) {
            this.recipientUserId = iprot.readI32();
            setRecipientUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // recipientUsername
          if (field.type == 11) {
            this.recipientUsername = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // username
          if (field.type == 11) {
            this.username = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // globalId
          if (field.type == 11) {
            this.globalId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // privilege
          if (field.type == 8) {
            // The int on the wire is converted with SharePrivilege.findByValue, and write reverses
            // this with getValue.
            this.privilege = SharePrivilege.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // serviceCreated
          if (field.type == 10) {
            this.serviceCreated = iprot.readI64();
            setServiceCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // serviceUpdated
          if (field.type == 10) {
            this.serviceUpdated = iprot.readI64();
            setServiceUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd runs after every field, whether it was read or skipped, to pair with
      // readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetId()) {
      // Each present field is written as a header, then the value in the type its descriptor
      // names, then a field end.
      oprot.writeFieldBegin(idDesc);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetUserId()) {
      oprot.writeFieldBegin(userIdDesc);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(notebookGuidDesc);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(emailDesc);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientUserId()) {
      oprot.writeFieldBegin(recipientUserIdDesc);
      oprot.writeI32(this.recipientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientUsername()) {
      oprot.writeFieldBegin(recipientUsernameDesc);
      oprot.writeString(this.recipientUsername);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(usernameDesc);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetGlobalId()) {
      oprot.writeFieldBegin(globalIdDesc);
      oprot.writeString(this.globalId);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(privilegeDesc);
      // privilege goes out as its int from getValue, which read turns back into a value with
      // findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetServiceCreated()) {
      oprot.writeFieldBegin(serviceCreatedDesc);
      oprot.writeI64(this.serviceCreated);
      oprot.writeFieldEnd();
    }
    if (isSetServiceUpdated()) {
      oprot.writeFieldBegin(serviceUpdatedDesc);
      oprot.writeI64(this.serviceUpdated);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the record, and the read loop depends on it to know where to stop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists present fields in id order, separated by ", ". For example, a record with only id 5
    // and userId 7 set gives "SharedNotebook(id:5, userId:7)".
    StringBuilder sb = new StringBuilder("SharedNotebook(");
    // first keeps the separator off the front of the first present field.
    boolean first = true;
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:").append(this.id);
      first = false;
    }
    if (isSetUserId()) {
      if (!first) sb.append(", ");
      sb.append("userId:").append(this.userId);
      first = false;
    }
    if (isSetNotebookGuid()) {
      if (!first) sb.append(", ");
      sb.append("notebookGuid:").append(this.notebookGuid);
      first = false;
    }
    if (isSetEmail()) {
      if (!first) sb.append(", ");
      sb.append("email:").append(this.email);
      first = false;
    }
    if (isSetRecipientUserId()) {
      if (!first) sb.append(", ");
      sb.append("recipientUserId:").append(this.recipientUserId);
      first = false;
    }
    if (isSetRecipientUsername()) {
      if (!first) sb.append(", ");
      sb.append("recipientUsername:").append(this.recipientUsername);
      first = false;
    }
    if (isSetUsername()) {
      if (!first) sb.append(", ");
      sb.append("username:").append(this.username);
      first = false;
    }
    if (isSetGlobalId()) {
      if (!first) sb.append(", ");
      sb.append("globalId:").append(this.globalId);
      first = false;
    }
    if (isSetPrivilege()) {
      if (!first) sb.append(", ");
      // privilege is appended through its own toString.
      sb.append("privilege:").append(this.privilege);
      first = false;
    }
    if (isSetServiceCreated()) {
      if (!first) sb.append(", ");
      sb.append("serviceCreated:").append(this.serviceCreated);
      first = false;
    }
    if (isSetServiceUpdated()) {
      if (!first) sb.append(", ");
      sb.append("serviceUpdated:").append(this.serviceUpdated);
      first = false;
    }
    return sb.append(")").toString();
  }
}
