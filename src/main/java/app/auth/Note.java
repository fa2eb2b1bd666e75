/*
 * Carries one note's data between Java code and a Thrift protocol stream, and tracks for each of
 * its seventeen fields whether it is present. Object and string fields count as present when
 * non-null. Each of the six primitive fields has a slot in a boolean array that its setter raises
 * and its unset method lowers. The read method fills fields and slots from the stream, and write,
 * equals and toString look at a field only when its presence check is true, so the three agree on
 * which fields exist. Nested values are handled by calling read and write on Resource2,
 * NoteAttributes, SharedNote and NoteRestrictions objects.
 */
package app.auth;

/**
 * A note as the note store sends and receives it: content, timestamps, notebook, tags, resources and attributes.
 */
public class Note implements com.evernote.thrift.TBase<Note>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor pairs a field's name with its wire type code and numeric id. The write method
   * emits these descriptors, and read matches incoming fields against the same ids and type codes,
   * so changing an id or type here without changing the matching case in read breaks round trips.
   */
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField titleDesc = new com.evernote.thrift.protocol.TField("title", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField contentDesc = new com.evernote.thrift.protocol.TField("content", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField contentHashDesc = new com.evernote.thrift.protocol.TField("contentHash", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField contentLengthDesc = new com.evernote.thrift.protocol.TField("contentLength", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField createdDesc = new com.evernote.thrift.protocol.TField("created", (byte)10, (short)6);
  private static final com.evernote.thrift.protocol.TField updatedDesc = new com.evernote.thrift.protocol.TField("updated", (byte)10, (short)7);
  private static final com.evernote.thrift.protocol.TField deletedDesc = new com.evernote.thrift.protocol.TField("deleted", (byte)10, (short)8);
  private static final com.evernote.thrift.protocol.TField activeDesc = new com.evernote.thrift.protocol.TField("active", (byte)2, (short)9);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)10);
  private static final com.evernote.thrift.protocol.TField notebookGuidDesc = new com.evernote.thrift.protocol.TField("notebookGuid", (byte)11, (short)11);
  private static final com.evernote.thrift.protocol.TField tagGuidsDesc = new com.evernote.thrift.protocol.TField("tagGuids", (byte)15, (short)12);
  private static final com.evernote.thrift.protocol.TField resourcesDesc = new com.evernote.thrift.protocol.TField("resources", (byte)15, (short)13);
  private static final com.evernote.thrift.protocol.TField attributesDesc = new com.evernote.thrift.protocol.TField("attributes", (byte)12, (short)14);
  private static final com.evernote.thrift.protocol.TField tagNamesDesc = new com.evernote.thrift.protocol.TField("tagNames", (byte)15, (short)15);
  private static final com.evernote.thrift.protocol.TField sharedNotesDesc = new com.evernote.thrift.protocol.TField("sharedNotes", (byte)15, (short)16);
  private static final com.evernote.thrift.protocol.TField restrictionsDesc = new com.evernote.thrift.protocol.TField("restrictions", (byte)12, (short)17);

  /**
   * For the object-typed fields below, null means unset: their isSet methods test for null, so
   * storing null through a setter has the same effect as calling the unset method.
   */
  private String guid;
  private String title;
  private String content;
  private byte[] contentHash;
  /**
   * Primitive fields cannot be null, so their presence lives in __isset_vector instead. The value
   * stays in place after an unset, and its getter still returns it.
   */
  private int contentLength;
  private long created;
  private long updated;
  private long deleted;
  private boolean active;
  private int updateSequenceNum;
  private String notebookGuid;
  private java.util.List<String> tagGuids;
  private java.util.List<Resource2> resources;
  private NoteAttributes attributes;
  private java.util.List<String> tagNames;
  private java.util.List<SharedNote> sharedNotes;
  private NoteRestrictions restrictions;

  /** Presence bits of the primitive fields: 0 contentLength, 1 created, 2 updated, 3 deleted, 4 active, 5 updateSequenceNum. */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Starts with every field unset: references are null and all six presence slots are false, so
   * write emits only the stop marker and toString gives Note().
   */
  public Note() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public Note(Note other) {
    // The presence slots are copied first, and the primitive values are then copied
    // unconditionally, so a value kept behind a cleared slot is carried over too and stays hidden
    // in the copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.guid != null) {
      this.guid = other.guid;
    }
    if (other.title != null) {
      this.title = other.title;
    }
    if (other.content != null) {
      this.content = other.content;
    }
    if (other.contentHash != null) {
      // The hash bytes are cloned so that writing into the copy's array leaves the original
      // unchanged; the Strings above can be shared because they cannot change.
      this.contentHash = other.contentHash.clone();
    }
    this.contentLength = other.contentLength;
    this.created = other.created;
    this.updated = other.updated;
    this.deleted = other.deleted;
    this.active = other.active;
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.notebookGuid != null) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.tagGuids != null) {
      // The new list holds the same String elements, so adding or removing tags on one note leaves
      // the other note's list untouched.
      this.tagGuids = new java.util.ArrayList<String>(other.tagGuids);
    }
    if (other.resources != null) {
      // Each resource goes through its own copy constructor into a new list, so the two notes do
      // not share resource objects.
      this.resources = new java.util.ArrayList<Resource2>();
      for (Resource2 e : other.resources) {
        this.resources.add(new Resource2(e));
      }
    }
    if (other.attributes != null) {
      this.attributes = new NoteAttributes(other.attributes);
    }
    if (other.tagNames != null) {
      this.tagNames = new java.util.ArrayList<String>(other.tagNames);
    }
    if (other.sharedNotes != null) {
      this.sharedNotes = new java.util.ArrayList<SharedNote>();
      for (SharedNote e : other.sharedNotes) {
        this.sharedNotes.add(new SharedNote(e));
      }
    }
    if (other.restrictions != null) {
      this.restrictions = new NoteRestrictions(other.restrictions);
    }
  }

  public Note deepCopy() {
    return new Note(this);
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Stores the reference as given. Passing null leaves the field unset, so isSetGuid reports false
   * and write omits it.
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
   * Only false has an effect, and it clears the field. A true argument cannot mark a null
   * reference as present, so a value has to be given through setGuid.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void unsetTitle() {
    this.title = null;
  }

  /** Returns true if field title is set (has been assigned a value). */
  public boolean isSetTitle() {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void unsetContent() {
    this.content = null;
  }

  /** Returns true if field content is set (has been assigned a value). */
  public boolean isSetContent() {
    return this.content != null;
  }

  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  public byte[] getContentHash() {
    // Returns the stored array itself, so writing into the returned bytes changes this note's hash
    // and what write sends.
    return this.contentHash;
  }

  public void setContentHash(byte[] contentHash) {
    // The caller's array is kept, not copied, so later changes to it show through in this note.
    this.contentHash = contentHash;
  }

  public void unsetContentHash() {
    this.contentHash = null;
  }

  /** Returns true if field contentHash is set (has been assigned a value). */
  public boolean isSetContentHash() {
    return this.contentHash != null;
  }

  public void setContentHashIsSet(boolean value) {
    if (!value) {
      this.contentHash = null;
    }
  }

  public int getContentLength() {
    return this.contentLength;
  }

  /**
   * Setting a value always raises presence slot 0, so even 0 counts as present. For example,
   * setContentLength(0) followed by write emits field 5 with the value 0.
   */
  public void setContentLength(int contentLength) {
    this.contentLength = contentLength;
    setContentLengthIsSet(true);
  }

  public void unsetContentLength() {
    // Only the slot is lowered and contentLength keeps its number. After setContentLength(42) and
    // then unsetContentLength, getContentLength still returns 42 while isSetContentLength is
    // false.
    __isset_vector[0] = false;
  }

  /** Returns true if field contentLength is set (has been assigned a value). */
  public boolean isSetContentLength() {
    return __isset_vector[0];
  }

  public void setContentLengthIsSet(boolean value) {
    // Unlike the reference-field versions, true here marks the field present without touching its
    // value. On a fresh note, setContentLengthIsSet(true) makes write emit contentLength as 0.
    __isset_vector[0] = value;
  }

  public long getCreated() {
    return this.created;
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  public void unsetCreated() {
    __isset_vector[1] = false;
  }

  /** Returns true if field created is set (has been assigned a value). */
  public boolean isSetCreated() {
    return __isset_vector[1];
  }

  public void setCreatedIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public long getUpdated() {
    return this.updated;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public void unsetUpdated() {
    __isset_vector[2] = false;
  }

  /** Returns true if field updated is set (has been assigned a value). */
  public boolean isSetUpdated() {
    return __isset_vector[2];
  }

  public void setUpdatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public long getDeleted() {
    return this.deleted;
  }

  public void setDeleted(long deleted) {
    this.deleted = deleted;
    setDeletedIsSet(true);
  }

  public void unsetDeleted() {
    __isset_vector[3] = false;
  }

  /** Returns true if field deleted is set (has been assigned a value). */
  public boolean isSetDeleted() {
    return __isset_vector[3];
  }

  public void setDeletedIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  /**
   * Returns false both when active was set to false and when it was never set; isSetActive tells
   * the two cases apart.
   */
  public boolean isActive() {
    return this.active;
  }

  public void setActive(boolean active) {
    this.active = active;
    setActiveIsSet(true);
  }

  public void unsetActive() {
    __isset_vector[4] = false;
  }

  /** Returns true if field active is set (has been assigned a value). */
  public boolean isSetActive() {
    return __isset_vector[4];
  }

  public void setActiveIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void unsetUpdateSequenceNum() {
    __isset_vector[5] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[5];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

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

  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }

  public java.util.List<String> getTagGuids() {
    return this.tagGuids;
  }

  /**
   * Stores the caller's list itself, so later changes made through either reference are seen by
   * both. An empty list still counts as set and is written as a list with zero elements.
   */
  public void setTagGuids(java.util.List<String> tagGuids) {
    this.tagGuids = tagGuids;
  }

  public void unsetTagGuids() {
    this.tagGuids = null;
  }

  /** Returns true if field tagGuids is set (has been assigned a value). */
  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }

  public void setTagGuidsIsSet(boolean value) {
    if (!value) {
      this.tagGuids = null;
    }
  }

  public int getTagGuidsSize() {
    // Reports 0 both for an unset list and for an empty one; isSetTagGuids separates these cases.
    return (this.tagGuids == null) ? 0 : this.tagGuids.size();
  }

  public java.util.Iterator<String> getTagGuidsIterator() {
    // Returns null rather than an empty iterator when the list is unset, so callers must check for
    // null before looping.
    return (this.tagGuids == null) ? null : this.tagGuids.iterator();
  }

  public void addToTagGuids(String elem) {
    // The list is created on the first add, so one call makes the field set even if it was unset
    // before. Duplicate values are kept as separate entries.
    if (this.tagGuids == null) {
      this.tagGuids = new java.util.ArrayList<String>();
    }
    this.tagGuids.add(elem);
  }

  public java.util.List<Resource2> getResources() {
    return this.resources;
  }

  public void setResources(java.util.List<Resource2> resources) {
    // The list and its elements are kept as given. Elements must be non-null, because write calls
    // write on each one.
    this.resources = resources;
  }

  public void unsetResources() {
    this.resources = null;
  }

  /** Returns true if field resources is set (has been assigned a value). */
  public boolean isSetResources() {
    return this.resources != null;
  }

  public void setResourcesIsSet(boolean value) {
    if (!value) {
      this.resources = null;
    }
  }

  public int getResourcesSize() {
    return (this.resources == null) ? 0 : this.resources.size();
  }

  public java.util.Iterator<Resource2> getResourcesIterator() {
    return (this.resources == null) ? null : this.resources.iterator();
  }

  public void addToResources(Resource2 elem) {
    if (this.resources == null) {
      this.resources = new java.util.ArrayList<Resource2>();
    }
    this.resources.add(elem);
  }

  public NoteAttributes getAttributes() {
    return this.attributes;
  }

  public void setAttributes(NoteAttributes attributes) {
    // The object is kept by reference, so changes made later through the caller's reference appear
    // in this note and in what write sends.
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

  public java.util.List<String> getTagNames() {
    return this.tagNames;
  }

  public void setTagNames(java.util.List<String> tagNames) {
    this.tagNames = tagNames;
  }

  public void unsetTagNames() {
    this.tagNames = null;
  }

  /** Returns true if field tagNames is set (has been assigned a value). */
  public boolean isSetTagNames() {
    return this.tagNames != null;
  }

  public void setTagNamesIsSet(boolean value) {
    if (!value) {
      this.tagNames = null;
    }
  }

  public int getTagNamesSize() {
    return (this.tagNames == null) ? 0 : this.tagNames.size();
  }

  public java.util.Iterator<String> getTagNamesIterator() {
    return (this.tagNames == null) ? null : this.tagNames.iterator();
  }

  public void addToTagNames(String elem) {
    if (this.tagNames == null) {
      this.tagNames = new java.util.ArrayList<String>();
    }
    this.tagNames.add(elem);
  }

  public java.util.List<SharedNote> getSharedNotes() {
    return this.sharedNotes;
  }

  public void setSharedNotes(java.util.List<SharedNote> sharedNotes) {
    this.sharedNotes = sharedNotes;
  }

  public void unsetSharedNotes() {
    this.sharedNotes = null;
  }

  /** Returns true if field sharedNotes is set (has been assigned a value). */
  public boolean isSetSharedNotes() {
    return this.sharedNotes != null;
  }

  public void setSharedNotesIsSet(boolean value) {
    if (!value) {
      this.sharedNotes = null;
    }
  }

  public int getSharedNotesSize() {
    return (this.sharedNotes == null) ? 0 : this.sharedNotes.size();
  }

  public java.util.Iterator<SharedNote> getSharedNotesIterator() {
    return (this.sharedNotes == null) ? null : this.sharedNotes.iterator();
  }

  public void addToSharedNotes(SharedNote elem) {
    if (this.sharedNotes == null) {
      this.sharedNotes = new java.util.ArrayList<SharedNote>();
    }
    this.sharedNotes.add(elem);
  }

  public NoteRestrictions getRestrictions() {
    return this.restrictions;
  }

  public void setRestrictions(NoteRestrictions restrictions) {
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

  /**
   * Two notes are equal when every field is either unset in both, or set in both with equal
   * values; a field set in only one of them makes the notes unequal. Values hidden behind a
   * cleared slot play no part, so a note whose created was set to 5 and then unset equals a fresh
   * note. The instanceof test runs first, so a null or non-Note argument returns false.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof Note))
      return false;
    if (this == that)
      return true;
    Note other = (Note) that;
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      // Both sides are known to be set at this point, so guid is non-null and the String equals
      // call cannot start from a null receiver.
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetTitle() || other.isSetTitle()) {
      if (!(this.isSetTitle() && other.isSetTitle()))
        return false;
      if (!this.title.equals(other.title))
        return false;
    }
    if (this.isSetContent() || other.isSetContent()) {
      if (!(this.isSetContent() && other.isSetContent()))
        return false;
      if (!this.content.equals(other.content))
        return false;
    }
    if (this.isSetContentHash() || other.isSetContentHash()) {
      if (!(this.isSetContentHash() && other.isSetContentHash()))
        return false;
      // Arrays.equals compares the hash bytes by content. Plain equals on two arrays compares only
      // references, so identical hashes held in separate arrays would count as different.
      if (!java.util.Arrays.equals(this.contentHash, other.contentHash))
        return false;
    }
    if (this.isSetContentLength() || other.isSetContentLength()) {
      if (!(this.isSetContentLength() && other.isSetContentLength()))
        return false;
      // Primitives are compared by value only after both presence slots have agreed.
      if (this.contentLength != other.contentLength)
        return false;
    }
    if (this.isSetCreated() || other.isSetCreated()) {
      if (!(this.isSetCreated() && other.isSetCreated()))
        return false;
      if (this.created != other.created)
        return false;
    }
    if (this.isSetUpdated() || other.isSetUpdated()) {
      if (!(this.isSetUpdated() && other.isSetUpdated()))
        return false;
      if (this.updated != other.updated)
        return false;
    }
    if (this.isSetDeleted() || other.isSetDeleted()) {
      if (!(this.isSetDeleted() && other.isSetDeleted()))
        return false;
      if (this.deleted != other.deleted)
        return false;
    }
    if (this.isSetActive() || other.isSetActive()) {
      if (!(this.isSetActive() && other.isSetActive()))
        return false;
      if (this.active != other.active)
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      if (this.updateSequenceNum != other.updateSequenceNum)
        return false;
    }
    if (this.isSetNotebookGuid() || other.isSetNotebookGuid()) {
      if (!(this.isSetNotebookGuid() && other.isSetNotebookGuid()))
        return false;
      if (!this.notebookGuid.equals(other.notebookGuid))
        return false;
    }
    if (this.isSetTagGuids() || other.isSetTagGuids()) {
      if (!(this.isSetTagGuids() && other.isSetTagGuids()))
        return false;
      // List equality goes element by element in order, so the same tags in a different order make
      // two notes unequal.
      if (!this.tagGuids.equals(other.tagGuids))
        return false;
    }
    if (this.isSetResources() || other.isSetResources()) {
      if (!(this.isSetResources() && other.isSetResources()))
        return false;
      if (!this.resources.equals(other.resources))
        return false;
    }
    if (this.isSetAttributes() || other.isSetAttributes()) {
      if (!(this.isSetAttributes() && other.isSetAttributes()))
        return false;
      // Delegates to NoteAttributes.equals, which applies the same set-or-unset rule to each
      // attribute.
      if (!this.attributes.equals(other.attributes))
        return false;
    }
    if (this.isSetTagNames() || other.isSetTagNames()) {
      if (!(this.isSetTagNames() && other.isSetTagNames()))
        return false;
      if (!this.tagNames.equals(other.tagNames))
        return false;
    }
    if (this.isSetSharedNotes() || other.isSetSharedNotes()) {
      if (!(this.isSetSharedNotes() && other.isSetSharedNotes()))
        return false;
      if (!this.sharedNotes.equals(other.sharedNotes))
        return false;
    }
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

  /**
   * Reads fields until the stop marker, type 0, which is what writeFieldStop emits. Each known id
   * is accepted only when its wire type matches the type its descriptor declares. A mismatched
   * type or an unknown id is skipped as a whole, which keeps the stream aligned for the next field
   * header. Fields that the stream does not mention keep whatever this object already held,
   * because nothing is cleared first.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            // A guid that arrives with a type other than 11 is skipped rather than read, so any
            // earlier guid stays in place.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // title
          if (field.type == 11) {
            this.title = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // content
          if (field.type == 11) {
            this.content = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // contentHash
          if (field.type == 11) {
            this.contentHash = iprot.readBinary();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // contentLength
          if (field.type == 8) {
            this.contentLength = iprot.readI32();
            // Reading a primitive must also raise its presence slot. Without this call the value
            // would be stored but treated as unset by write, equals and toString.
            setContentLengthIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // created
          if (field.type == 10) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // updated
          if (field.type == 10) {
            this.updated = iprot.readI64();
            setUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // deleted
          if (field.type == 10) {
            this.deleted = iprot.readI64();
            setDeletedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // active
          if (field.type == 2) {
            this.active = iprot.readBool();
            setActiveIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // notebookGuid
          if (field.type == 11) {
            this.notebookGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // tagGuids
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            // The declared element count sizes the list and bounds the loop. If field id 12
            // appears twice in the stream, the second occurrence replaces the whole list instead
            // of appending to it.
            this.tagGuids = new java.util.ArrayList<String>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _e0;
              _e0 = iprot.readString();
              this.tagGuids.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // resources
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.resources = new java.util.ArrayList<Resource2>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              Resource2 _e0;
              // Each element is a fresh Resource2 that reads its own struct, which leaves the
              // protocol positioned at the next element.
              _e0 = new Resource2();
              _e0.read(iprot);
              this.resources.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 14: // attributes
          if (field.type == 12) {
            this.attributes = new NoteAttributes();
            // A new NoteAttributes is built for each occurrence and replaces any earlier object.
            // It reads up to its own stop marker, so the outer loop then resumes with the next
            // field of this note.
            this.attributes.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 15: // tagNames
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.tagNames = new java.util.ArrayList<String>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _e0;
              _e0 = iprot.readString();
              this.tagNames.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 16: // sharedNotes
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            this.sharedNotes = new java.util.ArrayList<SharedNote>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              SharedNote _e0;
              _e0 = new SharedNote();
              _e0.read(iprot);
              this.sharedNotes.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 17: // restrictions
          if (field.type == 12) {
            this.restrictions = new NoteRestrictions();
            this.restrictions.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Skipping ids that this class does not know lets a stream that carries extra fields
          // still parse.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd runs after every field, whether matched or skipped, so begin and end calls
      // stay paired for the protocol.
      iprot.readFieldEnd();
    }
  }

  /**
   * Fields go out in ascending id order, which is the same order as the descriptors, and each one
   * is framed by writeFieldBegin and writeFieldEnd.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(titleDesc);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(contentDesc);
      oprot.writeString(this.content);
      oprot.writeFieldEnd();
    }
    if (isSetContentHash()) {
      oprot.writeFieldBegin(contentHashDesc);
      oprot.writeBinary(this.contentHash);
      oprot.writeFieldEnd();
    }
    if (isSetContentLength()) {
      oprot.writeFieldBegin(contentLengthDesc);
      oprot.writeI32(this.contentLength);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(createdDesc);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(updatedDesc);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }
    if (isSetDeleted()) {
      oprot.writeFieldBegin(deletedDesc);
      oprot.writeI64(this.deleted);
      oprot.writeFieldEnd();
    }
    if (isSetActive()) {
      oprot.writeFieldBegin(activeDesc);
      oprot.writeBool(this.active);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(notebookGuidDesc);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetTagGuids()) {
      oprot.writeFieldBegin(tagGuidsDesc);
      // The list header carries element type 11 and the current size, so the list must not change
      // between this call and the loop. Type 11 matches the readString loop in read.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 11, this.tagGuids.size()));
      for (String _e0 : this.tagGuids) {
        oprot.writeString(_e0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetResources()) {
      oprot.writeFieldBegin(resourcesDesc);
      // Resources use element type 12 and write themselves as nested structs, the counterpart of
      // the Resource2.read loop in read.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.resources.size()));
      for (Resource2 _e0 : this.resources) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(attributesDesc);
      // The nested object writes its own fields and its own stop marker inside this field's frame;
      // read mirrors this by calling NoteAttributes.read.
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetTagNames()) {
      oprot.writeFieldBegin(tagNamesDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 11, this.tagNames.size()));
      for (String _e0 : this.tagNames) {
        oprot.writeString(_e0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotes()) {
      oprot.writeFieldBegin(sharedNotesDesc);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.sharedNotes.size()));
      for (SharedNote _e0 : this.sharedNotes) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(restrictionsDesc);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends this struct, and read's loop breaks when it meets it.
    oprot.writeFieldStop();
  }

  /**
   * Builds text from set fields only, in id order. For example, a note with only guid g1 and
   * active set gives Note(guid:g1, active:true), and a note with nothing set prints Note().
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Note(");
    boolean first = true;
    if (isSetGuid()) {
      // The first flag puts a separator before every printed field except the first.
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetTitle()) {
      if (!first) sb.append(", ");
      sb.append("title:").append(this.title);
      first = false;
    }
    if (isSetContent()) {
      if (!first) sb.append(", ");
      // The whole content text is appended, so the result grows with the size of the note body.
      sb.append("content:").append(this.content);
      first = false;
    }
    if (isSetContentHash()) {
      if (!first) sb.append(", ");
      // The hash prints through Arrays.toString as signed decimal bytes, for example [18, -4, 0],
      // rather than as an array identity string.
      sb.append("contentHash:").append(java.util.Arrays.toString(this.contentHash));
      first = false;
    }
    if (isSetContentLength()) {
      if (!first) sb.append(", ");
      sb.append("contentLength:").append(this.contentLength);
      first = false;
    }
    if (isSetCreated()) {
      if (!first) sb.append(", ");
      sb.append("created:").append(this.created);
      first = false;
    }
    if (isSetUpdated()) {
      if (!first) sb.append(", ");
      sb.append("updated:").append(this.updated);
      first = false;
    }
    if (isSetDeleted()) {
      if (!first) sb.append(", ");
      sb.append("deleted:").append(this.deleted);
      first = false;
    }
    if (isSetActive()) {
      if (!first) sb.append(", ");
      sb.append("active:").append(this.active);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    if (isSetNotebookGuid()) {
      if (!first) sb.append(", ");
      sb.append("notebookGuid:").append(this.notebookGuid);
      first = false;
    }
    if (isSetTagGuids()) {
      if (!first) sb.append(", ");
      // Lists print through their own toString, for example [t1, t2], with an empty but set list
      // shown as [].
      sb.append("tagGuids:").append(this.tagGuids);
      first = false;
    }
    if (isSetResources()) {
      if (!first) sb.append(", ");
      sb.append("resources:").append(this.resources);
      first = false;
    }
    if (isSetAttributes()) {
      if (!first) sb.append(", ");
      sb.append("attributes:").append(this.attributes);
      first = false;
    }
    if (isSetTagNames()) {
      if (!first) sb.append(", ");
      sb.append("tagNames:").append(this.tagNames);
      first = false;
    }
    if (isSetSharedNotes()) {
      if (!first) sb.append(", ");
      sb.append("sharedNotes:").append(this.sharedNotes);
      first = false;
    }
    if (isSetRestrictions()) {
      if (!first) sb.append(", ");
      sb.append("restrictions:").append(this.restrictions);
      first = false;
    }
    return sb.append(")").toString();
  }
}
