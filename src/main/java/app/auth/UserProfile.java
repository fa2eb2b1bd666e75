/*
 * Carries seven optional fields (an int id, four strings and two longs) and converts them to and
 * from a Thrift protocol. The int and the two longs track presence in __isset_vector slots 0, 1
 * and 2, and each string counts as present when non-null. read marks each decoded field present,
 * and write sends only present fields, in id order, then a stop marker. equals and toString skip
 * absent fields the same way, so all four methods agree on which fields exist.
 */
package app.auth;

/**
 * Public profile of a user: names, e-mail, join date and photo.
 */
public class UserProfile implements com.evernote.thrift.TBase<UserProfile>, java.io.Serializable, Cloneable {
  /**
   * Descriptors for write with ids 1 to 7; the codes are Thrift's 8 (I32), 11 (string) and 10
   * (I64), and read checks the same code for each id before decoding.
   */
  private static final com.evernote.thrift.protocol.TField idDesc = new com.evernote.thrift.protocol.TField("id", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField usernameDesc = new com.evernote.thrift.protocol.TField("username", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField emailDesc = new com.evernote.thrift.protocol.TField("email", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField nameDesc = new com.evernote.thrift.protocol.TField("name", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField joinedDesc = new com.evernote.thrift.protocol.TField("joined", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField photoUrlDesc = new com.evernote.thrift.protocol.TField("photoUrl", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField photoLastUpdatedDesc = new com.evernote.thrift.protocol.TField("photoLastUpdated", (byte)10, (short)7);

  private int id;
  private String username;
  private String email;
  private String name;
  private long joined;
  private String photoUrl;
  private long photoLastUpdated;

  /** Presence bits of the primitive fields: 0 id, 1 joined, 2 photoLastUpdated. */
  private boolean[] __isset_vector = new boolean[3];

  public UserProfile() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public UserProfile(UserProfile other) {
    // Copying the bits keeps id, joined and photoLastUpdated absent in the copy whenever they are
    // absent in other; Strings are immutable, so sharing their references still gives an
    // independent copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.username != null) {
      this.username = other.username;
    }
    if (other.email != null) {
      this.email = other.email;
    }
    if (other.name != null) {
      this.name = other.name;
    }
    this.joined = other.joined;
    if (other.photoUrl != null) {
      this.photoUrl = other.photoUrl;
    }
    this.photoLastUpdated = other.photoLastUpdated;
  }

  public UserProfile deepCopy() {
    return new UserProfile(this);
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Clears slot 0 only; the old int is still returned by getId() but is treated as absent
   * everywhere else.
   */
  public void unsetId() {
    __isset_vector[0] = false;
  }

  /** Returns true if field id is set (has been assigned a value). */
  public boolean isSetId() {
    return __isset_vector[0];
  }

  public void setIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public String getUsername() {
    return this.username;
  }

  /**
   * Stores the reference as given, and null makes username absent; the setters for email, name and
   * photoUrl behave the same way.
   */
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

  /**
   * Passing true cannot make username present; only assigning a non-null value does.
   */
  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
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

  public long getJoined() {
    return this.joined;
  }

  /**
   * Marks slot 1; a value of 0 is still present and will be written, unlike a field that was never
   * set.
   */
  public void setJoined(long joined) {
    this.joined = joined;
    setJoinedIsSet(true);
  }

  public void unsetJoined() {
    __isset_vector[1] = false;
  }

  /** Returns true if field joined is set (has been assigned a value). */
  public boolean isSetJoined() {
    return __isset_vector[1];
  }

  public void setJoinedIsSet(boolean value) {
    __isset_vector[1] = value;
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

  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  public void unsetPhotoLastUpdated() {
    __isset_vector[2] = false;
  }

  /** Returns true if field photoLastUpdated is set (has been assigned a value). */
  public boolean isSetPhotoLastUpdated() {
    return __isset_vector[2];
  }

  public void setPhotoLastUpdatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof UserProfile))
      return false;
    if (this == that)
      return true;
    UserProfile other = (UserProfile) that;
    // Each field is checked the same way: both absent matches whatever values are stored, one
    // absent fails, and both present compares the values. Example: after a.setJoined(10) and then
    // a.unsetJoined(), a still equals a fresh UserProfile.
    if (this.isSetId() || other.isSetId()) {
      if (!(this.isSetId() && other.isSetId()))
        return false;
      if (this.id != other.id)
        return false;
    }
    if (this.isSetUsername() || other.isSetUsername()) {
      if (!(this.isSetUsername() && other.isSetUsername()))
        return false;
      // Strings are compared by content through String.equals, not by reference.
      if (!this.username.equals(other.username))
        return false;
    }
    if (this.isSetEmail() || other.isSetEmail()) {
      if (!(this.isSetEmail() && other.isSetEmail()))
        return false;
      if (!this.email.equals(other.email))
        return false;
    }
    if (this.isSetName() || other.isSetName()) {
      if (!(this.isSetName() && other.isSetName()))
        return false;
      if (!this.name.equals(other.name))
        return false;
    }
    if (this.isSetJoined() || other.isSetJoined()) {
      if (!(this.isSetJoined() && other.isSetJoined()))
        return false;
      if (this.joined != other.joined)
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
    // The loop ends at the stop marker, type 0. Fields absent from the stream keep this object's
    // prior values and presence, because nothing is reset before reading.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // id
          if (field.type == 8) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else {
            // A known id that arrives with a mismatched type is skipped rather than treated as an
            // error, and the field keeps its prior value.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // username
          if (field.type == 11) {
            this.username = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // email
          if (field.type == 11) {
            this.email = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // name
          if (field.type == 11) {
            this.name = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // joined
          if (field.type == 10) {
            // Setting the bit right after the value makes a decoded 0 count as present, so it is
            // written back out by write.
            this.joined = iprot.readI64();
            setJoinedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // photoUrl
          if (field.type == 11) {
            this.photoUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // photoLastUpdated
          if (field.type == 10) {
            this.photoLastUpdated = iprot.readI64();
            setPhotoLastUpdatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped with the maximum nesting depth allowed, so input with extra
          // fields still decodes.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetId()) {
      oprot.writeFieldBegin(idDesc);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(usernameDesc);
      // Each string is written only when it is non-null, so writeString never receives null.
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(emailDesc);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(nameDesc);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetJoined()) {
      oprot.writeFieldBegin(joinedDesc);
      oprot.writeI64(this.joined);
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
    // Stop marker after the present fields; an instance with nothing set writes only this marker.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UserProfile(");
    // first puts ", " only between printed fields. Example: with id 3 and name "x" set, the output
    // is UserProfile(id:3, name:x), and an instance with nothing set prints UserProfile().
    boolean first = true;
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:").append(this.id);
      first = false;
    }
    if (isSetUsername()) {
      if (!first) sb.append(", ");
      sb.append("username:").append(this.username);
      first = false;
    }
    if (isSetEmail()) {
      if (!first) sb.append(", ");
      sb.append("email:").append(this.email);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:").append(this.name);
      first = false;
    }
    if (isSetJoined()) {
      if (!first) sb.append(", ");
      sb.append("joined:").append(this.joined);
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
