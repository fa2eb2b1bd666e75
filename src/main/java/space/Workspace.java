/*
 * Holds one workspace record and moves it over a Thrift protocol: read fills fields from the
 * stream one field at a time, and write sends back only the fields that are set. Presence is
 * tracked in two ways: a String, enum or struct field counts as set when it is non-null, while
 * each of the six primitive fields has its own bit in __isset_vector, which its setter turns on.
 * equals, write and toString all go through the same isSet checks, so an unset field is invisible
 * to all three. The copy constructor and deepCopy give a separate instance whose restrictions
 * object is built anew.
 */
package space;

/**
 * A workspace (space) as the service sends and receives it. Field ids are the best-known EDAM order, not checked against a server.
 */
public class Workspace implements com.evernote.thrift.TBase<Workspace>, java.io.Serializable, Cloneable {
  /**
   * Wire descriptors used by write: each pairs a field name with its Thrift type code (11 string,
   * 8 i32, 10 i64, 12 struct) and its field id; read matches on the same ids and type codes, so an
   * id or type changed here must also be changed in read's switch.
   */
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField contactIdDesc = new com.evernote.thrift.protocol.TField("contactId", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField backingNotebookGuidDesc = new com.evernote.thrift.protocol.TField("backingNotebookGuid", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField serviceCreatedDesc = new com.evernote.thrift.protocol.TField("serviceCreated", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField serviceUpdatedDesc = new com.evernote.thrift.protocol.TField("serviceUpdated", (byte)10, (short)6);
  private static final com.evernote.thrift.protocol.TField userIdDesc = new com.evernote.thrift.protocol.TField("userId", (byte)8, (short)7);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)8);
  private static final com.evernote.thrift.protocol.TField sharingUpdateCounterDesc = new com.evernote.thrift.protocol.TField("sharingUpdateCounter", (byte)8, (short)9);
  private static final com.evernote.thrift.protocol.TField descriptionTextDesc = new com.evernote.thrift.protocol.TField("descriptionText", (byte)11, (short)10);
  private static final com.evernote.thrift.protocol.TField workspaceTypeDesc = new com.evernote.thrift.protocol.TField("workspaceType", (byte)8, (short)11);
  private static final com.evernote.thrift.protocol.TField restrictionsDesc = new com.evernote.thrift.protocol.TField("restrictions", (byte)12, (short)12);

  /**
   * Object-typed fields need no presence bit: null means unset, so setX(null) has the same effect
   * as unsetX().
   */
  private String guid;
  /**
   * Primitive fields start at 0 and can hold a value while unset; their presence is tracked only
   * by __isset_vector, never by the value itself.
   */
  private int contactId;
  private String name;
  private String backingNotebookGuid;
  private long serviceCreated;
  private long serviceUpdated;
  private int userId;
  private int updateSequenceNum;
  private int sharingUpdateCounter;
  private String descriptionText;
  /**
   * Written as the enum's int value and read back through WorkspaceType.findByValue.
   */
  private workspace.WorkspaceType workspaceType;
  /**
   * Nested struct with its own read and write; the copy constructor copies it with the
   * WorkspaceRestrictions copy constructor instead of sharing the reference.
   */
  private workspace.WorkspaceRestrictions restrictions;

  /** Presence bits of the primitive fields: 0 contactId, 1 serviceCreated, 2 serviceUpdated, 3 userId, 4 updateSequenceNum, 5 sharingUpdateCounter. */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Leaves every field unset: object fields null and all six presence bits false.
   */
  public Workspace() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public Workspace(Workspace other) {
    // Presence bits are copied first and in full, so each primitive field below keeps the set or
    // unset state it had in other, whatever value it holds.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    // Primitive values are copied whether or not they are set; an unset value comes along but
    // stays hidden behind its copied presence bit.
    this.contactId = other.contactId;
    if (other.name != null) {
      this.name = other.name;
    }
    if (other.backingNotebookGuid != null) {
      this.backingNotebookGuid = other.backingNotebookGuid;
    }
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
    this.userId = other.userId;
    this.updateSequenceNum = other.updateSequenceNum;
    this.sharingUpdateCounter = other.sharingUpdateCounter;
    if (other.descriptionText != null) {
      this.descriptionText = other.descriptionText;
    }
    if (other.workspaceType != null) {
      this.workspaceType = other.workspaceType;
    }
    // A new WorkspaceRestrictions is built from other's, so the two Workspace objects do not share
    // one restrictions instance; a null stays null.
    if (other.restrictions != null) {
      this.restrictions = new workspace.WorkspaceRestrictions(other.restrictions);
    }
  }

  /**
   * Same result as the copy constructor, given the TBase signature.
   */
  public Workspace deepCopy() {
    return new Workspace(this);
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Passing null here makes guid unset, and write will then leave it out.
   */
  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  /** Returns true if field guid is set (has been assigned a value). */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Only false has an effect: it clears guid. True changes nothing, because an object field
   * becomes set only when it is given a non-null value.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public int getContactId() {
    return this.contactId;
  }

  /**
   * Marks the field present as well, so even a value of 0 is written and compared; for example,
   * setContactId(0) makes isSetContactId() true.
   */
  public void setContactId(int contactId) {
    this.contactId = contactId;
    setContactIdIsSet(true);
  }

  /**
   * Clears only the presence bit; getContactId still returns the old value, but equals, write and
   * toString skip it.
   */
  public void unsetContactId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field contactId is set (has been assigned a value). */
  public boolean isSetContactId() {
    return __isset_vector[0];
  }

  /**
   * Unlike the object fields' IsSet methods, true works here too: it marks the current stored
   * value, possibly the default 0, as present.
   */
  public void setContactIdIsSet(boolean value) {
    __isset_vector[0] = value;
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

  public String getBackingNotebookGuid() {
    return this.backingNotebookGuid;
  }

  public void setBackingNotebookGuid(String backingNotebookGuid) {
    this.backingNotebookGuid = backingNotebookGuid;
  }

  public void unsetBackingNotebookGuid() {
    this.backingNotebookGuid = null;
  }

  /** Returns true if field backingNotebookGuid is set (has been assigned a value). */
  public boolean isSetBackingNotebookGuid() {
    return this.backingNotebookGuid != null;
  }

  public void setBackingNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.backingNotebookGuid = null;
    }
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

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

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public void unsetUserId() {
    __isset_vector[3] = false;
  }

  /** Returns true if field userId is set (has been assigned a value). */
  public boolean isSetUserId() {
    return __isset_vector[3];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void unsetUpdateSequenceNum() {
    __isset_vector[4] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[4];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public int getSharingUpdateCounter() {
    return this.sharingUpdateCounter;
  }

  public void setSharingUpdateCounter(int sharingUpdateCounter) {
    this.sharingUpdateCounter = sharingUpdateCounter;
    setSharingUpdateCounterIsSet(true);
  }

  public void unsetSharingUpdateCounter() {
    __isset_vector[5] = false;
  }

  /** Returns true if field sharingUpdateCounter is set (has been assigned a value). */
  public boolean isSetSharingUpdateCounter() {
    return __isset_vector[5];
  }

  public void setSharingUpdateCounterIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public String getDescriptionText() {
    return this.descriptionText;
  }

  public void setDescriptionText(String descriptionText) {
    this.descriptionText = descriptionText;
  }

  public void unsetDescriptionText() {
    this.descriptionText = null;
  }

  /** Returns true if field descriptionText is set (has been assigned a value). */
  public boolean isSetDescriptionText() {
    return this.descriptionText != null;
  }

  public void setDescriptionTextIsSet(boolean value) {
    if (!value) {
      this.descriptionText = null;
    }
  }

  public workspace.WorkspaceType getWorkspaceType() {
    return this.workspaceType;
  }

  public void setWorkspaceType(workspace.WorkspaceType workspaceType) {
    this.workspaceType = workspaceType;
  }

  public void unsetWorkspaceType() {
    this.workspaceType = null;
  }

  /** Returns true if field workspaceType is set (has been assigned a value). */
  public boolean isSetWorkspaceType() {
    return this.workspaceType != null;
  }

  public void setWorkspaceTypeIsSet(boolean value) {
    if (!value) {
      this.workspaceType = null;
    }
  }

  public workspace.WorkspaceRestrictions getRestrictions() {
    return this.restrictions;
  }

  /**
   * The reference is kept as given, not copied, so later changes to the passed object show through
   * this Workspace.
   */
  public void setRestrictions(workspace.WorkspaceRestrictions restrictions) {
    this.restrictions = restrictions;
  }

  public void unsetRestrictions() {
    this.restrictions = null;
  }

  /** Returns true if field restrictions is set (has been assigned a value). */
  public boolean isSetRestrictions() {
    return this.restrictions != null;
  }

  public void setRestrictionsIsSet(boolean value) {
    if (!value) {
      this.restrictions = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // A null argument fails this test and returns false, so the casts and field reads below never
    // see null.
    if (!(that instanceof Workspace))
      return false;
    if (this == that)
      return true;
    Workspace other = (Workspace) that;
    // Each field follows one rule: if either side has it set, both must have it set and the values
    // must match; if neither side has it, it is ignored. Example: this has name "A" and other has
    // no name, so the result is false.
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    // Primitive fields compare their presence bits first; two objects with contactId 5 stored,
    // where only one has the bit set, are not equal.
    if (this.isSetContactId() || other.isSetContactId()) {
      if (!(this.isSetContactId() && other.isSetContactId()))
        return false;
      if (this.contactId != other.contactId)
        return false;
    }
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    if (this.isSetBackingNotebookGuid() || other.isSetBackingNotebookGuid()) {
      if (!(this.isSetBackingNotebookGuid() && other.isSetBackingNotebookGuid()))
        return false;
      if (!this.backingNotebookGuid.equals(other.backingNotebookGuid))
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
    if (this.isSetUserId() || other.isSetUserId()) {
      if (!(this.isSetUserId() && other.isSetUserId()))
        return false;
      if (this.userId != other.userId)
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      if (this.updateSequenceNum != other.updateSequenceNum)
        return false;
    }
    if (this.isSetSharingUpdateCounter() || other.isSetSharingUpdateCounter()) {
      if (!(this.isSetSharingUpdateCounter() && other.isSetSharingUpdateCounter()))
        return false;
      if (this.sharingUpdateCounter != other.sharingUpdateCounter)
        return false;
    }
    if (this.isSetDescriptionText() || other.isSetDescriptionText()) {
      if (!(this.isSetDescriptionText() && other.isSetDescriptionText()))
        return false;
      if (!this.descriptionText.equals(other.descriptionText))
        return false;
    }
    if (this.isSetWorkspaceType() || other.isSetWorkspaceType()) {
      if (!(this.isSetWorkspaceType() && other.isSetWorkspaceType()))
        return false;
      if (!this.workspaceType.equals(other.workspaceType))
        return false;
    }
    // Restrictions are compared with WorkspaceRestrictions.equals, so equality reaches into the
    // nested struct.
    if (this.isSetRestrictions() || other.isSetRestrictions()) {
      if (!(this.isSetRestrictions() && other.isSetRestrictions()))
        return false;
      if (!this.restrictions.equals(other.restrictions))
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
    // Fields are read in whatever order the stream sends them until the stop marker; fields
    // missing from the stream keep the values this object already had, because nothing is cleared
    // first.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type code 0 is Thrift's STOP marker, which ends the struct; its field id carries no
      // meaning and is never looked at.
      if (field.type == 0) {
        break;
      }
      // Dispatch is by field id, and each case also checks the expected type code; a known id with
      // an unexpected type is skipped like an unknown field instead of being misread.
      switch (field.id) {
        case 1: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            // The skip reads past one value of the given type, using Integer.MAX_VALUE as the
            // nesting depth limit, so the stream stays aligned on the next field header.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // contactId
          if (field.type == 8) {
            this.contactId = iprot.readI32();
            // The presence bit is set only after a successful readI32, so a primitive field counts
            // as present only when the stream actually carried it with the right type.
            setContactIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // backingNotebookGuid
          if (field.type == 11) {
            this.backingNotebookGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // serviceCreated
          if (field.type == 10) {
            this.serviceCreated = iprot.readI64();
            setServiceCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // serviceUpdated
          if (field.type == 10) {
            this.serviceUpdated = iprot.readI64();
            setServiceUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // userId
          if (field.type == 8) {
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // sharingUpdateCounter
          if (field.type == 8) {
            this.sharingUpdateCounter = iprot.readI32();
            setSharingUpdateCounterIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // descriptionText
          if (field.type == 11) {
            this.descriptionText = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // workspaceType
          if (field.type == 8) {
            // The wire holds an i32, which findByValue maps back to the enum; whatever it returns
            // becomes the field, and that return value also decides isSetWorkspaceType.
            this.workspaceType = workspace.WorkspaceType.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // restrictions
          if (field.type == 12) {
            // A fresh restrictions object is always created before the nested read, so a
            // restrictions struct read earlier is replaced rather than merged into.
            this.restrictions = new workspace.WorkspaceRestrictions();
            this.restrictions.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Ids this class does not know are skipped, so a stream that carries extra fields can
        // still be read.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Closes every field, whether it was read or skipped, before the loop reads the next field
      // header.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetGuid()) {
      // Fields are written in ascending id order, each framed by writeFieldBegin with its
      // descriptor and writeFieldEnd.
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetContactId()) {
      oprot.writeFieldBegin(contactIdDesc);
      oprot.writeI32(this.contactId);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetBackingNotebookGuid()) {
      oprot.writeFieldBegin(backingNotebookGuidDesc);
      oprot.writeString(this.backingNotebookGuid);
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
    if (isSetUserId()) {
      oprot.writeFieldBegin(userIdDesc);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetSharingUpdateCounter()) {
      oprot.writeFieldBegin(sharingUpdateCounterDesc);
      oprot.writeI32(this.sharingUpdateCounter);
      oprot.writeFieldEnd();
    }
    if (isSetDescriptionText()) {
      oprot.writeFieldBegin(descriptionTextDesc);
      oprot.writeString(this.descriptionText);
      oprot.writeFieldEnd();
    }
    if (isSetWorkspaceType()) {
      oprot.writeFieldBegin(workspaceTypeDesc);
      // The enum goes out as its int value, the same form read expects in case 11.
      oprot.writeI32(this.workspaceType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(restrictionsDesc);
      // The nested struct writes its own fields and its own stop marker between this field's begin
      // and end.
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    // Ends the struct with the STOP marker that read's loop waits for.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists only set fields, in id order, separated by ", "; for example, a workspace with only
    // guid "g1" and userId 7 prints as Workspace(guid:g1, userId:7).
    StringBuilder sb = new StringBuilder("Workspace(");
    // Tracks whether a field has been printed yet, so no separator goes before the first one; with
    // no fields set the output is Workspace().
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetContactId()) {
      if (!first) sb.append(", ");
      sb.append("contactId:").append(this.contactId);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetBackingNotebookGuid()) {
      if (!first) sb.append(", ");
      sb.append("backingNotebookGuid:").append(this.backingNotebookGuid);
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
    if (isSetUserId()) {
      if (!first) sb.append(", ");
      sb.append("userId:").append(this.userId);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    if (isSetSharingUpdateCounter()) {
      if (!first) sb.append(", ");
      sb.append("sharingUpdateCounter:").append(this.sharingUpdateCounter);
      first = false;
    }
    if (isSetDescriptionText()) {
      if (!first) sb.append(", ");
      sb.append("descriptionText:").append(this.descriptionText);
      first = false;
    }
    if (isSetWorkspaceType()) {
      if (!first) sb.append(", ");
      sb.append("workspaceType:").append(this.workspaceType);
      first = false;
    }
    if (isSetRestrictions()) {
      if (!first) sb.append(", ");
      sb.append("restrictions:").append(this.restrictions);
      first = false;
    }
    // The closing parenthesis is added last, after all set fields.
    return sb.append(")").toString();
  }
}
