/*
 * Carries a resource record of twelve optional fields that travels as a Thrift struct with field
 * ids 1 to 9 and 11 to 13. Reference fields count as present when non-null; the five primitive
 * fields keep a separate presence bit in __isset_vector, which each typed setter turns on and read
 * sets after each value it decodes. equals, write and toString look only at present fields, so an
 * unset primitive's stored value never reaches the wire or a comparison. The copy constructor
 * backs deepCopy and carries presence bits along with values.
 */
package app.auth;

/**
 * A file attached to a note: its data, type, size in pixels or length, recognition data and attributes.
 */
public class Resource2 implements com.evernote.thrift.TBase<Resource2>, java.io.Serializable, Cloneable {
  /**
   * Descriptors used by write: the byte is the Thrift wire type (11 string, 12 struct, 6 i16, 2
   * bool, 8 i32) and the short is the field id, which must match the case labels in read.
   */
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField noteGuidDesc = new com.evernote.thrift.protocol.TField("noteGuid", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField dataDesc = new com.evernote.thrift.protocol.TField("data", (byte)12, (short)3);
  private static final com.evernote.thrift.protocol.TField mimeDesc = new com.evernote.thrift.protocol.TField("mime", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField widthDesc = new com.evernote.thrift.protocol.TField("width", (byte)6, (short)5);
  private static final com.evernote.thrift.protocol.TField heightDesc = new com.evernote.thrift.protocol.TField("height", (byte)6, (short)6);
  private static final com.evernote.thrift.protocol.TField durationDesc = new com.evernote.thrift.protocol.TField("duration", (byte)6, (short)7);
  private static final com.evernote.thrift.protocol.TField activeDesc = new com.evernote.thrift.protocol.TField("active", (byte)2, (short)8);
  private static final com.evernote.thrift.protocol.TField recognitionDesc = new com.evernote.thrift.protocol.TField("recognition", (byte)12, (short)9);
  /**
   * attributes uses id 11; no field here takes id 10.
   */
  private static final com.evernote.thrift.protocol.TField attributesDesc = new com.evernote.thrift.protocol.TField("attributes", (byte)12, (short)11);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)12);
  private static final com.evernote.thrift.protocol.TField alternateDataDesc = new com.evernote.thrift.protocol.TField("alternateData", (byte)12, (short)13);

  private String guid;
  private String noteGuid;
  /**
   * data, recognition and alternateData share one nested struct type and differ only in their
   * field ids 3, 9 and 13.
   */
  private model.ResourceData data;
  private String mime;
  /**
   * Primitive fields cannot be null, so their presence lives in __isset_vector rather than in the
   * value; a width of 0 may be either set or unset.
   */
  private short width;
  private short height;
  private short duration;
  private boolean active;
  private model.ResourceData recognition;
  private ResourceAttributes attributes;
  private int updateSequenceNum;
  private model.ResourceData alternateData;

  /** Presence bits of the primitive fields: 0 width, 1 height, 2 duration, 3 active, 4 updateSequenceNum. */
  private boolean[] __isset_vector = new boolean[5];

