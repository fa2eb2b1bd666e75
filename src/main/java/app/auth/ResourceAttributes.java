/*
 * Holds the optional attributes of a resource and moves them to and from a Thrift protocol stream.
 * The six object fields count as set when non-null, while the six primitive fields keep presence
 * in __isset_vector, which their setters, unsetters, read and the copy constructor keep in step.
 * equals, write and toString consult only the isSet methods, so an unset field is ignored in
 * comparison, left off the wire and missing from the printed form. read dispatches on the same
 * numeric ids and type codes that the static descriptors give to write, so both sides must change
 * together.
 */
package app.auth;

/**
 * Optional metadata of a resource: origin, camera, recognition type, file name and application data.
 */
public class ResourceAttributes implements com.evernote.thrift.TBase<ResourceAttributes>, java.io.Serializable, Cloneable {
  /**
   * Each descriptor pairs a field name with its wire type code and numeric id; write sends these,
   * and read switches on the same id and code, so changing one here without the matching case in
   * read breaks round trips.
   */
  private static final com.evernote.thrift.protocol.TField sourceURLDesc = new com.evernote.thrift.protocol.TField("sourceURL", (byte)11, (short)1);
  /**
   * Type code 10 is the one read pairs with readI64 for the long timestamp.
   */
  private static final com.evernote.thrift.protocol.TField timestampDesc = new com.evernote.thrift.protocol.TField("timestamp", (byte)10, (short)2);
  /**
   * Latitude, longitude and altitude all use type code 4, which read pairs with readDouble.
   */
  private static final com.evernote.thrift.protocol.TField latitudeDesc = new com.evernote.thrift.protocol.TField("latitude", (byte)4, (short)3);
  private static final com.evernote.thrift.protocol.TField longitudeDesc = new com.evernote.thrift.protocol.TField("longitude", (byte)4, (short)4);
  private static final com.evernote.thrift.protocol.TField altitudeDesc = new com.evernote.thrift.protocol.TField("altitude", (byte)4, (short)5);
  private static final com.evernote.thrift.protocol.TField cameraMakeDesc = new com.evernote.thrift.protocol.TField("cameraMake", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField cameraModelDesc = new com.evernote.thrift.protocol.TField("cameraModel", (byte)11, (short)7);
  /**
   * Type code 2 is read with readBool; attachment uses it too.
   */
  private static final com.evernote.thrift.protocol.TField clientWillIndexDesc = new com.evernote.thrift.protocol.TField("clientWillIndex", (byte)2, (short)8);
  private static final com.evernote.thrift.protocol.TField recoTypeDesc = new com.evernote.thrift.protocol.TField("recoType", (byte)11, (short)9);
  private static final com.evernote.thrift.protocol.TField fileNameDesc = new com.evernote.thrift.protocol.TField("fileName", (byte)11, (short)10);
  private static final com.evernote.thrift.protocol.TField attachmentDesc = new com.evernote.thrift.protocol.TField("attachment", (byte)2, (short)11);
  /**
   * Type code 12 marks a nested struct, which read hands to ApplicationData.read and write to
   * ApplicationData.write.
   */
  private static final com.evernote.thrift.protocol.TField applicationDataDesc = new com.evernote.thrift.protocol.TField("applicationData", (byte)12, (short)12);

  /**
   * Object fields have no presence bit: null means unset, so setting one to null is the same as
   * unsetting it.
   */
  private String sourceURL;
  /**
   * A primitive field can't be null, so its presence sits in __isset_vector; after an unset the
   * old value stays in memory but equals, write and toString skip it.
   */
  private long timestamp;
  private double latitude;
  private double longitude;
  private double altitude;
  private String cameraMake;
  private String cameraModel;
  private boolean clientWillIndex;
  private String recoType;
  private String fileName;
  private boolean attachment;
  /**
   * getApplicationData and setApplicationData pass the reference itself, so changes made through
   * it reach this object; only the copy constructor builds a separate instance.
   */
  private ApplicationData applicationData;

  /** Presence bits of the primitive fields: 0 timestamp, 1 latitude, 2 longitude, 3 altitude, 4 clientWillIndex, 5 attachment. */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Starts with every field unset: object fields null and all six presence bits false.
   */
  public ResourceAttributes() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public ResourceAttributes(ResourceAttributes other) {
    // The bits are copied apart from the values, so a primitive that is unset in other stays unset
    // here even though its leftover value is copied along with it.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // The null checks only avoid assigning null over null; strings are immutable, so sharing the
    // reference is enough.
    if (other.sourceURL != null) {
      this.sourceURL = other.sourceURL;
    }
    this.timestamp = other.timestamp;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.cameraMake != null) {
      this.cameraMake = other.cameraMake;
    }
    if (other.cameraModel != null) {
      this.cameraModel = other.cameraModel;
    }
    this.clientWillIndex = other.clientWillIndex;
    if (other.recoType != null) {
      this.recoType = other.recoType;
    }
    if (other.fileName != null) {
      this.fileName = other.fileName;
    }
    this.attachment = other.attachment;
    if (other.applicationData != null) {
      // A new ApplicationData is built from other's, so the two attribute objects don't share that
      // instance.
      this.applicationData = new ApplicationData(other.applicationData);
    }
  }

