/*
 * Carries a linked-notebook record of eleven optional fields, nine strings and two ints, and reads
 * and writes it on a Thrift protocol stream. The strings count as present when they are non-null.
 * The two ints rely on a presence array that their setters raise and their unset methods clear.
 * read, write, equals and toString each walk the fields in id order 1 to 11 and consult only
 * presence, so an unset field is neither written, compared nor printed. The copy constructor,
 * which deepCopy uses, builds an instance with its own presence array, so later changes to the
 * copy leave the source as it was.
 */
package app.auth;

/**
 * A notebook of another account that this account has joined, with where its note store lives.
 */
public class LinkedNotebook implements com.evernote.thrift.TBase<LinkedNotebook>, java.io.Serializable, Cloneable {
  /**
   * Wire type 11 marks a string and 8 a 32-bit int. The short is the field id that read dispatches
   * on, so changing an id here without the matching case label in read breaks round trips.
   */
  private static final com.evernote.thrift.protocol.TField shareNameDesc = new com.evernote.thrift.protocol.TField("shareName", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField usernameDesc = new com.evernote.thrift.protocol.TField("username", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField shardIdDesc = new com.evernote.thrift.protocol.TField("shardId", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField sharedNotebookGlobalIdDesc = new com.evernote.thrift.protocol.TField("sharedNotebookGlobalId", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField uriDesc = new com.evernote.thrift.protocol.TField("uri", (byte)11, (short)5);
  private static final com.evernote.thrift.protocol.TField guidDesc = new com.evernote.thrift.protocol.TField("guid", (byte)11, (short)6);
  private static final com.evernote.thrift.protocol.TField updateSequenceNumDesc = new com.evernote.thrift.protocol.TField("updateSequenceNum", (byte)8, (short)7);
  private static final com.evernote.thrift.protocol.TField noteStoreUrlDesc = new com.evernote.thrift.protocol.TField("noteStoreUrl", (byte)11, (short)8);
  private static final com.evernote.thrift.protocol.TField webApiUrlPrefixDesc = new com.evernote.thrift.protocol.TField("webApiUrlPrefix", (byte)11, (short)9);
  private static final com.evernote.thrift.protocol.TField stackDesc = new com.evernote.thrift.protocol.TField("stack", (byte)11, (short)10);
  private static final com.evernote.thrift.protocol.TField businessIdDesc = new com.evernote.thrift.protocol.TField("businessId", (byte)8, (short)11);

  private String shareName;
  private String username;
  private String shardId;
  private String sharedNotebookGlobalId;
  private String uri;
  private String guid;
  /**
   * updateSequenceNum and businessId are primitives, so 0 is a legal value and cannot stand for
   * absent. Their presence lives in the boolean array instead.
   */
  private int updateSequenceNum;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private String stack;
  private int businessId;

  /** Presence bits of the primitive fields: 0 updateSequenceNum, 1 businessId. */
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Starts with every string null and both presence bits false, so every field is unset.
   */
  public LinkedNotebook() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public LinkedNotebook(LinkedNotebook other) {
    // The presence array is copied before any value. Without it, the copy's int fields would read
    // as unset whatever values they hold.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // The null checks leave a string null, and so unset, in the copy when it is unset in the
    // source.
    if (other.shareName != null) {
      this.shareName = other.shareName;
    }
    if (other.username != null) {
      this.username = other.username;
    }
    if (other.shardId != null) {
      this.shardId = other.shardId;
    }
    if (other.sharedNotebookGlobalId != null) {
      this.sharedNotebookGlobalId = other.sharedNotebookGlobalId;
    }
    if (other.uri != null) {
      this.uri = other.uri;
    }
    if (other.guid != null) {
      this.guid = other.guid;
    }
    // Copied unconditionally. The number counts only if the matching presence bit, copied above,
    // is set.
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.noteStoreUrl != null) {
      this.noteStoreUrl = other.noteStoreUrl;
    }
    if (other.webApiUrlPrefix != null) {
      this.webApiUrlPrefix = other.webApiUrlPrefix;
    }
    if (other.stack != null) {
      this.stack = other.stack;
    }
    this.businessId = other.businessId;
  }

  /**
   * Delegates to the copy constructor. Shared String references are enough here because String is
   * immutable.
   */
  public LinkedNotebook deepCopy() {
    return new LinkedNotebook(this);
  }

  public String getShareName() {
    return this.shareName;
  }

  /**
   * A null argument unsets shareName, since strings carry no separate flag.
   */
  public void setShareName(String shareName) {
    this.shareName = shareName;
  }

  public void unsetShareName() {
    this.shareName = null;
  }

  /** Returns true if field shareName is set (has been assigned a value). */
  public boolean isSetShareName() {
    return this.shareName != null;
  }

  /**
   * Only false has an effect. true cannot mark a null string as present, and the same holds for
   * every string field's IsSet setter below.
   */
  public void setShareNameIsSet(boolean value) {
    if (!value) {
      this.shareName = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

  /**
   * As with every string setter here, storing null is the same as calling the matching unset
   * method.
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

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  public void unsetShardId() {
    this.shardId = null;
  }

  /** Returns true if field shardId is set (has been assigned a value). */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public String getSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId;
  }

  public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
    this.sharedNotebookGlobalId = sharedNotebookGlobalId;
  }

  public void unsetSharedNotebookGlobalId() {
    this.sharedNotebookGlobalId = null;
  }

  /** Returns true if field sharedNotebookGlobalId is set (has been assigned a value). */
  public boolean isSetSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId != null;
  }

  public void setSharedNotebookGlobalIdIsSet(boolean value) {
    if (!value) {
      this.sharedNotebookGlobalId = null;
    }
  }

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void unsetUri() {
    this.uri = null;
  }

  /** Returns true if field uri is set (has been assigned a value). */
  public boolean isSetUri() {
    return this.uri != null;
  }

  public void setUriIsSet(boolean value) {
    if (!value) {
      this.uri = null;
    }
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
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Sets the value and the presence bit together. Calling setUpdateSequenceNumIsSet(true) alone
   * would mark the old value, 0 on a fresh object, as present.
   */
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Leaves the stored number in place. getUpdateSequenceNum keeps returning it even though write,
   * equals and toString treat the field as absent.
   */
  public void unsetUpdateSequenceNum() {
    __isset_vector[0] = false;
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value). */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[0];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  public void unsetNoteStoreUrl() {
    this.noteStoreUrl = null;
  }

  /** Returns true if field noteStoreUrl is set (has been assigned a value). */
  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value) {
      this.noteStoreUrl = null;
    }
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  public void unsetWebApiUrlPrefix() {
    this.webApiUrlPrefix = null;
  }

  /** Returns true if field webApiUrlPrefix is set (has been assigned a value). */
  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value) {
      this.webApiUrlPrefix = null;
    }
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

  public int getBusinessId() {
    return this.businessId;
  }

  /**
   * Like setUpdateSequenceNum, this raises the presence bit, so even a value of 0 is then written
   * and compared.
   */
  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    setBusinessIdIsSet(true);
  }