  public Resource2() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public Resource2(Resource2 other) {
    // Presence bits are copied as a block; both arrays have length 5, so copying other's length
    // fills this one exactly.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so sharing the reference is enough for a copy.
    if (other.guid != null) {
      this.guid = other.guid;
    }
    if (other.noteGuid != null) {
      this.noteGuid = other.noteGuid;
    }
    if (other.data != null) {
      // Nested structs are rebuilt through their own copy constructors instead of sharing other's
      // object.
      this.data = new model.ResourceData(other.data);
    }
    if (other.mime != null) {
      this.mime = other.mime;
    }
    // Primitive values are copied even when unset; the presence bits already copied decide whether
    // they count.
    this.width = other.width;
    this.height = other.height;
    this.duration = other.duration;
    this.active = other.active;
    if (other.recognition != null) {
      this.recognition = new model.ResourceData(other.recognition);
    }
    if (other.attributes != null) {
      this.attributes = new ResourceAttributes(other.attributes);
    }
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.alternateData != null) {
      this.alternateData = new model.ResourceData(other.alternateData);
    }
  }

  public Resource2 deepCopy() {
    return new Resource2(this);
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  /** Returns true if field guid is set (has been assigned a value). */
  public boolean isSetGuid() {
    // guid counts as set whenever it is non-null, including an empty string.
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  public void unsetNoteGuid() {
    this.noteGuid = null;
  }

  /** Returns true if field noteGuid is set (has been assigned a value). */
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  public model.ResourceData getData() {
    return this.data;
  }

  /**
   * Stores the caller's object itself, so later changes made through that reference show up here;
   * passing null unsets the field.
   */
  public void setData(model.ResourceData data) {
    this.data = data;
  }

  public void unsetData() {
    this.data = null;
  }

  /** Returns true if field data is set (has been assigned a value). */
  public boolean isSetData() {
    return this.data != null;
  }

  /**
   * Only false has an effect: presence of a reference field follows from its value, so true cannot
   * mark it set without one.
   */
  public void setDataIsSet(boolean value) {
    if (!value) {
      this.data = null;
    }
  }

  public String getMime() {
    return this.mime;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void unsetMime() {
    this.mime = null;
  }

  /** Returns true if field mime is set (has been assigned a value). */
  public boolean isSetMime() {
    return this.mime != null;
  }

  public void setMimeIsSet(boolean value) {
    if (!value) {
      this.mime = null;
    }
  }

  public short getWidth() {
    return this.width;
  }

  /**
   * Writes the value and raises presence bit 0 together; assigning the field without the bit would
   * leave it out of equals, write and toString.
   */
  public void setWidth(short width) {
    this.width = width;
    setWidthIsSet(true);
  }

  /**
   * Clears only the bit, so the old value stays: after setWidth((short) 640) and unsetWidth(),
   * getWidth() still gives 640 while isSetWidth() is false and write skips it.
   */
  public void unsetWidth() {
    __isset_vector[0] = false;
  }

  /** Returns true if field width is set (has been assigned a value). */
  public boolean isSetWidth() {
    return __isset_vector[0];
  }

  /**
   * Passing true marks whatever value width currently holds as present, which is 0 on a fresh
   * object.
   */
  public void setWidthIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public short getHeight() {
    return this.height;
  }

  public void setHeight(short height) {
    this.height = height;
    setHeightIsSet(true);
  }

  public void unsetHeight() {
    __isset_vector[1] = false;
  }

  /** Returns true if field height is set (has been assigned a value). */
  public boolean isSetHeight() {
    return __isset_vector[1];
  }

  public void setHeightIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public short getDuration() {
    return this.duration;
  }

  public void setDuration(short duration) {
    this.duration = duration;
    setDurationIsSet(true);
  }

  public void unsetDuration() {
    __isset_vector[2] = false;
  }

  /** Returns true if field duration is set (has been assigned a value). */
  public boolean isSetDuration() {
    return __isset_vector[2];
  }

  public void setDurationIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  /**
   * Returns the stored flag even when unset, so false here does not tell an unset flag from a
   * false one; isSetActive does.
   */
  public boolean isActive() {
    return this.active;
  }

  public void setActive(boolean active) {
    this.active = active;
    setActiveIsSet(true);
  }

  public void unsetActive() {
    __isset_vector[3] = false;
  }

  /** Returns true if field active is set (has been assigned a value). */
  public boolean isSetActive() {
    return __isset_vector[3];
  }

  public void setActiveIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public model.ResourceData getRecognition() {
    return this.recognition;
  }

  public void setRecognition(model.ResourceData recognition) {
    this.recognition = recognition;
  }

  public void unsetRecognition() {
    this.recognition = null;
  }

  /** Returns true if field recognition is set (has been assigned a value). */
  public boolean isSetRecognition() {
    return this.recognition != null;
  }

  public void setRecognitionIsSet(boolean value) {
    if (!value) {
      this.recognition = null;
    }
  }

  public ResourceAttributes getAttributes() {
    return this.attributes;
  }

  public void setAttributes(ResourceAttributes attributes) {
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

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Bit 4 belongs to updateSequenceNum; indexes 0 to 4 follow the order of the primitive fields
   * and must stay matched across setters, unsetters and checks.
   */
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

  public model.ResourceData getAlternateData() {
    return this.alternateData;
  }

  public void setAlternateData(model.ResourceData alternateData) {
    this.alternateData = alternateData;
  }

  public void unsetAlternateData() {
    this.alternateData = null;
  }

  /** Returns true if field alternateData is set (has been assigned a value). */
  public boolean isSetAlternateData() {
    return this.alternateData != null;
  }

  public void setAlternateDataIsSet(boolean value) {
    if (!value) {
      this.alternateData = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // instanceof fails for null, so equals(null) returns false before any field is touched.
    if (!(that instanceof Resource2))
      return false;
    if (this == that)
      return true;
    Resource2 other = (Resource2) that;
    // Each field follows one pattern: pass when unset on both sides, fail when set on only one,
    // otherwise compare values. Example: widths 100 and 200 that are both unset do not make the
    // objects differ.
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetNoteGuid() || other.isSetNoteGuid()) {
      if (!(this.isSetNoteGuid() && other.isSetNoteGuid()))
        return false;
      if (!this.noteGuid.equals(other.noteGuid))
        return false;
    }
    if (this.isSetData() || other.isSetData()) {
      if (!(this.isSetData() && other.isSetData()))
        return false;
      if (!this.data.equals(other.data))
        return false;
    }
    if (this.isSetMime() || other.isSetMime()) {
      if (!(this.isSetMime() && other.isSetMime()))
        return false;
      if (!this.mime.equals(other.mime))
        return false;
    }
    if (this.isSetWidth() || other.isSetWidth()) {
      if (!(this.isSetWidth() && other.isSetWidth()))
        return false;
      // Primitives are compared with == since they have no equals.
      if (this.width != other.width)
        return false;
    }
    if (this.isSetHeight() || other.isSetHeight()) {
      if (!(this.isSetHeight() && other.isSetHeight()))
        return false;
      if (this.height != other.height)
        return false;
    }
    if (this.isSetDuration() || other.isSetDuration()) {
      if (!(this.isSetDuration() && other.isSetDuration()))
        return false;
      if (this.duration != other.duration)
        return false;
    }
    if (this.isSetActive() || other.isSetActive()) {
      if (!(this.isSetActive() && other.isSetActive()))
        return false;
      if (this.active != other.active)
        return false;
    }
    if (this.isSetRecognition() || other.isSetRecognition()) {
      if (!(this.isSetRecognition() && other.isSetRecognition()))
        return false;
      if (!this.recognition.equals(other.recognition))
        return false;
    }
    if (this.isSetAttributes() || other.isSetAttributes()) {
      if (!(this.isSetAttributes() && other.isSetAttributes()))
        return false;
      if (!this.attributes.equals(other.attributes))
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      if (this.updateSequenceNum != other.updateSequenceNum)
        return false;
    }
    if (this.isSetAlternateData() || other.isSetAlternateData()) {
      if (!(this.isSetAlternateData() && other.isSetAlternateData()))
        return false;
      if (!this.alternateData.equals(other.alternateData))
        return false;
    }
    // Reached only when all twelve fields passed their checks.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Decodes fields in whatever order they arrive until the stop marker. Fields are not cleared
    // first, so a field missing from the input keeps the value and presence it had before the
    // call.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker; it carries no id or value.
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // guid
          // A known id with an unexpected wire type is skipped, leaving that field as it was.
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noteGuid
          if (field.type == 11) {
            this.noteGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // data
          if (field.type == 12) {
            // A new nested object is built and filled from the stream; any earlier data object is
            // replaced, not updated.
            this.data = new model.ResourceData();
            this.data.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // mime
          if (field.type == 11) {
            this.mime = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // width
          if (field.type == 6) {
            this.width = iprot.readI16();
            // Presence is raised by hand here because assigning the field directly bypasses
            // setWidth.
            setWidthIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // height
          if (field.type == 6) {
            this.height = iprot.readI16();
            setHeightIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // duration
          if (field.type == 6) {
            this.duration = iprot.readI16();
            setDurationIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // active
          if (field.type == 2) {
            this.active = iprot.readBool();
            setActiveIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // recognition
          if (field.type == 12) {
            this.recognition = new model.ResourceData();
            this.recognition.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Id 10 has no case, so a field 10 in the input falls to default and is skipped like any
        // unknown id.
        case 11: // attributes
          if (field.type == 12) {
            this.attributes = new ResourceAttributes();
            this.attributes.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // alternateData
          if (field.type == 12) {
            this.alternateData = new model.ResourceData();
            this.alternateData.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Skipping with the largest depth limit consumes an unknown field of any type, nested
          // ones included, so the stream stays aligned on the next field header.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Called for every field, whether it was read or skipped.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetGuid()) {
      // Each present field is framed by its descriptor and writeFieldEnd, in ascending id order.
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(noteGuidDesc);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetData()) {
      oprot.writeFieldBegin(dataDesc);
      // The nested struct writes its own fields and stop marker inside this field's frame.
      this.data.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetMime()) {
      oprot.writeFieldBegin(mimeDesc);
      oprot.writeString(this.mime);
      oprot.writeFieldEnd();
    }
    // The presence bit, not the value, decides: width 0 is written when set, and width 500 is
    // omitted when unset.
    if (isSetWidth()) {
      oprot.writeFieldBegin(widthDesc);
      oprot.writeI16(this.width);
      oprot.writeFieldEnd();
    }
    if (isSetHeight()) {
      oprot.writeFieldBegin(heightDesc);
      oprot.writeI16(this.height);
      oprot.writeFieldEnd();
    }
    if (isSetDuration()) {
      oprot.writeFieldBegin(durationDesc);
      oprot.writeI16(this.duration);
      oprot.writeFieldEnd();
    }
    if (isSetActive()) {
      oprot.writeFieldBegin(activeDesc);
      oprot.writeBool(this.active);
      oprot.writeFieldEnd();
    }
    if (isSetRecognition()) {
      oprot.writeFieldBegin(recognitionDesc);
      this.recognition.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(attributesDesc);
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetAlternateData()) {
      oprot.writeFieldBegin(alternateDataDesc);
      this.alternateData.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends this struct; read on the receiving side leaves its loop on type 0.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Resource2(");
    // first tracks whether a separator is needed, so fields join with ", " and an object with
    // nothing set prints as Resource2().
    boolean first = true;
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetNoteGuid()) {
      if (!first) sb.append(", ");
      sb.append("noteGuid:").append(this.noteGuid);
      first = false;
    }
    if (isSetData()) {
      if (!first) sb.append(", ");
      sb.append("data:").append(this.data);
      first = false;
    }
    if (isSetMime()) {
      if (!first) sb.append(", ");
      sb.append("mime:").append(this.mime);
      first = false;
    }
    if (isSetWidth()) {
      if (!first) sb.append(", ");
      // An unset width is left out of the text even when its stored value is non-zero.
      sb.append("width:").append(this.width);
      first = false;
    }
    if (isSetHeight()) {
      if (!first) sb.append(", ");
      sb.append("height:").append(this.height);
      first = false;
    }
    if (isSetDuration()) {
      if (!first) sb.append(", ");
      sb.append("duration:").append(this.duration);
      first = false;
    }
    if (isSetActive()) {
      if (!first) sb.append(", ");
      sb.append("active:").append(this.active);
      first = false;
    }
    if (isSetRecognition()) {
      if (!first) sb.append(", ");
      sb.append("recognition:").append(this.recognition);
      first = false;
    }
    if (isSetAttributes()) {
      if (!first) sb.append(", ");
      sb.append("attributes:").append(this.attributes);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    if (isSetAlternateData()) {
      if (!first) sb.append(", ");
      sb.append("alternateData:").append(this.alternateData);
      first = false;
    }
    return sb.append(")").toString();
  }
}
