/*
 * Holds twelve numeric account limits as a record of optional fields that serializes through the
 * Thrift protocol interfaces. Each value sits in its own primitive field, and a parallel boolean
 * array records whether it is set. The setters, unsetters, equals, write and toString all consult
 * that array, so a value counts only while its bit is true. read fills values and bits from an
 * incoming field stream. write emits only the set fields, then a stop marker, in the same ids and
 * type codes that read expects.
 */
package model;

/**
 * The limits of one service level: mails per day, note and resource sizes, monthly upload, and the maximum numbers of linked notebooks, notes, notebooks, tags, tags per note, saved searches, resources per note and devices.
 */
public class AccountLimitValues implements com.evernote.thrift.TBase<AccountLimitValues>, java.io.Serializable, Cloneable {
  /**
   * Field descriptors used by write. Each pairs the wire name with a Thrift type code (8 is a
   * 32-bit integer, 10 a 64-bit integer) and the field id that read switches on. Changing an id or
   * a code here without the matching case in read breaks reading of data written earlier.
   */
  private static final com.evernote.thrift.protocol.TField userMailLimitDailyDesc = new com.evernote.thrift.protocol.TField("userMailLimitDaily", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField noteSizeMaxDesc = new com.evernote.thrift.protocol.TField("noteSizeMax", (byte)10, (short)2);
  private static final com.evernote.thrift.protocol.TField resourceSizeMaxDesc = new com.evernote.thrift.protocol.TField("resourceSizeMax", (byte)10, (short)3);
  private static final com.evernote.thrift.protocol.TField userLinkedNotebookMaxDesc = new com.evernote.thrift.protocol.TField("userLinkedNotebookMax", (byte)8, (short)4);
  private static final com.evernote.thrift.protocol.TField uploadLimitDesc = new com.evernote.thrift.protocol.TField("uploadLimit", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField userNoteCountMaxDesc = new com.evernote.thrift.protocol.TField("userNoteCountMax", (byte)8, (short)6);
  private static final com.evernote.thrift.protocol.TField userNotebookCountMaxDesc = new com.evernote.thrift.protocol.TField("userNotebookCountMax", (byte)8, (short)7);
  private static final com.evernote.thrift.protocol.TField userTagCountMaxDesc = new com.evernote.thrift.protocol.TField("userTagCountMax", (byte)8, (short)8);
  private static final com.evernote.thrift.protocol.TField noteTagCountMaxDesc = new com.evernote.thrift.protocol.TField("noteTagCountMax", (byte)8, (short)9);
  private static final com.evernote.thrift.protocol.TField userSavedSearchesMaxDesc = new com.evernote.thrift.protocol.TField("userSavedSearchesMax", (byte)8, (short)10);
  private static final com.evernote.thrift.protocol.TField noteResourceCountMaxDesc = new com.evernote.thrift.protocol.TField("noteResourceCountMax", (byte)8, (short)11);
  private static final com.evernote.thrift.protocol.TField userAdvertisedDeviceLimitDesc = new com.evernote.thrift.protocol.TField("userAdvertisedDeviceLimit", (byte)8, (short)12);

  /**
   * Values default to 0, so a 0 here looks the same as an unset field. Only __isset_vector tells
   * them apart, which is why every method that compares, writes or prints a value checks its bit
   * first.
   */
  private int userMailLimitDaily;
  private long noteSizeMax;
  private long resourceSizeMax;
  private int userLinkedNotebookMax;
  private long uploadLimit;
  private int userNoteCountMax;
  private int userNotebookCountMax;
  private int userTagCountMax;
  private int noteTagCountMax;
  private int userSavedSearchesMax;
  private int noteResourceCountMax;
  private int userAdvertisedDeviceLimit;

  /** Presence bits of the primitive fields: 0 userMailLimitDaily, 1 noteSizeMax, 2 resourceSizeMax, 3 userLinkedNotebookMax, 4 uploadLimit, 5 userNoteCountMax, 6 userNotebookCountMax, 7 userTagCountMax, 8 noteTagCountMax, 9 userSavedSearchesMax, 10 noteResourceCountMax, 11 userAdvertisedDeviceLimit. */
  private boolean[] __isset_vector = new boolean[12];

  /**
   * Starts with every bit false: equals treats it as equal to any other empty record, write emits
   * only the stop marker, and toString yields AccountLimitValues().
   */
  public AccountLimitValues() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public AccountLimitValues(AccountLimitValues other) {
    // Copies the bit array first; both arrays have length 12, so every bit is covered. The values
    // are primitives, so plain assignment gives the copy its own independent values.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.userMailLimitDaily = other.userMailLimitDaily;
    this.noteSizeMax = other.noteSizeMax;
    this.resourceSizeMax = other.resourceSizeMax;
    this.userLinkedNotebookMax = other.userLinkedNotebookMax;
    this.uploadLimit = other.uploadLimit;
    this.userNoteCountMax = other.userNoteCountMax;
    this.userNotebookCountMax = other.userNotebookCountMax;
    this.userTagCountMax = other.userTagCountMax;
    this.noteTagCountMax = other.noteTagCountMax;
    this.userSavedSearchesMax = other.userSavedSearchesMax;
    this.noteResourceCountMax = other.noteResourceCountMax;
    this.userAdvertisedDeviceLimit = other.userAdvertisedDeviceLimit;
  }

  /**
   * Returns a separate record, so setters called on the copy do not change this one.
   */
  public AccountLimitValues deepCopy() {
    return new AccountLimitValues(this);
  }

  /**
   * Returns the stored value whether or not the field is set. An unset field reads as 0, or as the
   * value it held before it was unset.
   */
  public int getUserMailLimitDaily() {
    return this.userMailLimitDaily;
  }

  /**
   * Stores the value and marks bit 0, so the field now takes part in equals, write and toString.
   * Every other setter follows this pattern with its own bit.
   */
  public void setUserMailLimitDaily(int userMailLimitDaily) {
    this.userMailLimitDaily = userMailLimitDaily;
    setUserMailLimitDailyIsSet(true);
  }

  /**
   * Clears only the presence bit and leaves the old value in place. getUserMailLimitDaily still
   * returns that value, but equals, write and toString ignore it from now on.
   */
  public void unsetUserMailLimitDaily() {
    __isset_vector[0] = false;
  }

  /** Returns true if field userMailLimitDaily is set (has been assigned a value). */
  public boolean isSetUserMailLimitDaily() {
    return __isset_vector[0];
  }

  /**
   * Sets the bit without touching the value. Passing true therefore marks whatever value is stored
   * as present, which is 0 on a fresh record.
   */
  public void setUserMailLimitDailyIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public long getNoteSizeMax() {
    return this.noteSizeMax;
  }

  /**
   * Takes a long because field 2 is written with type code 10, a 64-bit integer. resourceSizeMax
   * and uploadLimit are handled the same way.
   */
  public void setNoteSizeMax(long noteSizeMax) {
    this.noteSizeMax = noteSizeMax;
    setNoteSizeMaxIsSet(true);
  }

  public void unsetNoteSizeMax() {
    __isset_vector[1] = false;
  }

  /** Returns true if field noteSizeMax is set (has been assigned a value). */
  public boolean isSetNoteSizeMax() {
    return __isset_vector[1];
  }

  public void setNoteSizeMaxIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public long getResourceSizeMax() {
    return this.resourceSizeMax;
  }

  public void setResourceSizeMax(long resourceSizeMax) {
    this.resourceSizeMax = resourceSizeMax;
    setResourceSizeMaxIsSet(true);
  }

  public void unsetResourceSizeMax() {
    __isset_vector[2] = false;
  }

  /** Returns true if field resourceSizeMax is set (has been assigned a value). */
  public boolean isSetResourceSizeMax() {
    return __isset_vector[2];
  }

  public void setResourceSizeMaxIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public int getUserLinkedNotebookMax() {
    return this.userLinkedNotebookMax;
  }

  public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
    this.userLinkedNotebookMax = userLinkedNotebookMax;
    setUserLinkedNotebookMaxIsSet(true);
  }

  public void unsetUserLinkedNotebookMax() {
    __isset_vector[3] = false;
  }

  /** Returns true if field userLinkedNotebookMax is set (has been assigned a value). */
  public boolean isSetUserLinkedNotebookMax() {
    return __isset_vector[3];
  }

  public void setUserLinkedNotebookMaxIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public long getUploadLimit() {
    return this.uploadLimit;
  }

  /**
   * uploadLimit is the third long field. Its value is written with writeI64 and read with readI64,
   * so it must stay a long on both paths.
   */
  public void setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    setUploadLimitIsSet(true);
  }

