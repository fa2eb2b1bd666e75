/*
 * Holds a note's optional metadata and moves it to and from a Thrift protocol stream, tracking
 * which of its twenty-one fields are present. Strings, the nested ApplicationData and the
 * classifications map count as present when non-null. Each of the twelve numeric fields has a slot
 * in a boolean array that its setter raises and its unset method lowers. The read method assigns
 * fields and slots from the stream, and write, equals and toString consult the same presence
 * checks. Note holds one instance of this class and calls its read, write, equals and copy
 * constructor.
 */
package app.auth;

/**
 * Optional metadata of a note: where and how it was made, its reminder, and application data.
 */
public class NoteAttributes implements com.evernote.thrift.TBase<NoteAttributes>, java.io.Serializable, Cloneable {
  /**
   * The ids are not contiguous: subjectDate is 1 and the rest run from 10 to 29. A stream field
   * with an id from 2 to 9 therefore falls to the default branch of read and is skipped.
   */
  private static final com.evernote.thrift.protocol.TField subjectDateDesc = new com.evernote.thrift.protocol.TField("subjectDate", (byte)10, (short)1);
  /**
   * The three coordinates use type 4, which read accepts only together with readDouble, and write
   * sends with writeDouble.
   */
  private static final com.evernote.thrift.protocol.TField latitudeDesc = new com.evernote.thrift.protocol.TField("latitude", (byte)4, (short)10);
  private static final com.evernote.thrift.protocol.TField longitudeDesc = new com.evernote.thrift.protocol.TField("longitude", (byte)4, (short)11);
  private static final com.evernote.thrift.protocol.TField altitudeDesc = new com.evernote.thrift.protocol.TField("altitude", (byte)4, (short)12);
  private static final com.evernote.thrift.protocol.TField authorDesc = new com.evernote.thrift.protocol.TField("author", (byte)11, (short)13);
  private static final com.evernote.thrift.protocol.TField sourceDesc = new com.evernote.thrift.protocol.TField("source", (byte)11, (short)14);
  private static final com.evernote.thrift.protocol.TField sourceURLDesc = new com.evernote.thrift.protocol.TField("sourceURL", (byte)11, (short)15);
  private static final com.evernote.thrift.protocol.TField sourceApplicationDesc = new com.evernote.thrift.protocol.TField("sourceApplication", (byte)11, (short)16);
  private static final com.evernote.thrift.protocol.TField shareDateDesc = new com.evernote.thrift.protocol.TField("shareDate", (byte)10, (short)17);
  private static final com.evernote.thrift.protocol.TField reminderOrderDesc = new com.evernote.thrift.protocol.TField("reminderOrder", (byte)10, (short)18);
  private static final com.evernote.thrift.protocol.TField reminderDoneTimeDesc = new com.evernote.thrift.protocol.TField("reminderDoneTime", (byte)10, (short)19);
  private static final com.evernote.thrift.protocol.TField reminderTimeDesc = new com.evernote.thrift.protocol.TField("reminderTime", (byte)10, (short)20);
  private static final com.evernote.thrift.protocol.TField placeNameDesc = new com.evernote.thrift.protocol.TField("placeName", (byte)11, (short)21);
  private static final com.evernote.thrift.protocol.TField contentClassDesc = new com.evernote.thrift.protocol.TField("contentClass", (byte)11, (short)22);
  private static final com.evernote.thrift.protocol.TField applicationDataDesc = new com.evernote.thrift.protocol.TField("applicationData", (byte)12, (short)23);
  /**
   * classifications uses type 13, the map code. Write declares string keys and values, type 11 for
   * both, and read decodes these pair by pair with readString.
   */
  private static final com.evernote.thrift.protocol.TField classificationsDesc = new com.evernote.thrift.protocol.TField("classifications", (byte)13, (short)24);
  private static final com.evernote.thrift.protocol.TField conflictSourceNoteGuidDesc = new com.evernote.thrift.protocol.TField("conflictSourceNoteGuid", (byte)11, (short)25);
  private static final com.evernote.thrift.protocol.TField noteTitleQualityDesc = new com.evernote.thrift.protocol.TField("noteTitleQuality", (byte)8, (short)26);
  private static final com.evernote.thrift.protocol.TField creatorIdDesc = new com.evernote.thrift.protocol.TField("creatorId", (byte)8, (short)27);
  private static final com.evernote.thrift.protocol.TField lastEditorIdDesc = new com.evernote.thrift.protocol.TField("lastEditorId", (byte)8, (short)28);
  private static final com.evernote.thrift.protocol.TField formerServiceLevelDesc = new com.evernote.thrift.protocol.TField("formerServiceLevel", (byte)8, (short)29);

