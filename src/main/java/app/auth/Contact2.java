/*
 * Describes a contact by name, id, contact type, photo address and photo update time, and moves
 * these to and from a Thrift protocol stream. The four object fields count as set when they are
 * non-null. photoLastUpdated is a primitive long, so it keeps its presence in a separate bit.
 * equals compares only set fields and write emits only set ones. read fills each known field that
 * has the expected type and skips the rest until the stop marker.
 */
package app.auth;

/**
 * A way to reach a person: display name, address (id) of the given type, and photo.
 */
public class Contact2 implements com.evernote.thrift.TBase<Contact2>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField idDesc = new com.evernote.thrift.protocol.TField("id", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField typeDesc = new com.evernote.thrift.protocol.TField("type", (byte)8, (short)3);
  private static final com.evernote.thrift.protocol.TField photoUrlDesc = new com.evernote.thrift.protocol.TField("photoUrl", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField photoLastUpdatedDesc = new com.evernote.thrift.protocol.TField("photoLastUpdated", (byte)10, (short)5);

  private String name;
  private String id;
  private ContactType type;
  private String photoUrl;
  /**
   * A long cannot be null, so 0 alone cannot tell an unset time from a real 0; bit 0 of the
   * presence vector does.
   */
  private long photoLastUpdated;

  /** Presence bits of the primitive fields: 0 photoLastUpdated. */
  private boolean[] __isset_vector = new boolean[1];

  public Contact2() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public Contact2(Contact2 other) {
    // Copying the bits first keeps the copy's set fields the same as other's.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.name != null) {
      this.name = other.name;
    }
    if (other.id != null) {
      this.id = other.id;
    }
    if (other.type != null) {
      // The ContactType constant is shared; enum constants are singletons, so nothing needs
      // copying.
      this.type = other.type;
    }
    if (other.photoUrl != null) {
      this.photoUrl = other.photoUrl;
    }
    // Copied even when unset; the clear bit keeps it out of equals and write.
    this.photoLastUpdated = other.photoLastUpdated;
  }

  public Contact2 deepCopy() {
    return new Contact2(this);
  }

  public String getName() {
    return this.name;
  }

  /**
   * Passing null here unsets the field, the same as unsetName.
   */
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

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void unsetId() {
    this.id = null;
  }

  /** Returns true if field id is set (has been assigned a value). */
  public boolean isSetId() {
    return this.id != null;
  }

  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  public ContactType getType() {
    return this.type;
  }

  public void setType(ContactType type) {
    this.type = type;
  }

  public void unsetType() {
    this.type = null;
  }

  /** Returns true if field type is set (has been assigned a value). */
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Only false does anything; true cannot mark a null type as present.
   */
  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  public String getPhotoUrl() {
    return this.photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public void unsetPhotoUrl() {
    this.photoUrl = null;
  }

  /** Returns true if field photoUrl is set (has been assigned a value). */
  public boolean isSetPhotoUrl() {
    return this.photoUrl != null;
  }

  public void setPhotoUrlIsSet(boolean value) {
    if (!value) {
      this.photoUrl = null;
    }
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  /**
   * The bit is set on every call, so setPhotoLastUpdated(0) counts as set and is written.
   */
  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  public void unsetPhotoLastUpdated() {
    // Only the bit is cleared; getPhotoLastUpdated still returns the old value, which is no longer
    // compared or written.
    __isset_vector[0] = false;
  }

  /** Returns true if field photoLastUpdated is set (has been assigned a value). */
  public boolean isSetPhotoLastUpdated() {
    return __isset_vector[0];
  }

  public void setPhotoLastUpdatedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof Contact2))
      return false;
    if (this == that)
      return true;
    Contact2 other = (Contact2) that;
    // A field that is set on one side alone makes the contacts unequal, so a contact named "A"
    // differs from one with no name.
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    if (this.isSetId() || other.isSetId()) {
      if (!(this.isSetId() && other.isSetId()))
        return false;
      if (!this.id.equals(other.id))
        return false;
    }
    if (this.isSetType() || other.isSetType()) {
      if (!(this.isSetType() && other.isSetType()))
        return false;
      if (!this.type.equals(other.type))
        return false;
    }
    if (this.isSetPhotoUrl() || other.isSetPhotoUrl()) {
      if (!(this.isSetPhotoUrl() && other.isSetPhotoUrl()))
        return false;
      if (!this.photoUrl.equals(other.photoUrl))
        return false;
    }
    if (this.isSetPhotoLastUpdated() || other.isSetPhotoLastUpdated()) {
      if (!(this.isSetPhotoLastUpdated() && other.isSetPhotoLastUpdated()))
        return false;
      // Reached only when both bits are set, so two contacts with unset times are equal whatever
      // the stored longs hold.
      if (this.photoLastUpdated != other.photoLastUpdated)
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
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // id
          if (field.type == 11) {
            this.id = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // type
          if (field.type == 8) {
            // findByValue maps 1 to 6 onto ContactType, so 4 gives EMAIL; any other number gives
            // null and leaves type unset.
            this.type = ContactType.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // photoUrl
          if (field.type == 11) {
            this.photoUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // photoLastUpdated
          if (field.type == 10) {
            this.photoLastUpdated = iprot.readI64();
            // Without setting the bit, the time just read would count as unset and be lost on
            // write.
            setPhotoLastUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped whole, so fields this class does not know are passed
          // over without failing the read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Each field is closed here, skipped ones included, so the reader stays aligned.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetId()) {
      oprot.writeFieldBegin(idDesc);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetType()) {
      oprot.writeFieldBegin(typeDesc);
      // The type travels as its number, so SMS is written as 2.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(photoUrlDesc);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(photoLastUpdatedDesc);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct even when nothing is set.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Contact2(");
    boolean first = true;
    if (isSetName()) {
      // The first flag keeps commas between set fields only, so name "A" with photoLastUpdated 5
      // prints as "Contact2(name:A, photoLastUpdated:5)".
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:").append(this.id);
      first = false;
    }
    if (isSetType()) {
      if (!first) sb.append(", ");
      sb.append("type:").append(this.type);
      first = false;
    }
    if (isSetPhotoUrl()) {
      if (!first) sb.append(", ");
      sb.append("photoUrl:").append(this.photoUrl);
      first = false;
    }
    if (isSetPhotoLastUpdated()) {
      if (!first) sb.append(", ");
      sb.append("photoLastUpdated:").append(this.photoLastUpdated);
      first = false;
    }
    return sb.append(")").toString();
  }
}