  public void unsetUploadLimit() {
    __isset_vector[4] = false;
  }

  /** Returns true if field uploadLimit is set (has been assigned a value). */
  public boolean isSetUploadLimit() {
    return __isset_vector[4];
  }

  public void setUploadLimitIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public int getUserNoteCountMax() {
    return this.userNoteCountMax;
  }

  public void setUserNoteCountMax(int userNoteCountMax) {
    this.userNoteCountMax = userNoteCountMax;
    setUserNoteCountMaxIsSet(true);
  }

  public void unsetUserNoteCountMax() {
    __isset_vector[5] = false;
  }

  /** Returns true if field userNoteCountMax is set (has been assigned a value). */
  public boolean isSetUserNoteCountMax() {
    return __isset_vector[5];
  }

  public void setUserNoteCountMaxIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public int getUserNotebookCountMax() {
    return this.userNotebookCountMax;
  }

  public void setUserNotebookCountMax(int userNotebookCountMax) {
    this.userNotebookCountMax = userNotebookCountMax;
    setUserNotebookCountMaxIsSet(true);
  }

  public void unsetUserNotebookCountMax() {
    __isset_vector[6] = false;
  }

  /** Returns true if field userNotebookCountMax is set (has been assigned a value). */
  public boolean isSetUserNotebookCountMax() {
    return __isset_vector[6];
  }