  /**
   * After this, write omits field 11 and equals ignores businessId. For example, two notebooks
   * holding businessId 3 and 4 compare equal once both are unset and all other fields match.
   */
  public void unsetBusinessId() {
    __isset_vector[1] = false;
  }

  /** Returns true if field businessId is set (has been assigned a value). */
  public boolean isSetBusinessId() {
    return __isset_vector[1];
  }

  public void setBusinessIdIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    // instanceof also rejects null, so equals(null) returns false before any field is read.
    if (!(that instanceof LinkedNotebook))
      return false;
    if (this == that)
      return true;
    LinkedNotebook other = (LinkedNotebook) that;
    // Every field follows the same rule: set on one side only means unequal, set on both means
    // compare the values, and unset on both is skipped. For example, if a has shareName "a" and b
    // has none, the result is false here.
    if (this.isSetShareName() || other.isSetShareName()) {
      if (!(this.isSetShareName() && other.isSetShareName()))
        return false;
      // shareName is non-null here because both isSet checks passed, so this call cannot throw.
      // The same holds for each string comparison below.
      if (!this.shareName.equals(other.shareName))
        return false;
    }
    if (this.isSetUsername() || other.isSetUsername()) {
      if (!(this.isSetUsername() && other.isSetUsername()))
        return false;
      if (!this.username.equals(other.username))
        return false;
    }
    if (this.isSetShardId() || other.isSetShardId()) {
      if (!(this.isSetShardId() && other.isSetShardId()))
        return false;
      if (!this.shardId.equals(other.shardId))
        return false;
    }
    if (this.isSetSharedNotebookGlobalId() || other.isSetSharedNotebookGlobalId()) {
      if (!(this.isSetSharedNotebookGlobalId() && other.isSetSharedNotebookGlobalId()))
        return false;
      if (!this.sharedNotebookGlobalId.equals(other.sharedNotebookGlobalId))
        return false;
    }
    if (this.isSetUri() || other.isSetUri()) {
      if (!(this.isSetUri() && other.isSetUri()))
        return false;
      if (!this.uri.equals(other.uri))
        return false;
    }
    if (this.isSetGuid() || other.isSetGuid()) {
      if (!(this.isSetGuid() && other.isSetGuid()))
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    if (this.isSetUpdateSequenceNum() || other.isSetUpdateSequenceNum()) {
      if (!(this.isSetUpdateSequenceNum() && other.isSetUpdateSequenceNum()))
        return false;
      // The ints are compared by value only after both presence bits were found set; their stored
      // numbers play no part otherwise.
      if (this.updateSequenceNum != other.updateSequenceNum)
        return false;
    }
    if (this.isSetNoteStoreUrl() || other.isSetNoteStoreUrl()) {
      if (!(this.isSetNoteStoreUrl() && other.isSetNoteStoreUrl()))
        return false;
      if (!this.noteStoreUrl.equals(other.noteStoreUrl))
        return false;
    }
    if (this.isSetWebApiUrlPrefix() || other.isSetWebApiUrlPrefix()) {
      if (!(this.isSetWebApiUrlPrefix() && other.isSetWebApiUrlPrefix()))
        return false;
      if (!this.webApiUrlPrefix.equals(other.webApiUrlPrefix))
        return false;
    }
    if (this.isSetStack() || other.isSetStack()) {
      if (!(this.isSetStack() && other.isSetStack()))
        return false;
      if (!this.stack.equals(other.stack))
        return false;
    }
    if (this.isSetBusinessId() || other.isSetBusinessId()) {
      if (!(this.isSetBusinessId() && other.isSetBusinessId()))
        return false;
      if (this.businessId != other.businessId)
        return false;
    }
    // Reached only when each of the eleven fields either matched or was unset on both sides.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Loops until a field of type 0, the stop marker. No field is reset first, so anything absent
    // from the stream keeps its earlier value and presence.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // Dispatches on the field id alone, so fields may arrive in any order and a later duplicate
      // of the same id overwrites the earlier one.
      switch (field.id) {
        case 1: // shareName
          if (field.type == 11) {
            // Strings need no presence flag, since a non-null result already marks the field set.
            this.shareName = iprot.readString();
          } else {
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
        case 3: // shardId
          if (field.type == 11) {
            this.shardId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // sharedNotebookGlobalId
          if (field.type == 11) {
            this.sharedNotebookGlobalId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // uri
          if (field.type == 11) {
            this.uri = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // guid
          if (field.type == 11) {
            this.guid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // updateSequenceNum
          if (field.type == 8) {
            this.updateSequenceNum = iprot.readI32();
            // Without raising this bit, the number just read would be dropped by write and ignored
            // by equals.
            setUpdateSequenceNumIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // noteStoreUrl
          if (field.type == 11) {
            this.noteStoreUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // webApiUrlPrefix
          if (field.type == 11) {
            this.webApiUrlPrefix = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // stack
          if (field.type == 11) {
            this.stack = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // businessId
          if (field.type == 8) {
            // businessId gets the same treatment: value and presence bit are set together.
            this.businessId = iprot.readI32();
            setBusinessIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // An unknown id is skipped by its wire type rather than failing, as is a known id that
          // arrives with an unexpected type in the cases above.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Called after every field, including the skipped ones, so the protocol stays in step with
      // the stream.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetShareName()) {
      // Fields go out in id order 1 through 11. read does not depend on that order, because it
      // dispatches on the id.
      oprot.writeFieldBegin(shareNameDesc);
      oprot.writeString(this.shareName);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(usernameDesc);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(shardIdDesc);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebookGlobalId()) {
      oprot.writeFieldBegin(sharedNotebookGlobalIdDesc);
      oprot.writeString(this.sharedNotebookGlobalId);
      oprot.writeFieldEnd();
    }
    if (isSetUri()) {
      oprot.writeFieldBegin(uriDesc);
      oprot.writeString(this.uri);
      oprot.writeFieldEnd();
    }
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidDesc);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumDesc);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNoteStoreUrl()) {
      oprot.writeFieldBegin(noteStoreUrlDesc);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      oprot.writeFieldBegin(webApiUrlPrefixDesc);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(stackDesc);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    // Written only when its presence bit is set, so a businessId of 0 stored through setBusinessId
    // is still sent.
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(businessIdDesc);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reading loop in read. Without it, a reader would keep reading past
    // this struct.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Example: with shareName "Team" and businessId 3 set and the rest unset, the result is
    // LinkedNotebook(shareName:Team, businessId:3).
    StringBuilder sb = new StringBuilder("LinkedNotebook(");
    // first suppresses the separator before the first printed field, so a notebook with nothing
    // set prints LinkedNotebook().
    boolean first = true;
    if (isSetShareName()) {
      if (!first) sb.append(", ");
      sb.append("shareName:").append(this.shareName);
      first = false;
    }
    if (isSetUsername()) {
      if (!first) sb.append(", ");
      sb.append("username:").append(this.username);
      first = false;
    }
    if (isSetShardId()) {
      if (!first) sb.append(", ");
      sb.append("shardId:").append(this.shardId);
      first = false;
    }
    if (isSetSharedNotebookGlobalId()) {
      if (!first) sb.append(", ");
      sb.append("sharedNotebookGlobalId:").append(this.sharedNotebookGlobalId);
      first = false;
    }
    if (isSetUri()) {
      if (!first) sb.append(", ");
      sb.append("uri:").append(this.uri);
      first = false;
    }
    if (isSetGuid()) {
      if (!first) sb.append(", ");
      sb.append("guid:").append(this.guid);
      first = false;
    }
    if (isSetUpdateSequenceNum()) {
      if (!first) sb.append(", ");
      sb.append("updateSequenceNum:").append(this.updateSequenceNum);
      first = false;
    }
    if (isSetNoteStoreUrl()) {
      if (!first) sb.append(", ");
      sb.append("noteStoreUrl:").append(this.noteStoreUrl);
      first = false;
    }
    if (isSetWebApiUrlPrefix()) {
      if (!first) sb.append(", ");
      sb.append("webApiUrlPrefix:").append(this.webApiUrlPrefix);
      first = false;
    }
    if (isSetStack()) {
      if (!first) sb.append(", ");
      sb.append("stack:").append(this.stack);
      first = false;
    }
    // Printed only when its presence bit is set, so a businessId cleared by unsetBusinessId does
    // not appear even though its value remains.
    if (isSetBusinessId()) {
      if (!first) sb.append(", ");
      sb.append("businessId:").append(this.businessId);
      first = false;
    }
    return sb.append(")").toString();
  }
}