  /**
   * Gives an object that equals this one, since it goes through the copy constructor.
   */
  public ResourceAttributes deepCopy() {
    return new ResourceAttributes(this);
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  /**
   * Passing null unsets the field, because isSetSourceURL only tests for non-null.
   */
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

  /**
   * Only false has an effect, clearing the value; true can't mark a null string as set, since
   * presence comes from the value itself. The same holds for every object field's IsSet setter
   * below.
   */
  public void setSourceURLIsSet(boolean value) {
    if (!value) {
      this.sourceURL = null;
    }
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    // The bit is set along with the value, so even 0 counts: after setTimestamp(0) the object no
    // longer equals a fresh one, whose bit is false though its field also holds 0.
    setTimestampIsSet(true);
  }

  public void unsetTimestamp() {
    // Clears only the bit; getTimestamp keeps returning the old value, so check isSetTimestamp
    // before using it.
    __isset_vector[0] = false;
  }

  /** Returns true if field timestamp is set (has been assigned a value). */
  public boolean isSetTimestamp() {
    return __isset_vector[0];
  }

  public void setTimestampIsSet(boolean value) {
    // Passing true marks whatever is held as set, including the default 0 if setTimestamp was
    // never called.
    __isset_vector[0] = value;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
    // Latitude uses bit 1; longitude and altitude follow with bits 2 and 3, the layout given on
    // __isset_vector.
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

  public String getCameraMake() {
    return this.cameraMake;
  }

  public void setCameraMake(String cameraMake) {
    // Camera make and model are independent; either may be set without the other, and each is
    // compared, written and printed on its own.
    this.cameraMake = cameraMake;
  }

  public void unsetCameraMake() {
    this.cameraMake = null;
  }

  /** Returns true if field cameraMake is set (has been assigned a value). */
  public boolean isSetCameraMake() {
    return this.cameraMake != null;
  }

  public void setCameraMakeIsSet(boolean value) {
    if (!value) {
      this.cameraMake = null;
    }
  }

  public String getCameraModel() {
    return this.cameraModel;
  }

  public void setCameraModel(String cameraModel) {
    this.cameraModel = cameraModel;
  }

  public void unsetCameraModel() {
    this.cameraModel = null;
  }

  /** Returns true if field cameraModel is set (has been assigned a value). */
  public boolean isSetCameraModel() {
    return this.cameraModel != null;
  }

  public void setCameraModelIsSet(boolean value) {
    if (!value) {
      this.cameraModel = null;
    }
  }

  public boolean isClientWillIndex() {
    return this.clientWillIndex;
  }

  public void setClientWillIndex(boolean clientWillIndex) {
    this.clientWillIndex = clientWillIndex;
    // Once this runs, false also counts as set, so setClientWillIndex(false) puts the field on the
    // wire and into equals, unlike a fresh object.
    setClientWillIndexIsSet(true);
  }

  public void unsetClientWillIndex() {
    __isset_vector[4] = false;
  }

  /** Returns true if field clientWillIndex is set (has been assigned a value). */
  public boolean isSetClientWillIndex() {
    return __isset_vector[4];
  }

  public void setClientWillIndexIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public String getRecoType() {
    return this.recoType;
  }

  public void setRecoType(String recoType) {
    this.recoType = recoType;
  }

  public void unsetRecoType() {
    this.recoType = null;
  }

  /** Returns true if field recoType is set (has been assigned a value). */
  public boolean isSetRecoType() {
    return this.recoType != null;
  }

  public void setRecoTypeIsSet(boolean value) {
    if (!value) {
      this.recoType = null;
    }
  }

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void unsetFileName() {
    this.fileName = null;
  }

  /** Returns true if field fileName is set (has been assigned a value). */
  public boolean isSetFileName() {
    return this.fileName != null;
  }

  public void setFileNameIsSet(boolean value) {
    if (!value) {
      this.fileName = null;
    }
  }

  public boolean isAttachment() {
    return this.attachment;
  }

  public void setAttachment(boolean attachment) {
    this.attachment = attachment;
    setAttachmentIsSet(true);
  }

  public void unsetAttachment() {
    // Bit 5 is the last slot of the six-element array; another primitive field would need a larger
    // array and its own index.
    __isset_vector[5] = false;
  }

  /** Returns true if field attachment is set (has been assigned a value). */
  public boolean isSetAttachment() {
    return __isset_vector[5];
  }

  public void setAttachmentIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public ApplicationData getApplicationData() {
    return this.applicationData;
  }

  public void setApplicationData(ApplicationData applicationData) {
    // Stores the reference without copying; passing null unsets the nested struct.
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

  @Override
  public boolean equals(Object that) {
    // instanceof also rejects null before the cast; the identity check then spares the
    // field-by-field walk.
    if (!(that instanceof ResourceAttributes))
      return false;
    if (this == that)
      return true;
    ResourceAttributes other = (ResourceAttributes) that;
    // Each block treats a field as matching when both sides leave it unset, as different when only
    // one sets it, and otherwise compares values; e.g. latitude with both bits false and stored
    // values 1.0 and 2.0 still matches.
    if (this.isSetSourceURL() || other.isSetSourceURL()) {
      if (!(this.isSetSourceURL() && other.isSetSourceURL()))
        return false;
      // The earlier both-set check ensures sourceURL is non-null on each side, so equals here
      // can't meet null.
      if (!this.sourceURL.equals(other.sourceURL))
        return false;
    }
    if (this.isSetTimestamp() || other.isSetTimestamp()) {
      if (!(this.isSetTimestamp() && other.isSetTimestamp()))
        return false;
      if (this.timestamp != other.timestamp)
        return false;
    }
    if (this.isSetLatitude() || other.isSetLatitude()) {
      if (!(this.isSetLatitude() && other.isSetLatitude()))
        return false;
      // Doubles are compared with !=, so 0.0 and -0.0 count as equal here.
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
    if (this.isSetCameraMake() || other.isSetCameraMake()) {
      if (!(this.isSetCameraMake() && other.isSetCameraMake()))
        return false;
      if (!this.cameraMake.equals(other.cameraMake))
        return false;
    }
    if (this.isSetCameraModel() || other.isSetCameraModel()) {
      if (!(this.isSetCameraModel() && other.isSetCameraModel()))
        return false;
      if (!this.cameraModel.equals(other.cameraModel))
        return false;
    }
    if (this.isSetClientWillIndex() || other.isSetClientWillIndex()) {
      if (!(this.isSetClientWillIndex() && other.isSetClientWillIndex()))
        return false;
      // Booleans are compared only after both bits are on, so a true left over from an unset
      // clientWillIndex doesn't count.
      if (this.clientWillIndex != other.clientWillIndex)
        return false;
    }
    if (this.isSetRecoType() || other.isSetRecoType()) {
      if (!(this.isSetRecoType() && other.isSetRecoType()))
        return false;
      if (!this.recoType.equals(other.recoType))
        return false;
    }
    if (this.isSetFileName() || other.isSetFileName()) {
      if (!(this.isSetFileName() && other.isSetFileName()))
        return false;
      if (!this.fileName.equals(other.fileName))
        return false;
    }
    if (this.isSetAttachment() || other.isSetAttachment()) {
      if (!(this.isSetAttachment() && other.isSetAttachment()))
        return false;
      if (this.attachment != other.attachment)
        return false;
    }
    if (this.isSetApplicationData() || other.isSetApplicationData()) {
      if (!(this.isSetApplicationData() && other.isSetApplicationData()))
        return false;
      // Nested comparison is delegated to ApplicationData.equals.
      if (!this.applicationData.equals(other.applicationData))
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
    // Reads fields until the stop marker, type 0, that write ends with; fields may come in any
    // order and overwrite what this object held, while fields missing from the stream keep their
    // earlier values and presence.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // Dispatch is by numeric id; a known id arriving with a different type code is skipped,
      // leaving the field unchanged rather than failing.
      switch (field.id) {
        case 1: // sourceURL
          if (field.type == 11) {
            this.sourceURL = iprot.readString();
          } else {
            // skip consumes the unexpected value so the stream stays aligned for the next field;
            // Integer.MAX_VALUE is passed as the nesting depth limit.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // timestamp
          if (field.type == 10) {
            this.timestamp = iprot.readI64();
            // Primitive reads must turn the bit on, or equals, write and toString would treat the
            // value just read as absent.
            setTimestampIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // latitude
          if (field.type == 4) {
            this.latitude = iprot.readDouble();
            setLatitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // longitude
          if (field.type == 4) {
            this.longitude = iprot.readDouble();
            setLongitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // altitude
          if (field.type == 4) {
            this.altitude = iprot.readDouble();
            setAltitudeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // cameraMake
          if (field.type == 11) {
            this.cameraMake = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // cameraModel
          if (field.type == 11) {
            this.cameraModel = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // clientWillIndex
          if (field.type == 2) {
            this.clientWillIndex = iprot.readBool();
            setClientWillIndexIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // recoType
          if (field.type == 11) {
            this.recoType = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // fileName
          if (field.type == 11) {
            this.fileName = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // attachment
          if (field.type == 2) {
            this.attachment = iprot.readBool();
            setAttachmentIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // applicationData
          if (field.type == 12) {
            // A fresh ApplicationData is made before reading, so an earlier nested object is
            // replaced, not merged into.
            this.applicationData = new ApplicationData();
            this.applicationData.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped, so a stream with extra fields still reads.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Each readFieldBegin that isn't the stop marker is paired with readFieldEnd.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetSourceURL()) {
      // Fields go out in ascending id order; an unset field writes nothing, so reading the output
      // into a fresh object restores the same presence.
      oprot.writeFieldBegin(sourceURLDesc);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetTimestamp()) {
      oprot.writeFieldBegin(timestampDesc);
      oprot.writeI64(this.timestamp);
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
    if (isSetCameraMake()) {
      oprot.writeFieldBegin(cameraMakeDesc);
      oprot.writeString(this.cameraMake);
      oprot.writeFieldEnd();
    }
    if (isSetCameraModel()) {
      oprot.writeFieldBegin(cameraModelDesc);
      oprot.writeString(this.cameraModel);
      oprot.writeFieldEnd();
    }
    if (isSetClientWillIndex()) {
      oprot.writeFieldBegin(clientWillIndexDesc);
      oprot.writeBool(this.clientWillIndex);
      oprot.writeFieldEnd();
    }
    if (isSetRecoType()) {
      oprot.writeFieldBegin(recoTypeDesc);
      oprot.writeString(this.recoType);
      oprot.writeFieldEnd();
    }
    if (isSetFileName()) {
      oprot.writeFieldBegin(fileNameDesc);
      oprot.writeString(this.fileName);
      oprot.writeFieldEnd();
    }
    if (isSetAttachment()) {
      oprot.writeFieldBegin(attachmentDesc);
      oprot.writeBool(this.attachment);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(applicationDataDesc);
      // The nested struct writes itself between this field's begin and end.
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends read's loop; without it a reader would keep taking the
    // following data as fields.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists only set fields in id order; e.g. with only timestamp 5 and attachment true set, the
    // result is ResourceAttributes(timestamp:5, attachment:true).
    StringBuilder sb = new StringBuilder("ResourceAttributes(");
    boolean first = true;
    if (isSetSourceURL()) {
      // first suppresses the separator before whichever set field is listed first.
      if (!first) sb.append(", ");
      sb.append("sourceURL:").append(this.sourceURL);
      first = false;
    }
    if (isSetTimestamp()) {
      if (!first) sb.append(", ");
      sb.append("timestamp:").append(this.timestamp);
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
    if (isSetCameraMake()) {
      if (!first) sb.append(", ");
      sb.append("cameraMake:").append(this.cameraMake);
      first = false;
    }
    if (isSetCameraModel()) {
      if (!first) sb.append(", ");
      sb.append("cameraModel:").append(this.cameraModel);
      first = false;
    }
    if (isSetClientWillIndex()) {
      if (!first) sb.append(", ");
      sb.append("clientWillIndex:").append(this.clientWillIndex);
      first = false;
    }
    if (isSetRecoType()) {
      if (!first) sb.append(", ");
      sb.append("recoType:").append(this.recoType);
      first = false;
    }
    if (isSetFileName()) {
      if (!first) sb.append(", ");
      sb.append("fileName:").append(this.fileName);
      first = false;
    }
    if (isSetAttachment()) {
      if (!first) sb.append(", ");
      sb.append("attachment:").append(this.attachment);
      first = false;
    }
    if (isSetApplicationData()) {
      if (!first) sb.append(", ");
      // The nested struct prints through its own toString.
      sb.append("applicationData:").append(this.applicationData);
      first = false;
    }
    // With nothing set the result is ResourceAttributes().
    return sb.append(")").toString();
  }
}