  public void setUserNotebookCountMaxIsSet(boolean value) {
    __isset_vector[6] = value;
  }

  public int getUserTagCountMax() {
    return this.userTagCountMax;
  }

  public void setUserTagCountMax(int userTagCountMax) {
    this.userTagCountMax = userTagCountMax;
    setUserTagCountMaxIsSet(true);
  }

  public void unsetUserTagCountMax() {
    __isset_vector[7] = false;
  }

  /** Returns true if field userTagCountMax is set (has been assigned a value). */
  public boolean isSetUserTagCountMax() {
    return __isset_vector[7];
  }

  public void setUserTagCountMaxIsSet(boolean value) {
    __isset_vector[7] = value;
  }

  public int getNoteTagCountMax() {
    return this.noteTagCountMax;
  }

  public void setNoteTagCountMax(int noteTagCountMax) {
    this.noteTagCountMax = noteTagCountMax;
    setNoteTagCountMaxIsSet(true);
  }

  public void unsetNoteTagCountMax() {
    __isset_vector[8] = false;
  }

  /** Returns true if field noteTagCountMax is set (has been assigned a value). */
  public boolean isSetNoteTagCountMax() {
    return __isset_vector[8];
  }

  public void setNoteTagCountMaxIsSet(boolean value) {
    __isset_vector[8] = value;
  }

  public int getUserSavedSearchesMax() {
    return this.userSavedSearchesMax;
  }

  public void setUserSavedSearchesMax(int userSavedSearchesMax) {
    this.userSavedSearchesMax = userSavedSearchesMax;
    setUserSavedSearchesMaxIsSet(true);
  }

  public void unsetUserSavedSearchesMax() {
    __isset_vector[9] = false;
  }

  /** Returns true if field userSavedSearchesMax is set (has been assigned a value). */
  public boolean isSetUserSavedSearchesMax() {
    return __isset_vector[9];
  }

  public void setUserSavedSearchesMaxIsSet(boolean value) {
    __isset_vector[9] = value;
  }

  public int getNoteResourceCountMax() {
    return this.noteResourceCountMax;
  }

  public void setNoteResourceCountMax(int noteResourceCountMax) {
    this.noteResourceCountMax = noteResourceCountMax;
    setNoteResourceCountMaxIsSet(true);
  }

  public void unsetNoteResourceCountMax() {
    __isset_vector[10] = false;
  }

  /** Returns true if field noteResourceCountMax is set (has been assigned a value). */
  public boolean isSetNoteResourceCountMax() {
    return __isset_vector[10];
  }

  public void setNoteResourceCountMaxIsSet(boolean value) {
    __isset_vector[10] = value;
  }

  public int getUserAdvertisedDeviceLimit() {
    return this.userAdvertisedDeviceLimit;
  }