  /**
   * Numeric fields start at 0 or 0.0 and read back as such while unset, so only the presence slot
   * tells a stored zero from an absent value.
   */
  private long subjectDate;
  private double latitude;
  private double longitude;
  private double altitude;
  private String author;
  private String source;
  private String sourceURL;
  private String sourceApplication;
  private long shareDate;
  private long reminderOrder;
  private long reminderDoneTime;
  private long reminderTime;
  private String placeName;
  private String contentClass;
  private ApplicationData applicationData;
  private java.util.Map<String,String> classifications;
  private String conflictSourceNoteGuid;
  private int noteTitleQuality;
  private int creatorId;
  private int lastEditorId;
  private int formerServiceLevel;

  /** Presence bits of the primitive fields: 0 subjectDate, 1 latitude, 2 longitude, 3 altitude, 4 shareDate, 5 reminderOrder, 6 reminderDoneTime, 7 reminderTime, 8 noteTitleQuality, 9 creatorId, 10 lastEditorId, 11 formerServiceLevel. */
  private boolean[] __isset_vector = new boolean[12];

  /**
   * Starts with every field unset, so write emits only the stop marker and toString gives
   * NoteAttributes().
   */
  public NoteAttributes() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NoteAttributes(NoteAttributes other) {
    // The slot array is copied first, then all twelve numbers unconditionally. The copy's numbers
    // therefore match even behind cleared slots, and they stay hidden there just as in other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.subjectDate = other.subjectDate;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.author != null) {
      this.author = other.author;
    }
    if (other.source != null) {
      this.source = other.source;
    }
    if (other.sourceURL != null) {
      this.sourceURL = other.sourceURL;
    }
    if (other.sourceApplication != null) {
      this.sourceApplication = other.sourceApplication;
    }
    this.shareDate = other.shareDate;
    this.reminderOrder = other.reminderOrder;
    this.reminderDoneTime = other.reminderDoneTime;
    this.reminderTime = other.reminderTime;
    if (other.placeName != null) {
      this.placeName = other.placeName;
    }
    if (other.contentClass != null) {
      this.contentClass = other.contentClass;
    }
    if (other.applicationData != null) {
      // ApplicationData is rebuilt through its copy constructor, so the copy does not share that
      // object with other.
      this.applicationData = new ApplicationData(other.applicationData);
    }
    if (other.classifications != null) {
      // A new HashMap with the same entries: the Strings are shared, but a put into one map no
      // longer affects the other.
      this.classifications = new java.util.HashMap<String,String>(other.classifications);
    }
    if (other.conflictSourceNoteGuid != null) {
      this.conflictSourceNoteGuid = other.conflictSourceNoteGuid;
    }
    this.noteTitleQuality = other.noteTitleQuality;
    this.creatorId = other.creatorId;
    this.lastEditorId = other.lastEditorId;
    this.formerServiceLevel = other.formerServiceLevel;
  }

  public NoteAttributes deepCopy() {
    return new NoteAttributes(this);
  }

  public long getSubjectDate() {
    return this.subjectDate;
  }

  public void setSubjectDate(long subjectDate) {
    this.subjectDate = subjectDate;
    // Raises slot 0 for any value, including 0, so a subjectDate of 0 is still written as field 1.
    setSubjectDateIsSet(true);
  }

  public void unsetSubjectDate() {
    // Lowers the slot but keeps the number, so getSubjectDate still returns it while
    // isSetSubjectDate is false.
    __isset_vector[0] = false;
  }

  /** Returns true if field subjectDate is set (has been assigned a value). */
  public boolean isSetSubjectDate() {
    return __isset_vector[0];
  }

  public void setSubjectDateIsSet(boolean value) {
    // true marks the field present without changing its value, and false hides it; the same holds
    // for every numeric IsSet method below.
    __isset_vector[0] = value;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public void setLatitude(double latitude) {
    // A NaN latitude still counts as set. But equals compares doubles with !=, so such an object
    // equals no other NoteAttributes, its own copy included; only the identity shortcut makes it
    // equal to itself.
    this.latitude = latitude;
    setLatitudeIsSet(true);
  }

  public void unsetLatitude() {
    __isset_vector[1] = false;
  }

  /** Returns true if field latitude is set (has been assigned a value). */
  public boolean isSetLatitude() {
    return __isset_vector[1];
  }

  public void setLatitudeIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
    setLongitudeIsSet(true);
  }

  public void unsetLongitude() {
    __isset_vector[2] = false;
  }

  /** Returns true if field longitude is set (has been assigned a value). */
  public boolean isSetLongitude() {
    return __isset_vector[2];
  }

  public void setLongitudeIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public double getAltitude() {
    return this.altitude;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
    setAltitudeIsSet(true);
  }

  public void unsetAltitude() {
    __isset_vector[3] = false;
  }

  /** Returns true if field altitude is set (has been assigned a value). */
  public boolean isSetAltitude() {
    return __isset_vector[3];
  }

  public void setAltitudeIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public String getAuthor() {
    return this.author;
  }

  public void setAuthor(String author) {
    // Passing null here makes the field unset, so isSetAuthor reports false and write omits it.
    this.author = author;
  }

  public void unsetAuthor() {
    this.author = null;
  }

  /** Returns true if field author is set (has been assigned a value). */
  public boolean isSetAuthor() {
    return this.author != null;
  }

  public void setAuthorIsSet(boolean value) {
    // Only false acts, and it clears author. A true argument leaves a null author unset.
    if (!value) {
      this.author = null;
    }
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void unsetSource() {
    this.source = null;
  }

  /** Returns true if field source is set (has been assigned a value). */
  public boolean isSetSource() {
    return this.source != null;
  }

  public void setSourceIsSet(boolean value) {
    if (!value) {
      this.source = null;
    }
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  public void setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
  }

  public void unsetSourceURL() {
    this.sourceURL = null;
  }

  /** Returns true if field sourceURL is set (has been assigned a value). */
  public boolean isSetSourceURL() {
    return this.sourceURL != null;
  }

  public void setSourceURLIsSet(boolean value) {
    if (!value) {
      this.sourceURL = null;
    }
  }

  public String getSourceApplication() {
    return this.sourceApplication;
  }

  public void setSourceApplication(String sourceApplication) {
    this.sourceApplication = sourceApplication;
  }

  public void unsetSourceApplication() {
    this.sourceApplication = null;
  }

  /** Returns true if field sourceApplication is set (has been assigned a value). */
  public boolean isSetSourceApplication() {
    return this.sourceApplication != null;
  }

  public void setSourceApplicationIsSet(boolean value) {
    if (!value) {
      this.sourceApplication = null;
    }
  }

  public long getShareDate() {
    return this.shareDate;
  }

  public void setShareDate(long shareDate) {
    this.shareDate = shareDate;
    setShareDateIsSet(true);
  }

  public void unsetShareDate() {
    __isset_vector[4] = false;
  }

  /** Returns true if field shareDate is set (has been assigned a value). */
  public boolean isSetShareDate() {
    return __isset_vector[4];
  }

  public void setShareDateIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public long getReminderOrder() {
    return this.reminderOrder;
  }

  public void setReminderOrder(long reminderOrder) {
    this.reminderOrder = reminderOrder;
    setReminderOrderIsSet(true);
  }

  public void unsetReminderOrder() {
    __isset_vector[5] = false;
  }

  /** Returns true if field reminderOrder is set (has been assigned a value). */
  public boolean isSetReminderOrder() {
    return __isset_vector[5];
  }

  public void setReminderOrderIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public long getReminderDoneTime() {
    return this.reminderDoneTime;
  }

  public void setReminderDoneTime(long reminderDoneTime) {
    this.reminderDoneTime = reminderDoneTime;
    setReminderDoneTimeIsSet(true);
  }

  public void unsetReminderDoneTime() {
    __isset_vector[6] = false;
  }

  /** Returns true if field reminderDoneTime is set (has been assigned a value). */
  public boolean isSetReminderDoneTime() {
    return __isset_vector[6];
  }

  public void setReminderDoneTimeIsSet(boolean value) {
    __isset_vector[6] = value;
  }

  public long getReminderTime() {
    return this.reminderTime;
  }

  public void setReminderTime(long reminderTime) {
    this.reminderTime = reminderTime;
    setReminderTimeIsSet(true);
  }

  public void unsetReminderTime() {
    __isset_vector[7] = false;
  }

  /** Returns true if field reminderTime is set (has been assigned a value). */
  public boolean isSetReminderTime() {
    return __isset_vector[7];
  }

  public void setReminderTimeIsSet(boolean value) {
    __isset_vector[7] = value;
  }

  public String getPlaceName() {
    return this.placeName;
  }

  public void setPlaceName(String placeName) {
    this.placeName = placeName;
  }

  public void unsetPlaceName() {
    this.placeName = null;
  }

  /** Returns true if field placeName is set (has been assigned a value). */
  public boolean isSetPlaceName() {
    return this.placeName != null;
  }

  public void setPlaceNameIsSet(boolean value) {
    if (!value) {
      this.placeName = null;
    }
  }

  public String getContentClass() {
    return this.contentClass;
  }

  public void setContentClass(String contentClass) {
    this.contentClass = contentClass;
  }

  public void unsetContentClass() {
    this.contentClass = null;
  }

  /** Returns true if field contentClass is set (has been assigned a value). */
  public boolean isSetContentClass() {
    return this.contentClass != null;
  }

  public void setContentClassIsSet(boolean value) {
    if (!value) {
      this.contentClass = null;
    }
  }

  public ApplicationData getApplicationData() {
    return this.applicationData;
  }

  public void setApplicationData(ApplicationData applicationData) {
    // The object is stored, not copied, so changes made later through the caller's reference reach
    // this one.
    this.applicationData = applicationData;
  }

  public void unsetApplicationData() {
    this.applicationData = null;
  }

  /** Returns true if field applicationData is set (has been assigned a value). */
  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public void setApplicationDataIsSet(boolean value) {
    if (!value) {
      this.applicationData = null;
    }
  }

  /** Classification key/value pairs of the note (e.g. its content classes); null when unset. */
  public java.util.Map<String,String> getClassifications() {
    // Returns the live map, so changes made through the result alter this object's data and what
    // write sends.
    return this.classifications;
  }

  public void setClassifications(java.util.Map<String,String> classifications) {
    // Stores the caller's map itself. An empty map counts as set and is written with zero entries.
    this.classifications = classifications;
  }

  public void putToClassifications(String key, String val) {
    // The map is created on the first put, which also makes classifications set. Putting an
    // existing key replaces its value.
    if (this.classifications == null) {
      this.classifications = new java.util.HashMap<String,String>();
    }
    this.classifications.put(key, val);
  }

  /** Returns true if field classifications is set (has been assigned a value). */
  public boolean isSetClassifications() {
    return this.classifications != null;
  }

  public String getConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid;
  }

  public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
    this.conflictSourceNoteGuid = conflictSourceNoteGuid;
  }

  public void unsetConflictSourceNoteGuid() {
    this.conflictSourceNoteGuid = null;
  }

  /** Returns true if field conflictSourceNoteGuid is set (has been assigned a value). */
  public boolean isSetConflictSourceNoteGuid() {
    return this.conflictSourceNoteGuid != null;
  }

  public void setConflictSourceNoteGuidIsSet(boolean value) {
    if (!value) {
      this.conflictSourceNoteGuid = null;
    }
  }

  public int getNoteTitleQuality() {
    return this.noteTitleQuality;
  }

  public void setNoteTitleQuality(int noteTitleQuality) {
    this.noteTitleQuality = noteTitleQuality;
    setNoteTitleQualityIsSet(true);
  }

  public void unsetNoteTitleQuality() {
    __isset_vector[8] = false;
  }

  /** Returns true if field noteTitleQuality is set (has been assigned a value). */
  public boolean isSetNoteTitleQuality() {
    return __isset_vector[8];
  }

  public void setNoteTitleQualityIsSet(boolean value) {
    __isset_vector[8] = value;
  }

  public int getCreatorId() {
    return this.creatorId;
  }

  /**
   * The same pattern covers every int field here: setting raises the field's slot (9 for
   * creatorId), so an id of 0 is still written.
   */
  public void setCreatorId(int creatorId) {
    this.creatorId = creatorId;
    setCreatorIdIsSet(true);
  }

  public void unsetCreatorId() {
    __isset_vector[9] = false;
  }

  /** Returns true if field creatorId is set (has been assigned a value). */
  public boolean isSetCreatorId() {
    return __isset_vector[9];
  }

  public void setCreatorIdIsSet(boolean value) {
    __isset_vector[9] = value;
  }

  public int getLastEditorId() {
    return this.lastEditorId;
  }

  public void setLastEditorId(int lastEditorId) {
    this.lastEditorId = lastEditorId;
    setLastEditorIdIsSet(true);
  }

  public void unsetLastEditorId() {
    __isset_vector[10] = false;
  }

  /** Returns true if field lastEditorId is set (has been assigned a value). */
  public boolean isSetLastEditorId() {
    return __isset_vector[10];
  }

  public void setLastEditorIdIsSet(boolean value) {
    __isset_vector[10] = value;
  }

  public int getFormerServiceLevel() {
    return this.formerServiceLevel;
  }

  public void setFormerServiceLevel(int formerServiceLevel) {
    this.formerServiceLevel = formerServiceLevel;
    setFormerServiceLevelIsSet(true);
  }

  public void unsetFormerServiceLevel() {
    __isset_vector[11] = false;
  }

  /** Returns true if field formerServiceLevel is set (has been assigned a value). */
  public boolean isSetFormerServiceLevel() {
    return __isset_vector[11];
  }

  public void setFormerServiceLevelIsSet(boolean value) {
    __isset_vector[11] = value;
  }

  /**
   * Field by field, both sides must agree on presence and, when a field is present, on its value;
   * a value left behind an unset slot plays no part. For example, two objects whose creatorId were
   * set to 7 and 9 and then both unset are equal. The instanceof test runs first, so null yields
   * false before the identity shortcut.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof NoteAttributes))
      return false;
    if (this == that)
      return true;
    NoteAttributes other = (NoteAttributes) that;
    if (this.isSetSubjectDate() || other.isSetSubjectDate()) {
      if (!(this.isSetSubjectDate() && other.isSetSubjectDate()))
        return false;
      if (this.subjectDate != other.subjectDate)
        return false;
    }
    if (this.isSetLatitude() || other.isSetLatitude()) {
      if (!(this.isSetLatitude() && other.isSetLatitude()))
        return false;
      // Doubles are compared with !=, so 0.0 and -0.0 count as equal, and NaN never equals NaN.
      if (this.latitude != other.latitude)
        return false;
    }
    if (this.isSetLongitude() || other.isSetLongitude()) {
      if (!(this.isSetLongitude() && other.isSetLongitude()))
        return false;
      if (this.longitude != other.longitude)
        return false;
    }
    if (this.isSetAltitude() || other.isSetAltitude()) {
      if (!(this.isSetAltitude() && other.isSetAltitude()))
        return false;
      if (this.altitude != other.altitude)
        return false;
    }
    if (this.isSetAuthor() || other.isSetAuthor()) {
      if (!(this.isSetAuthor() && other.isSetAuthor()))
        return false;
      // Both sides are known to be set here, so author is non-null and the String equals call
      // cannot start from a null receiver.
      if (!this.author.equals(other.author))
        return false;
    }
    if (this.isSetSource() || other.isSetSource()) {
      if (!(this.isSetSource() && other.isSetSource()))
        return false;
      if (!this.source.equals(other.source))
        return false;
    }
    if (this.isSetSourceURL() || other.isSetSourceURL()) {
      if (!(this.isSetSourceURL() && other.isSetSourceURL()))
        return false;
      if (!this.sourceURL.equals(other.sourceURL))
        return false;
    }
    if (this.isSetSourceApplication() || other.isSetSourceApplication()) {
      if (!(this.isSetSourceApplication() && other.isSetSourceApplication()))
        return false;
      if (!this.sourceApplication.equals(other.sourceApplication))
        return false;
    }
    if (this.isSetShareDate() || other.isSetShareDate()) {
      if (!(this.isSetShareDate() && other.isSetShareDate()))
        return false;
      if (this.shareDate != other.shareDate)
        return false;
    }
    if (this.isSetReminderOrder() || other.isSetReminderOrder()) {
      if (!(this.isSetReminderOrder() && other.isSetReminderOrder()))
        return false;
      if (this.reminderOrder != other.reminderOrder)
        return false;
    }
    if (this.isSetReminderDoneTime() || other.isSetReminderDoneTime()) {
      if (!(this.isSetReminderDoneTime() && other.isSetReminderDoneTime()))
        return false;
      if (this.reminderDoneTime != other.reminderDoneTime)
        return false;
    }
    if (this.isSetReminderTime() || other.isSetReminderTime()) {
      if (!(this.isSetReminderTime() && other.isSetReminderTime()))
        return false;
      if (this.reminderTime != other.reminderTime)
        return false;
    }
    if (this.isSetPlaceName() || other.isSetPlaceName()) {
      if (!(this.isSetPlaceName() && other.isSetPlaceName()))
        return false;
      if (!this.placeName.equals(other.placeName))
        return false;
    }
    if (this.isSetContentClass() || other.isSetContentClass()) {
      if (!(this.isSetContentClass() && other.isSetContentClass()))
        return false;
      if (!this.contentClass.equals(other.contentClass))
        return false;
    }
    if (this.isSetApplicationData() || other.isSetApplicationData()) {
      if (!(this.isSetApplicationData() && other.isSetApplicationData()))
        return false;
      if (!this.applicationData.equals(other.applicationData))
        return false;
    }
    if (this.isSetClassifications() || other.isSetClassifications()) {
      if (!(this.isSetClassifications() && other.isSetClassifications()))
        return false;
      // Map equality compares entry sets and ignores insertion order, so two maps holding the same
      // pairs are equal however they were filled.
      if (!this.classifications.equals(other.classifications))
        return false;
    }
    if (this.isSetConflictSourceNoteGuid() || other.isSetConflictSourceNoteGuid()) {
      if (!(this.isSetConflictSourceNoteGuid() && other.isSetConflictSourceNoteGuid()))
        return false;
      if (!this.conflictSourceNoteGuid.equals(other.conflictSourceNoteGuid))
        return false;
    }
    if (this.isSetNoteTitleQuality() || other.isSetNoteTitleQuality()) {
      if (!(this.isSetNoteTitleQuality() && other.isSetNoteTitleQuality()))
        return false;
      if (this.noteTitleQuality != other.noteTitleQuality)
        return false;
    }
    if (this.isSetCreatorId() || other.isSetCreatorId()) {
      if (!(this.isSetCreatorId() && other.isSetCreatorId()))
        return false;
      if (this.creatorId != other.creatorId)
        return false;
    }
    if (this.isSetLastEditorId() || other.isSetLastEditorId()) {
      if (!(this.isSetLastEditorId() && other.isSetLastEditorId()))
        return false;
      if (this.lastEditorId != other.lastEditorId)
        return false;
    }
    if (this.isSetFormerServiceLevel() || other.isSetFormerServiceLevel()) {
      if (!(this.isSetFormerServiceLevel() && other.isSetFormerServiceLevel()))
        return false;
      if (this.formerServiceLevel != other.formerServiceLevel)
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
   * Uses the same loop as Note.read: it stops at type 0, accepts known ids only with their
   * expected type, and skips everything else. Fields the stream does not mention keep their
   * current values and slots, because nothing is reset before reading.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // subjectDate
          if (field.type == 10) {
            this.subjectDate = iprot.readI64();
            // Raising the slot here is what lets write send subjectDate back out; without it, the
            // value read would be invisible to write, equals and toString.
            setSubjectDateIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // latitude
          if (field.type == 4) {
            // Only type 4 is decoded with readDouble. A latitude sent with any other type is
            // skipped, leaving the previous value and slot as they were.
            this.latitude = iprot.readDouble();
            setLatitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // longitude
          if (field.type == 4) {
            this.longitude = iprot.readDouble();
            setLongitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // altitude
          if (field.type == 4) {
            this.altitude = iprot.readDouble();
            setAltitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // author
          if (field.type == 11) {
            this.author = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 14: // source
          if (field.type == 11) {
            this.source = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 15: // sourceURL
          if (field.type == 11) {
            this.sourceURL = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 16: // sourceApplication
          if (field.type == 11) {
            this.sourceApplication = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 17: // shareDate
          if (field.type == 10) {
            this.shareDate = iprot.readI64();
            setShareDateIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 18: // reminderOrder
          if (field.type == 10) {
            this.reminderOrder = iprot.readI64();
            setReminderOrderIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 19: // reminderDoneTime
          if (field.type == 10) {
            this.reminderDoneTime = iprot.readI64();
            setReminderDoneTimeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 20: // reminderTime
          if (field.type == 10) {
            this.reminderTime = iprot.readI64();
            setReminderTimeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 21: // placeName
          if (field.type == 11) {
            this.placeName = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 22: // contentClass
          if (field.type == 11) {
            this.contentClass = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 23: // applicationData
          if (field.type == 12) {
            // A fresh ApplicationData is built for each occurrence and reads up to its own stop
            // marker. A second occurrence of id 23 replaces the first object.
            this.applicationData = new ApplicationData();
            this.applicationData.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 24: // classifications
          if (field.type == 13) {
            com.evernote.thrift.protocol.TMap map = iprot.readMapBegin();
            // A capacity of twice the declared count keeps the HashMap from resizing while it
            // fills. For 6 pairs the request is 12, which HashMap rounds to 16 with a threshold of
            // 12. A declared count of 1,073,741,824 or more makes 2 * map.size wrap to a negative
            // number, and the HashMap constructor then throws IllegalArgumentException.
            this.classifications = new java.util.HashMap<String,String>(2 * map.size);
            for (int i = 0; i < map.size; ++i) {
              String key = iprot.readString();
              // The key and then the value are read for each pair. A repeated key keeps the later
              // value, so the map can end with fewer entries than declared.
              String val = iprot.readString();
              this.classifications.put(key, val);
            }
            iprot.readMapEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 25: // conflictSourceNoteGuid
          if (field.type == 11) {
            this.conflictSourceNoteGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 26: // noteTitleQuality
          if (field.type == 8) {
            // An int field arrives as type 8 and is read as a 32-bit value; ids 27 to 29 follow
            // the same pattern, each raising its own slot.
            this.noteTitleQuality = iprot.readI32();
            setNoteTitleQualityIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 27: // creatorId
          if (field.type == 8) {
            this.creatorId = iprot.readI32();
            setCreatorIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 28: // lastEditorId
          if (field.type == 8) {
            this.lastEditorId = iprot.readI32();
            setLastEditorIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 29: // formerServiceLevel
          if (field.type == 8) {
            this.formerServiceLevel = iprot.readI32();
            setFormerServiceLevelIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids, including 2 to 9, are skipped whole, so the next field header is read
          // from the right position.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd closes every field, whether read or skipped, keeping begin and end calls
      // paired.
      iprot.readFieldEnd();
    }
  }

  /**
   * Fields go out in ascending id order, each framed by writeFieldBegin and writeFieldEnd, and
   * writeFieldStop closes the struct so that read's loop can end.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetSubjectDate()) {
      oprot.writeFieldBegin(subjectDateDesc);
      oprot.writeI64(this.subjectDate);
      oprot.writeFieldEnd();
    }
    if (isSetLatitude()) {
      oprot.writeFieldBegin(latitudeDesc);
      oprot.writeDouble(this.latitude);
      oprot.writeFieldEnd();
    }
    if (isSetLongitude()) {
      oprot.writeFieldBegin(longitudeDesc);
      oprot.writeDouble(this.longitude);
      oprot.writeFieldEnd();
    }
    if (isSetAltitude()) {
      oprot.writeFieldBegin(altitudeDesc);
      oprot.writeDouble(this.altitude);
      oprot.writeFieldEnd();
    }
    if (isSetAuthor()) {
      oprot.writeFieldBegin(authorDesc);
      oprot.writeString(this.author);
      oprot.writeFieldEnd();
    }
    if (isSetSource()) {
      oprot.writeFieldBegin(sourceDesc);
      oprot.writeString(this.source);
      oprot.writeFieldEnd();
    }
    if (isSetSourceURL()) {
      oprot.writeFieldBegin(sourceURLDesc);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetSourceApplication()) {
      oprot.writeFieldBegin(sourceApplicationDesc);
      oprot.writeString(this.sourceApplication);
      oprot.writeFieldEnd();
    }
    if (isSetShareDate()) {
      oprot.writeFieldBegin(shareDateDesc);
      oprot.writeI64(this.shareDate);
      oprot.writeFieldEnd();
    }
    if (isSetReminderOrder()) {
      oprot.writeFieldBegin(reminderOrderDesc);
      oprot.writeI64(this.reminderOrder);
      oprot.writeFieldEnd();
    }
    if (isSetReminderDoneTime()) {
      oprot.writeFieldBegin(reminderDoneTimeDesc);
      oprot.writeI64(this.reminderDoneTime);
      oprot.writeFieldEnd();
    }
    if (isSetReminderTime()) {
      oprot.writeFieldBegin(reminderTimeDesc);
      oprot.writeI64(this.reminderTime);
      oprot.writeFieldEnd();
    }
    if (isSetPlaceName()) {
      oprot.writeFieldBegin(placeNameDesc);
      oprot.writeString(this.placeName);
      oprot.writeFieldEnd();
    }
    if (isSetContentClass()) {
      oprot.writeFieldBegin(contentClassDesc);
      oprot.writeString(this.contentClass);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(applicationDataDesc);
      // The nested object writes its own fields and stop marker inside this field's frame, the
      // counterpart of ApplicationData.read in read.
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetClassifications()) {
      oprot.writeFieldBegin(classificationsDesc);
      // The map header declares string keys and values plus the current entry count. Entries
      // follow in HashMap iteration order, which is not sorted, so two equal maps can emit their
      // pairs in different orders.
      oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap((byte)11, (byte)11, this.classifications.size()));
      for (java.util.Map.Entry<String,String> entry : this.classifications.entrySet()) {
        oprot.writeString(entry.getKey());
        oprot.writeString(entry.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if (isSetConflictSourceNoteGuid()) {
      oprot.writeFieldBegin(conflictSourceNoteGuidDesc);
      oprot.writeString(this.conflictSourceNoteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteTitleQuality()) {
      oprot.writeFieldBegin(noteTitleQualityDesc);
      oprot.writeI32(this.noteTitleQuality);
      oprot.writeFieldEnd();
    }
    if (isSetCreatorId()) {
      oprot.writeFieldBegin(creatorIdDesc);
      oprot.writeI32(this.creatorId);
      oprot.writeFieldEnd();
    }
    if (isSetLastEditorId()) {
      oprot.writeFieldBegin(lastEditorIdDesc);
      oprot.writeI32(this.lastEditorId);
      oprot.writeFieldEnd();
    }
    if (isSetFormerServiceLevel()) {
      oprot.writeFieldBegin(formerServiceLevelDesc);
      oprot.writeI32(this.formerServiceLevel);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  /**
   * Prints set fields only, in id order, for example NoteAttributes(latitude:1.5, placeName:home).
   * Values appear as stored, so a NaN coordinate prints as NaN.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("NoteAttributes(");
    boolean first = true;
    if (isSetSubjectDate()) {
      if (!first) sb.append(", ");
      sb.append("subjectDate:").append(this.subjectDate);
      first = false;
    }
    if (isSetLatitude()) {
      if (!first) sb.append(", ");
      sb.append("latitude:").append(this.latitude);
      first = false;
    }
    if (isSetLongitude()) {
      if (!first) sb.append(", ");
      sb.append("longitude:").append(this.longitude);
      first = false;
    }
    if (isSetAltitude()) {
      if (!first) sb.append(", ");
      sb.append("altitude:").append(this.altitude);
      first = false;
    }
    if (isSetAuthor()) {
      if (!first) sb.append(", ");
      sb.append("author:").append(this.author);
      first = false;
    }
    if (isSetSource()) {
      if (!first) sb.append(", ");
      sb.append("source:").append(this.source);
      first = false;
    }
    if (isSetSourceURL()) {
      if (!first) sb.append(", ");
      sb.append("sourceURL:").append(this.sourceURL);
      first = false;
    }
    if (isSetSourceApplication()) {
      if (!first) sb.append(", ");
      sb.append("sourceApplication:").append(this.sourceApplication);
      first = false;
    }
    if (isSetShareDate()) {
      if (!first) sb.append(", ");
      sb.append("shareDate:").append(this.shareDate);
      first = false;
    }
    if (isSetReminderOrder()) {
      if (!first) sb.append(", ");
      sb.append("reminderOrder:").append(this.reminderOrder);
      first = false;
    }
    if (isSetReminderDoneTime()) {
      if (!first) sb.append(", ");
      sb.append("reminderDoneTime:").append(this.reminderDoneTime);
      first = false;
    }
    if (isSetReminderTime()) {
      if (!first) sb.append(", ");
      sb.append("reminderTime:").append(this.reminderTime);
      first = false;
    }
    if (isSetPlaceName()) {
      if (!first) sb.append(", ");
      sb.append("placeName:").append(this.placeName);
      first = false;
    }
    if (isSetContentClass()) {
      if (!first) sb.append(", ");
      sb.append("contentClass:").append(this.contentClass);
      first = false;
    }
    if (isSetApplicationData()) {
      if (!first) sb.append(", ");
      sb.append("applicationData:").append(this.applicationData);
      first = false;
    }
    if (isSetClassifications()) {
      if (!first) sb.append(", ");
      // The map prints through HashMap.toString as {k=v, ...}, in the map's iteration order.
      sb.append("classifications:").append(this.classifications);
      first = false;
    }
    if (isSetConflictSourceNoteGuid()) {
      if (!first) sb.append(", ");
      sb.append("conflictSourceNoteGuid:").append(this.conflictSourceNoteGuid);
      first = false;
    }
    if (isSetNoteTitleQuality()) {
      if (!first) sb.append(", ");
      sb.append("noteTitleQuality:").append(this.noteTitleQuality);
      first = false;
    }
    if (isSetCreatorId()) {
      if (!first) sb.append(", ");
      sb.append("creatorId:").append(this.creatorId);
      first = false;
    }
    if (isSetLastEditorId()) {
      if (!first) sb.append(", ");
      sb.append("lastEditorId:").append(this.lastEditorId);
      first = false;
    }
    if (isSetFormerServiceLevel()) {
      if (!first) sb.append(", ");
      sb.append("formerServiceLevel:").append(this.formerServiceLevel);
      first = false;
    }
    return sb.append(")").toString();
  }
}
