/*
 * Holds one note share as a Thrift struct of six optional fields and converts it to and from a
 * Thrift protocol stream. The sharer id and the three 64-bit service times keep presence in a
 * four-slot boolean vector, while the recipient identity and the privilege are present when
 * non-null. equals, write and toString consult those isSet checks, so absent fields are ignored in
 * comparison, omitted from the wire and left out of text. The privilege crosses the wire as an
 * integer, mapped through NotePrivilege.findByValue on read and getValue on write.
 */
package app.auth;

/**
 * One share of a single note: who shared it, with which identity, and at what privilege.
 */
public class SharedNote implements com.evernote.thrift.TBase<SharedNote>, java.io.Serializable, Cloneable {
  /**
   * Descriptors give each field's name, Thrift type code and id; privilege travels as type 8, a
   * 32-bit int, not as a struct, and read checks for that same code.
   */
  private static final com.evernote.thrift.protocol.TField sharerUserIDDesc = new com.evernote.thrift.protocol.TField("sharerUserID", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField recipientIdentityDesc = new com.evernote.thrift.protocol.TField("recipientIdentity", (byte)12, (short)2);
  private static final com.evernote.thrift.protocol.TField privilegeDesc = new com.evernote.thrift.protocol.TField("privilege", (byte)8, (short)3);
  private static final com.evernote.thrift.protocol.TField serviceCreatedDesc = new com.evernote.thrift.protocol.TField("serviceCreated", (byte)10, (short)4);
  private static final com.evernote.thrift.protocol.TField serviceUpdatedDesc = new com.evernote.thrift.protocol.TField("serviceUpdated", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField serviceAssignedDesc = new com.evernote.thrift.protocol.TField("serviceAssigned", (byte)10, (short)6);

  /**
   * Values of the primitive fields mean something only while their bit in __isset_vector is
   * raised.
   */
  private int sharerUserID;
  private UserInfo2 recipientIdentity;
  private NotePrivilege privilege;
  private long serviceCreated;
  private long serviceUpdated;
  private long serviceAssigned;

  /** Presence bits of the primitive fields: 0 sharerUserID, 1 serviceCreated, 2 serviceUpdated, 3 serviceAssigned. */
  private boolean[] __isset_vector = new boolean[4];

  /**
   * Starts with all six fields absent, so write would emit only the stop marker.
   */
  public SharedNote() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public SharedNote(SharedNote other) {
    // The presence bits are copied along with the values, so unset times stay unset in the copy
    // and the two compare equal.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.sharerUserID = other.sharerUserID;
    if (other.recipientIdentity != null) {
      this.recipientIdentity = new UserInfo2(other.recipientIdentity);
    }
    // Enum constants are shared singletons, so the reference is copied as is; only
    // recipientIdentity gets a new instance.
    if (other.privilege != null) {
      this.privilege = other.privilege;
    }
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
    this.serviceAssigned = other.serviceAssigned;
  }

  public SharedNote deepCopy() {
    return new SharedNote(this);
  }

  /**
   * Returns 0 both for a fresh share and for an explicit 0; isSetSharerUserID tells them apart.
   */
  public int getSharerUserID() {
    return this.sharerUserID;
  }

  public void setSharerUserID(int sharerUserID) {
    this.sharerUserID = sharerUserID;
    setSharerUserIDIsSet(true);
  }

  /**
   * Leaves the stored id in place; only the bit drops, so equals, write and toString ignore it
   * from then on.
   */
  public void unsetSharerUserID() {
    __isset_vector[0] = false;
  }

  /** Returns true if field sharerUserID is set (has been assigned a value). */
  public boolean isSetSharerUserID() {
    return __isset_vector[0];
  }

  public void setSharerUserIDIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public UserInfo2 getRecipientIdentity() {
    return this.recipientIdentity;
  }

  /**
   * Stores the caller's instance, not a copy, so later changes to it show up in this share.
   */
  public void setRecipientIdentity(UserInfo2 recipientIdentity) {
    this.recipientIdentity = recipientIdentity;
  }

  public void unsetRecipientIdentity() {
    this.recipientIdentity = null;
  }

  /** Returns true if field recipientIdentity is set (has been assigned a value). */
  public boolean isSetRecipientIdentity() {
    return this.recipientIdentity != null;
  }

  public void setRecipientIdentityIsSet(boolean value) {
    if (!value) {
      this.recipientIdentity = null;
    }
  }

  public NotePrivilege getPrivilege() {
    return this.privilege;
  }

  /**
   * Passing null clears the privilege, which then is neither compared nor written.
   */
  public void setPrivilege(NotePrivilege privilege) {
    this.privilege = privilege;
  }

  public void unsetPrivilege() {
    this.privilege = null;
  }

  /** Returns true if field privilege is set (has been assigned a value). */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  /**
   * Only false does anything; presence of privilege comes from being non-null.
   */
  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  /**
   * Each time setter raises its own bit: serviceCreated 1, serviceUpdated 2, serviceAssigned 3; a
   * 0 timestamp set this way is still present.
   */
  public void setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  public void unsetServiceCreated() {
    __isset_vector[1] = false;
  }

  /** Returns true if field serviceCreated is set (has been assigned a value). */
  public boolean isSetServiceCreated() {
    return __isset_vector[1];
  }

  public void setServiceCreatedIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public void setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void unsetServiceUpdated() {
    __isset_vector[2] = false;
  }

  /** Returns true if field serviceUpdated is set (has been assigned a value). */
  public boolean isSetServiceUpdated() {
    return __isset_vector[2];
  }

  public void setServiceUpdatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public long getServiceAssigned() {
    return this.serviceAssigned;
  }

  public void setServiceAssigned(long serviceAssigned) {
    this.serviceAssigned = serviceAssigned;
    setServiceAssignedIsSet(true);
  }

  public void unsetServiceAssigned() {
    __isset_vector[3] = false;
  }

  /** Returns true if field serviceAssigned is set (has been assigned a value). */
  public boolean isSetServiceAssigned() {
    return __isset_vector[3];
  }

  public void setServiceAssignedIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SharedNote))
      return false;
    if (this == that)
      return true;
    SharedNote other = (SharedNote) that;
    // Same per-field rule throughout: present on one side only means unequal, and absent on both
    // skips the values.
    if (this.isSetSharerUserID() || other.isSetSharerUserID()) {
      if (!(this.isSetSharerUserID() && other.isSetSharerUserID()))
        return false;
      if (this.sharerUserID != other.sharerUserID)
        return false;
    }
    if (this.isSetRecipientIdentity() || other.isSetRecipientIdentity()) {
      if (!(this.isSetRecipientIdentity() && other.isSetRecipientIdentity()))
        return false;
      // Both sides are non-null here, so the nested equals cannot be called on null.
      if (!this.recipientIdentity.equals(other.recipientIdentity))
        return false;
    }
    if (this.isSetPrivilege() || other.isSetPrivilege()) {
      if (!(this.isSetPrivilege() && other.isSetPrivilege()))
        return false;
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
    if (this.isSetServiceAssigned() || other.isSetServiceAssigned()) {
      if (!(this.isSetServiceAssigned() && other.isSetServiceAssigned()))
        return false;
      if (this.serviceAssigned != other.serviceAssigned)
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
    // Loops until the stop marker of type 0; fields missing from the stream keep what they held
    // before the call.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // sharerUserID
          if (field.type == 8) {
            this.sharerUserID = iprot.readI32();
            setSharerUserIDIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // recipientIdentity
          if (field.type == 12) {
            // A fresh instance replaces any earlier recipient before reading, so old nested data
            // is not merged in.
            this.recipientIdentity = new UserInfo2();
            this.recipientIdentity.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // privilege
          if (field.type == 8) {
            // If the mapping yields null for the integer read, privilege counts as unset and write
            // will omit it.
            this.privilege = NotePrivilege.findByValue(iprot.readI32());
          } else {
            // A privilege sent with any other wire type is skipped, leaving whatever value the
            // field held before.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // serviceCreated
          if (field.type == 10) {
            this.serviceCreated = iprot.readI64();
            setServiceCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // serviceUpdated
          if (field.type == 10) {
            this.serviceUpdated = iprot.readI64();
            setServiceUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // serviceAssigned
          if (field.type == 10) {
            this.serviceAssigned = iprot.readI64();
            setServiceAssignedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped so extra fields do not stop the parse.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Each field, read or skipped, is closed before the next one begins.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetSharerUserID()) {
      // Fields go out in id order, 1 through 6, each framed by writeFieldBegin and writeFieldEnd.
      oprot.writeFieldBegin(sharerUserIDDesc);
      oprot.writeI32(this.sharerUserID);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientIdentity()) {
      oprot.writeFieldBegin(recipientIdentityDesc);
      this.recipientIdentity.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(privilegeDesc);
      // The enum goes out as its integer via getValue, the reverse of the mapping in read.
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
    if (isSetServiceAssigned()) {
      oprot.writeFieldBegin(serviceAssignedDesc);
      oprot.writeI64(this.serviceAssigned);
      oprot.writeFieldEnd();
    }
    // The stop marker is what read's loop waits for.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists only the present fields; a share with sharerUserID 3 and serviceCreated 100 prints
    // SharedNote(sharerUserID:3, serviceCreated:100).
    StringBuilder sb = new StringBuilder("SharedNote(");
    // first keeps the separator off the front, so it goes only between entries; with nothing set
    // the result is SharedNote().
    boolean first = true;
    if (isSetSharerUserID()) {
      if (!first) sb.append(", ");
      sb.append("sharerUserID:").append(this.sharerUserID);
      first = false;
    }
    if (isSetRecipientIdentity()) {
      if (!first) sb.append(", ");
      sb.append("recipientIdentity:").append(this.recipientIdentity);
      first = false;
    }
    if (isSetPrivilege()) {
      if (!first) sb.append(", ");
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
    if (isSetServiceAssigned()) {
      if (!first) sb.append(", ");
      sb.append("serviceAssigned:").append(this.serviceAssigned);
      first = false;
    }
    return sb.append(")").toString();
  }
}