  public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
    this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
    setUserAdvertisedDeviceLimitIsSet(true);
  }

  public void unsetUserAdvertisedDeviceLimit() {
    __isset_vector[11] = false;
  }

  /** Returns true if field userAdvertisedDeviceLimit is set (has been assigned a value). */
  public boolean isSetUserAdvertisedDeviceLimit() {
    return __isset_vector[11];
  }

  /**
   * Index 11 is the last slot of the 12-element array. Adding a field means growing the array and
   * giving the new field an index of its own that no other accessor uses.
   */
  public void setUserAdvertisedDeviceLimitIsSet(boolean value) {
    __isset_vector[11] = value;
  }

  /**
   * Compares presence as well as values, so the record's state depends on both the bits and the
   * stored numbers.
   */
  @Override
  public boolean equals(Object that) {
    // The instanceof test rejects null and other types before the cast below; it also lets
    // subclasses through.
    if (!(that instanceof AccountLimitValues))
      return false;
    if (this == that)
      return true;
    AccountLimitValues other = (AccountLimitValues) that;
    // Each field is checked the same way. If either side has it set, both must have it set and
    // hold the same value; if neither does, the stored values are ignored. Example: a fresh record
    // and one after setUserMailLimitDaily(0) are unequal, though both hold 0, because only one has
    // bit 0 set.
    if (this.isSetUserMailLimitDaily() || other.isSetUserMailLimitDaily()) {
      if (!(this.isSetUserMailLimitDaily() && other.isSetUserMailLimitDaily()))
        return false;
      if (this.userMailLimitDaily != other.userMailLimitDaily)
        return false;
    }
    if (this.isSetNoteSizeMax() || other.isSetNoteSizeMax()) {
      if (!(this.isSetNoteSizeMax() && other.isSetNoteSizeMax()))
        return false;
      if (this.noteSizeMax != other.noteSizeMax)
        return false;
    }
    if (this.isSetResourceSizeMax() || other.isSetResourceSizeMax()) {
      if (!(this.isSetResourceSizeMax() && other.isSetResourceSizeMax()))
        return false;
      if (this.resourceSizeMax != other.resourceSizeMax)
        return false;
    }
    if (this.isSetUserLinkedNotebookMax() || other.isSetUserLinkedNotebookMax()) {
      if (!(this.isSetUserLinkedNotebookMax() && other.isSetUserLinkedNotebookMax()))
        return false;
      if (this.userLinkedNotebookMax != other.userLinkedNotebookMax)
        return false;
    }
    if (this.isSetUploadLimit() || other.isSetUploadLimit()) {
      if (!(this.isSetUploadLimit() && other.isSetUploadLimit()))
        return false;
      if (this.uploadLimit != other.uploadLimit)
        return false;
    }
    if (this.isSetUserNoteCountMax() || other.isSetUserNoteCountMax()) {
      if (!(this.isSetUserNoteCountMax() && other.isSetUserNoteCountMax()))
        return false;
      if (this.userNoteCountMax != other.userNoteCountMax)
        return false;
    }
    if (this.isSetUserNotebookCountMax() || other.isSetUserNotebookCountMax()) {
      if (!(this.isSetUserNotebookCountMax() && other.isSetUserNotebookCountMax()))
        return false;
      if (this.userNotebookCountMax != other.userNotebookCountMax)
        return false;
    }
    if (this.isSetUserTagCountMax() || other.isSetUserTagCountMax()) {
      if (!(this.isSetUserTagCountMax() && other.isSetUserTagCountMax()))
        return false;
      if (this.userTagCountMax != other.userTagCountMax)
        return false;
    }
    if (this.isSetNoteTagCountMax() || other.isSetNoteTagCountMax()) {
      if (!(this.isSetNoteTagCountMax() && other.isSetNoteTagCountMax()))
        return false;
      if (this.noteTagCountMax != other.noteTagCountMax)
        return false;
    }
    if (this.isSetUserSavedSearchesMax() || other.isSetUserSavedSearchesMax()) {
      if (!(this.isSetUserSavedSearchesMax() && other.isSetUserSavedSearchesMax()))
        return false;
      if (this.userSavedSearchesMax != other.userSavedSearchesMax)
        return false;
    }
    if (this.isSetNoteResourceCountMax() || other.isSetNoteResourceCountMax()) {
      if (!(this.isSetNoteResourceCountMax() && other.isSetNoteResourceCountMax()))
        return false;
      if (this.noteResourceCountMax != other.noteResourceCountMax)
        return false;
    }
    // Reached only when the eleven earlier fields all matched; the first mismatch returns false
    // without checking later fields.
    if (this.isSetUserAdvertisedDeviceLimit() || other.isSetUserAdvertisedDeviceLimit()) {
      if (!(this.isSetUserAdvertisedDeviceLimit() && other.isSetUserAdvertisedDeviceLimit()))
        return false;
      if (this.userAdvertisedDeviceLimit != other.userAdvertisedDeviceLimit)
        return false;
    }
    return true;
  }

  /**
   * Every instance hashes to the same value, so hash-based collections holding these records fall
   * back to equals for each lookup.
   */
  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  /**
   * Reads the fields only; it makes no struct begin or end call, matching write, so any struct
   * framing is left to the caller.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Loops over field headers until the stop marker, type code 0. Fields are not cleared first,
    // so a field absent from the stream keeps whatever value and bit it had before read.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // Dispatches on the field id. A known id with the expected type code stores the value and
      // sets its bit. If an id appears twice, the later value wins.
      switch (field.id) {
        case 1: // userMailLimitDaily
          // Type 8 is a 32-bit integer; fields 1, 4 and 6 to 12 use it.
          if (field.type == 8) {
            this.userMailLimitDaily = iprot.readI32();
            setUserMailLimitDailyIsSet(true);
          } else {
            // A known id with the wrong type code is skipped whole, leaving that field as it was.
            // Skipping consumes the whole value, so the next readFieldBegin starts at the
            // following header.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noteSizeMax
          // Type 10 is a 64-bit integer, matching the long fields 2, 3 and 5.
          if (field.type == 10) {
            this.noteSizeMax = iprot.readI64();
            setNoteSizeMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // resourceSizeMax
          if (field.type == 10) {
            this.resourceSizeMax = iprot.readI64();
            setResourceSizeMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // userLinkedNotebookMax
          if (field.type == 8) {
            this.userLinkedNotebookMax = iprot.readI32();
            setUserLinkedNotebookMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // uploadLimit
          if (field.type == 10) {
            this.uploadLimit = iprot.readI64();
            setUploadLimitIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // userNoteCountMax
          if (field.type == 8) {
            this.userNoteCountMax = iprot.readI32();
            setUserNoteCountMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // userNotebookCountMax
          if (field.type == 8) {
            this.userNotebookCountMax = iprot.readI32();
            setUserNotebookCountMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // userTagCountMax
          if (field.type == 8) {
            this.userTagCountMax = iprot.readI32();
            setUserTagCountMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // noteTagCountMax
          if (field.type == 8) {
            this.noteTagCountMax = iprot.readI32();
            setNoteTagCountMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // userSavedSearchesMax
          if (field.type == 8) {
            this.userSavedSearchesMax = iprot.readI32();
            setUserSavedSearchesMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // noteResourceCountMax
          if (field.type == 8) {
            this.noteResourceCountMax = iprot.readI32();
            setNoteResourceCountMaxIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // userAdvertisedDeviceLimit
          if (field.type == 8) {
            this.userAdvertisedDeviceLimit = iprot.readI32();
            setUserAdvertisedDeviceLimitIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Ids outside 1 to 12 are skipped, so a stream carrying extra fields still reads.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Runs after every field, including skipped ones, keeping the protocol's field framing in
      // step with the loop.
      iprot.readFieldEnd();
    }
  }

  /**
   * Like read, writes only fields and the stop marker, with no struct begin or end call.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetUserMailLimitDaily()) {
      // Each set field is written as a header, its value and a field end, in id order 1 to 12.
      oprot.writeFieldBegin(userMailLimitDailyDesc);
      oprot.writeI32(this.userMailLimitDaily);
      oprot.writeFieldEnd();
    }
    if (isSetNoteSizeMax()) {
      // Long fields use writeI64 to agree with their type code 10 descriptors; read checks that
      // same code before calling readI64.
      oprot.writeFieldBegin(noteSizeMaxDesc);
      oprot.writeI64(this.noteSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetResourceSizeMax()) {
      oprot.writeFieldBegin(resourceSizeMaxDesc);
      oprot.writeI64(this.resourceSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserLinkedNotebookMax()) {
      oprot.writeFieldBegin(userLinkedNotebookMaxDesc);
      oprot.writeI32(this.userLinkedNotebookMax);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimit()) {
      oprot.writeFieldBegin(uploadLimitDesc);
      oprot.writeI64(this.uploadLimit);
      oprot.writeFieldEnd();
    }
    if (isSetUserNoteCountMax()) {
      oprot.writeFieldBegin(userNoteCountMaxDesc);
      oprot.writeI32(this.userNoteCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserNotebookCountMax()) {
      oprot.writeFieldBegin(userNotebookCountMaxDesc);
      oprot.writeI32(this.userNotebookCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserTagCountMax()) {
      oprot.writeFieldBegin(userTagCountMaxDesc);
      oprot.writeI32(this.userTagCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetNoteTagCountMax()) {
      oprot.writeFieldBegin(noteTagCountMaxDesc);
      oprot.writeI32(this.noteTagCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserSavedSearchesMax()) {
      oprot.writeFieldBegin(userSavedSearchesMaxDesc);
      oprot.writeI32(this.userSavedSearchesMax);
      oprot.writeFieldEnd();
    }
    if (isSetNoteResourceCountMax()) {
      oprot.writeFieldBegin(noteResourceCountMaxDesc);
      oprot.writeI32(this.noteResourceCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserAdvertisedDeviceLimit()) {
      oprot.writeFieldBegin(userAdvertisedDeviceLimitDesc);
      oprot.writeI32(this.userAdvertisedDeviceLimit);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read loops until it sees this type-0 marker.
    oprot.writeFieldStop();
  }

  /**
   * Prints set fields only, so an unset field's stale value never shows.
   */
  @Override
  public String toString() {
    // Lists set fields in id order, separated by comma and space; first suppresses the separator
    // before the first listed field. Example: with noteSizeMax 25 and uploadLimit 100 set, the
    // result is AccountLimitValues(noteSizeMax:25, uploadLimit:100).
    StringBuilder sb = new StringBuilder("AccountLimitValues(");
    boolean first = true;
    if (isSetUserMailLimitDaily()) {
      if (!first) sb.append(", ");
      sb.append("userMailLimitDaily:").append(this.userMailLimitDaily);
      first = false;
    }
    if (isSetNoteSizeMax()) {
      if (!first) sb.append(", ");
      sb.append("noteSizeMax:").append(this.noteSizeMax);
      first = false;
    }
    if (isSetResourceSizeMax()) {
      if (!first) sb.append(", ");
      sb.append("resourceSizeMax:").append(this.resourceSizeMax);
      first = false;
    }
    if (isSetUserLinkedNotebookMax()) {
      if (!first) sb.append(", ");
      sb.append("userLinkedNotebookMax:").append(this.userLinkedNotebookMax);
      first = false;
    }
    if (isSetUploadLimit()) {
      if (!first) sb.append(", ");
      sb.append("uploadLimit:").append(this.uploadLimit);
      first = false;
    }
    if (isSetUserNoteCountMax()) {
      if (!first) sb.append(", ");
      sb.append("userNoteCountMax:").append(this.userNoteCountMax);
      first = false;
    }
    if (isSetUserNotebookCountMax()) {
      if (!first) sb.append(", ");
      sb.append("userNotebookCountMax:").append(this.userNotebookCountMax);
      first = false;
    }
    if (isSetUserTagCountMax()) {
      if (!first) sb.append(", ");
      sb.append("userTagCountMax:").append(this.userTagCountMax);
      first = false;
    }
    if (isSetNoteTagCountMax()) {
      if (!first) sb.append(", ");
      sb.append("noteTagCountMax:").append(this.noteTagCountMax);
      first = false;
    }
    if (isSetUserSavedSearchesMax()) {
      if (!first) sb.append(", ");
      sb.append("userSavedSearchesMax:").append(this.userSavedSearchesMax);
      first = false;
    }
    if (isSetNoteResourceCountMax()) {
      if (!first) sb.append(", ");
      sb.append("noteResourceCountMax:").append(this.noteResourceCountMax);
      first = false;
    }
    if (isSetUserAdvertisedDeviceLimit()) {
      if (!first) sb.append(", ");
      sb.append("userAdvertisedDeviceLimit:").append(this.userAdvertisedDeviceLimit);
      first = false;
    }
    // With no field set the result is AccountLimitValues().
    return sb.append(")").toString();
  }
}
