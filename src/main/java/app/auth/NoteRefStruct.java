/*
 * Holds one notebook record as a set of optional Thrift fields and tracks which of them hold a
 * value. The object fields (strings, the shared-notebook list and the four nested structs) count
 * as present when non-null, while the five primitive fields keep their presence in __isset_vector,
 * because an int, long or boolean cannot be null. read fills the fields from a protocol stream
 * until the stop marker, and write emits only the present fields in ascending id order, so the two
 * round-trip. equals, toString and the copy constructor all follow the same presence rules.
 */
package app.auth;

/**
 * A notebook as the note store describes it: name, stack, publishing, shares, restrictions and recipient settings.
 */
public class NoteRefStruct implements com.evernote.thrift.TBase<NoteRefStruct>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor carries the wire name, the type code and the field id that write passes to
   * writeFieldBegin. The id and type here must match the case label and type check in read, for
   * example id 1 with the type that read takes through readString; otherwise a value written by
   * this class would be skipped when read back.
   */
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)2);
  /**
   * Type 8 pairs with readI32 and writeI32, and type 10 on the next two descriptors pairs with
   * readI64 and writeI64. Ids 3, 4, 9 and 11 have no descriptor, so read sends them to its default
   * branch.
   */
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField defaultNotebookDesc = new com.evernote.thrift.protocol.TField("defaultNotebook", (byte)2, (short)6);
  private static final com.evernote.thrift.protocol.TField serviceCreatedDesc = new com.evernote.thrift.protocol.TField("serviceCreated", (byte)10, (short)7);
  private static final com.evernote.thrift.protocol.TField serviceUpdatedDesc = new com.evernote.thrift.protocol.TField("serviceUpdated", (byte)10, (short)8);
  private static final com.evernote.thrift.protocol.TField publishedDesc = new com.evernote.thrift.protocol.TField("published", (byte)2, (short)10);
  private static final com.evernote.thrift.protocol.TField stackDesc = new com.evernote.thrift.protocol.TField("stack", (byte)11, (short)12);
  /**
   * The list descriptor gives only the container type; the element type is supplied separately by
   * the TList header that write builds.
   */
  private static final com.evernote.thrift.protocol.TField sharedNotebooksDesc = new com.evernote.thrift.protocol.TField("sharedNotebooks", (byte)15, (short)13);
  /**
   * Type 12 marks a nested struct, which read and write hand off to that struct's own read and
   * write methods.
   */
  private static final com.evernote.thrift.protocol.TField businessNotebookDesc = new com.evernote.thrift.protocol.TField("businessNotebook", (byte)12, (short)14);
  private static final com.evernote.thrift.protocol.TField contactDesc = new com.evernote.thrift.protocol.TField("contact", (byte)12, (short)15);
  private static final com.evernote.thrift.protocol.TField restrictionsDesc = new com.evernote.thrift.protocol.TField("restrictions", (byte)12, (short)16);
  private static final com.evernote.thrift.protocol.TField recipientSettingsDesc = new com.evernote.thrift.protocol.TField("recipientSettings", (byte)12, (short)17);

  /**
   * For the object fields below, null is the only "unset" state, and the isSet methods test
   * exactly that.
   */
  private String guid;
  private String name;
  /**
   * A primitive's value cannot show whether it was ever assigned, since 0 or false may be real
   * values, so presence for this field and the next four lives in __isset_vector.
   */
  private int updateSequenceNum;
  private boolean defaultNotebook;
  private long serviceCreated;
  private long serviceUpdated;
  private boolean published;
  private String stack;
  /**
   * setSharedNotebooks and getSharedNotebooks hand this list over by reference, so a caller
   * holding it sees and makes changes to this record's contents.
   */
  private java.util.List<SharedNotebook> sharedNotebooks;
  private BusinessNotebook businessNotebook;
  private ShareRecord contact;
  private NotebookRestrictions restrictions;
  private types.RecipientSettings recipientSettings;

  /** Presence bits of the primitive fields: 0 updateSequenceNum, 1 defaultNotebook, 2 serviceCreated, 3 serviceUpdated, 4 published. */
  private boolean[] __isset_vector = new boolean[5];

  /**
   * A new instance has every field unset: object fields are null and all five presence bits are
   * false, so write emits only the stop marker.
   */
  public NoteRefStruct() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NoteRefStruct(NoteRefStruct other) {
    // Presence bits are copied first; both arrays have five entries, so the copy ends with the
    // same set and unset primitives as other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    if (other.name != null) {
      this.name = other.name;
    }
    // Primitive values are copied even when their bit is clear, so getters on the copy return the
    // same numbers as on the original.
    this.updateSequenceNum = other.updateSequenceNum;
    this.defaultNotebook = other.defaultNotebook;
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
    this.published = other.published;
    if (other.stack != null) {
      this.stack = other.stack;
    }
    // A fresh list holding a copy of each element means edits to the copy's list or its entries do
    // not reach other; a null list stays null, keeping the field unset.
    if (other.sharedNotebooks != null) {
      this.sharedNotebooks = new java.util.ArrayList<SharedNotebook>();
      for (SharedNotebook e : other.sharedNotebooks) {
        this.sharedNotebooks.add(new SharedNotebook(e));
      }
    }
    // Each nested struct is duplicated through its own copy constructor for the same reason, and
    // stays null when other's is null.
    if (other.businessNotebook != null) {
      this.businessNotebook = new BusinessNotebook(other.businessNotebook);
    }
    if (other.contact != null) {
      this.contact = new ShareRecord(other.contact);
    }
    if (other.restrictions != null) {
      this.restrictions = new NotebookRestrictions(other.restrictions);
    }
    if (other.recipientSettings != null) {
      this.recipientSettings = new types.RecipientSettings(other.recipientSettings);
    }
  }

  /**
   * Same result as the copy constructor, offered through the TBase interface.
   */
  public NoteRefStruct deepCopy() {
    return new NoteRefStruct(this);
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Passing null here has the same effect as unsetGuid.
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
   * Passing true does nothing: a string field becomes set only by storing a non-null value, so
   * only false changes state, by clearing the value.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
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

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Assigning the value also marks it present, so setUpdateSequenceNum(0) makes the field set and
   * write will emit 0.
   */
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Only the presence bit is cleared; the stored number stays. After setUpdateSequenceNum(42) and
   * then this call, getUpdateSequenceNum still returns 42 while isSetUpdateSequenceNum returns
   * false, and equals, write and toString ignore the 42.
   */
  public void unsetUpdateSequenceNum() {
    __isset_vector[0] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[0];
  }

  /**
   * Setting true without calling the setter marks whatever value is stored as present, which on a
   * new instance is 0.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isDefaultNotebook() {
    return this.defaultNotebook;
  }

  /**
   * setDefaultNotebook(false) still marks the field present, which is different from leaving it
   * unset as far as equals and write are concerned.
   */
  public void setDefaultNotebook(boolean defaultNotebook) {
    this.defaultNotebook = defaultNotebook;
    setDefaultNotebookIsSet(true);
  }

  public void unsetDefaultNotebook() {
    __isset_vector[1] = false;
  }

  /** Returns true if field defaultNotebook is set (has been assigned a value). */
  public boolean isSetDefaultNotebook() {
    return __isset_vector[1];
  }

  public void setDefaultNotebookIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  /**
   * serviceCreated and serviceUpdated are longs read and written with the 64-bit calls; their
   * presence bits are 2 and 3.
   */
  public void setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  public void unsetServiceCreated() {
    __isset_vector[2] = false;
  }

  /** Returns true if field serviceCreated is set (has been assigned a value). */
  public boolean isSetServiceCreated() {
    return __isset_vector[2];
  }

  public void setServiceCreatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public void setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void unsetServiceUpdated() {
    __isset_vector[3] = false;
  }

  /** Returns true if field serviceUpdated is set (has been assigned a value). */
  public boolean isSetServiceUpdated() {
    return __isset_vector[3];
  }

  public void setServiceUpdatedIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public boolean isPublished() {
    return this.published;
  }

  /**
   * published uses bit 4, the last of the five entries in __isset_vector.
   */
  public void setPublished(boolean published) {
    this.published = published;
    setPublishedIsSet(true);
  }

  public void unsetPublished() {
    __isset_vector[4] = false;
  }

  /** Returns true if field published is set (has been assigned a value). */
  public boolean isSetPublished() {
    return __isset_vector[4];
  }

  public void setPublishedIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public String getStack() {
    return this.stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  public void unsetStack() {
    this.stack = null;
  }

  /** Returns true if field stack is set (has been assigned a value). */
  public boolean isSetStack() {
    return this.stack != null;
  }

  public void setStackIsSet(boolean value) {
    if (!value) {
      this.stack = null;
    }
  }

  /**
   * Returns the stored list itself, or null when unset; adding to it changes this record.
   */
  public java.util.List<SharedNotebook> getSharedNotebooks() {
    return this.sharedNotebooks;
  }

  /**
   * Stores the given reference without copying, so the caller and this record share one list
   * afterwards.
   */
  public void setSharedNotebooks(java.util.List<SharedNotebook> sharedNotebooks) {
    this.sharedNotebooks = sharedNotebooks;
  }

  public void unsetSharedNotebooks() {
    this.sharedNotebooks = null;
  }

  /** Returns true if field sharedNotebooks is set (has been assigned a value). */
  public boolean isSetSharedNotebooks() {
    return this.sharedNotebooks != null;
  }

  public void setSharedNotebooksIsSet(boolean value) {
    if (!value) {
      this.sharedNotebooks = null;
    }
  }

  /**
   * Returns 0 both for an unset list and for an empty one; only isSetSharedNotebooks tells the two
   * apart.
   */
  public int getSharedNotebooksSize() {
    return (this.sharedNotebooks == null) ? 0 : this.sharedNotebooks.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public java.util.Iterator<SharedNotebook> getSharedNotebooksIterator() {
    return (this.sharedNotebooks == null) ? null : this.sharedNotebooks.iterator();
  }

  /**
   * The list is created on the first add, so after one call the field counts as set and write will
   * emit a list of one element.
   */
  public void addToSharedNotebooks(SharedNotebook elem) {
    if (this.sharedNotebooks == null) {
      this.sharedNotebooks = new java.util.ArrayList<SharedNotebook>();
    }
    this.sharedNotebooks.add(elem);
  }

  public BusinessNotebook getBusinessNotebook() {
    return this.businessNotebook;
  }

  public void setBusinessNotebook(BusinessNotebook businessNotebook) {
    this.businessNotebook = businessNotebook;
  }

  public void unsetBusinessNotebook() {
    this.businessNotebook = null;
  }

  /** Returns true if field businessNotebook is set (has been assigned a value). */
  public boolean isSetBusinessNotebook() {
    return this.businessNotebook != null;
  }

  public void setBusinessNotebookIsSet(boolean value) {
    if (!value) {
      this.businessNotebook = null;
    }
  }

  public ShareRecord getContact() {
    return this.contact;
  }

  public void setContact(ShareRecord contact) {
    this.contact = contact;
  }

  public void unsetContact() {
    this.contact = null;
  }

  /** Returns true if field contact is set (has been assigned a value). */
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  public NotebookRestrictions getRestrictions() {
    return this.restrictions;
  }

  public void setRestrictions(NotebookRestrictions restrictions) {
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

  public types.RecipientSettings getRecipientSettings() {
    return this.recipientSettings;
  }

  public void setRecipientSettings(types.RecipientSettings recipientSettings) {
    this.recipientSettings = recipientSettings;
  }

  public void unsetRecipientSettings() {
    this.recipientSettings = null;
  }

  /** Returns true if field recipientSettings is set (has been assigned a value). */
  public boolean isSetRecipientSettings() {
    return this.recipientSettings != null;
  }

  public void setRecipientSettingsIsSet(boolean value) {
    if (!value) {
      this.recipientSettings = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // instanceof is false for null, so equals(null) returns false before the identity check is
    // reached.
    if (!(that instanceof NoteRefStruct))
      return false;
    if (this == that)
      return true;
    NoteRefStruct other = (NoteRefStruct) that;
    // Each field follows one rule: if either side has it set, both must have it set and the values
    // must be equal; if both have it unset, the field is skipped whatever values are stored.
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    // With a primitive this rule ignores stale values. If a has updateSequenceNum 5 set and b
    // holds 5 but unset, the result is false; if both are unset holding 5 and 9, this field does
    // not make them differ.
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      if (this.updateSequenceNum != other.updateSequenceNum)
        return false;
    }
    if (this.isSetDefaultNotebook() || other.isSetDefaultNotebook()) {
      if (!(this.isSetDefaultNotebook() && other.isSetDefaultNotebook()))
        return false;
      if (this.defaultNotebook != other.defaultNotebook)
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
    if (this.isSetPublished() || other.isSetPublished()) {
      if (!(this.isSetPublished() && other.isSetPublished()))
        return false;
      if (this.published != other.published)
        return false;
    }
    if (this.isSetStack() || other.isSetStack()) {
      if (!(this.isSetStack() && other.isSetStack()))
        return false;
      if (!this.stack.equals(other.stack))
        return false;
    }
    if (this.isSetSharedNotebooks() || other.isSetSharedNotebooks()) {
      if (!(this.isSetSharedNotebooks() && other.isSetSharedNotebooks()))
        return false;
      // List equality uses List.equals, which needs the same size and equal elements in the same
      // order, so two records sharing the same notebooks in another order are not equal.
      if (!this.sharedNotebooks.equals(other.sharedNotebooks))
        return false;
    }
    if (this.isSetBusinessNotebook() || other.isSetBusinessNotebook()) {
      if (!(this.isSetBusinessNotebook() && other.isSetBusinessNotebook()))
        return false;
      // Nested structs are compared with their own equals, which is reached only after both sides
      // are known to be non-null.
      if (!this.businessNotebook.equals(other.businessNotebook))
        return false;
    }
    if (this.isSetContact() || other.isSetContact()) {
      if (!(this.isSetContact() && other.isSetContact()))
        return false;
      if (!this.contact.equals(other.contact))
        return false;
    }
    if (this.isSetRestrictions() || other.isSetRestrictions()) {
      if (!(this.isSetRestrictions() && other.isSetRestrictions()))
        return false;
      if (!this.restrictions.equals(other.restrictions))
        return false;
    }
    if (this.isSetRecipientSettings() || other.isSetRecipientSettings()) {
      if (!(this.isSetRecipientSettings() && other.isSetRecipientSettings()))
        return false;
      if (!this.recipientSettings.equals(other.recipientSettings))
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
    // Each pass reads one field header; the loop ends when a header has type 0, the stop marker
    // that write emits last through writeFieldStop.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // The field is chosen by id, and its type is checked too: a known id with an unexpected type
      // is skipped, leaving that field's old value and presence as they were.
      switch (field.id) {
        case 1: // guid
          if (field.type == 11) {
            // read never clears fields first, so fields missing from the input keep what they held
            // before; reading into a new instance gives a record holding only what was sent. A
            // repeated id overwrites the earlier value.
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // The presence bit is set right after the value, so a wire value of 0 still reads back as
        // a set field.
        case 5: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // defaultNotebook
          if (field.type == 2) {
            this.defaultNotebook = iprot.readBool();
            setDefaultNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // serviceCreated
          if (field.type == 10) {
            this.serviceCreated = iprot.readI64();
            setServiceCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // serviceUpdated
          if (field.type == 10) {
            this.serviceUpdated = iprot.readI64();
            setServiceUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // published
          if (field.type == 2) {
            this.published = iprot.readBool();
            setPublishedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // stack
          if (field.type == 11) {
            this.stack = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // sharedNotebooks
          if (field.type == 15) {
            // The list header supplies the element count, which serves both as the ArrayList
            // capacity and as the loop bound; each element is a whole struct read in order.
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.sharedNotebooks = new java.util.ArrayList<SharedNotebook>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              SharedNotebook _e0;
              _e0 = new SharedNotebook();
              _e0.read(iprot);
              this.sharedNotebooks.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 14: // businessNotebook
          if (field.type == 12) {
            // A new nested struct replaces any object already held, and it reads its own fields up
            // to its own stop marker before this loop continues.
            this.businessNotebook = new BusinessNotebook();
            this.businessNotebook.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 15: // contact
          if (field.type == 12) {
            this.contact = new ShareRecord();
            this.contact.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 16: // restrictions
          if (field.type == 12) {
            this.restrictions = new NotebookRestrictions();
            this.restrictions.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 17: // recipientSettings
          if (field.type == 12) {
            this.recipientSettings = new types.RecipientSettings();
            this.recipientSettings.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Ids this class does not know, such as 3, 4, 9, 11 or anything above 17, are skipped by
        // their declared type, so the fields after them still parse.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd follows every field, whether it was stored or skipped.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetGuid()) {
      // Fields go out in ascending id order, from 1 up to 17, each between writeFieldBegin and
      // writeFieldEnd.
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    // A primitive is written only when its bit is set, so a value left behind by an unset call is
    // not emitted even if it is non-zero.
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetDefaultNotebook()) {
      oprot.writeFieldBegin(defaultNotebookDesc);
      oprot.writeBool(this.defaultNotebook);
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
    if (isSetPublished()) {
      oprot.writeFieldBegin(publishedDesc);
      oprot.writeBool(this.published);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(stackDesc);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebooks()) {
      oprot.writeFieldBegin(sharedNotebooksDesc);
      // The header records element type 12 and the list's current size, so the list must not
      // change while the loop below writes each element.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.sharedNotebooks.size()));
      for (SharedNotebook _e0 : this.sharedNotebooks) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetBusinessNotebook()) {
      oprot.writeFieldBegin(businessNotebookDesc);
      this.businessNotebook.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(contactDesc);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(restrictionsDesc);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientSettings()) {
      oprot.writeFieldBegin(recipientSettingsDesc);
      this.recipientSettings.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct; read depends on it to leave its loop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // The first flag puts ", " before every entry except the first; with only guid "g1" and
    // published true set, the result is NoteRefStruct(guid:g1, published:true).
    StringBuilder sb = new StringBuilder("NoteRefStruct(");
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    if (isSetDefaultNotebook()) {
      if (!first) sb.append(", ");
      sb.append("defaultNotebook:").append(this.defaultNotebook);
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
    if (isSetPublished()) {
      if (!first) sb.append(", ");
      sb.append("published:").append(this.published);
      first = false;
    }
    if (isSetStack()) {
      if (!first) sb.append(", ");
      sb.append("stack:").append(this.stack);
      first = false;
    }
    if (isSetSharedNotebooks()) {
      if (!first) sb.append(", ");
      // The list appears through List.toString, which prints each element's own toString inside
      // square brackets.
      sb.append("sharedNotebooks:").append(this.sharedNotebooks);
      first = false;
    }
    if (isSetBusinessNotebook()) {
      if (!first) sb.append(", ");
      sb.append("businessNotebook:").append(this.businessNotebook);
      first = false;
    }
    if (isSetContact()) {
      if (!first) sb.append(", ");
      sb.append("contact:").append(this.contact);
      first = false;
    }
    if (isSetRestrictions()) {
      if (!first) sb.append(", ");
      sb.append("restrictions:").append(this.restrictions);
      first = false;
    }
    if (isSetRecipientSettings()) {
      if (!first) sb.append(", ");
      sb.append("recipientSettings:").append(this.recipientSettings);
      first = false;
    }
    return sb.append(")").toString();
  }
}
