/*
 * Carries a notebook's description, privilege and recommended flag, and moves them to and from a
 * Thrift protocol stream. The two object fields count as set when they are non-null. The boolean
 * recommended flag cannot be null, so it keeps its presence in a separate bit. equals, write and
 * toString look only at set fields, and read fills each known field that has the expected type,
 * skipping anything else until the stop marker.
 */
package app.auth;

/**
 * Publishing of a notebook to its business: description, privilege and whether it is recommended.
 */
public class BusinessNotebook implements com.evernote.thrift.TBase<BusinessNotebook>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField notebookDescriptionDesc = new com.evernote.thrift.protocol.TField("notebookDescription", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField privilegeDesc = new com.evernote.thrift.protocol.TField("privilege", (byte)8, (short)2);
  private static final com.evernote.thrift.protocol.TField recommendedDesc = new com.evernote.thrift.protocol.TField("recommended", (byte)2, (short)3);

  private String notebookDescription;
  private SharePrivilege privilege;
  /**
   * Its value alone cannot tell unset from false; isSetRecommended reads bit 0 of the presence
   * vector instead.
   */
  private boolean recommended;

  /** Presence bits of the primitive fields: 0 recommended. */
  private boolean[] __isset_vector = new boolean[1];

  public BusinessNotebook() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public BusinessNotebook(BusinessNotebook other) {
    // The bits are copied first so the copy reports the same fields as set; the vector has one
    // slot.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.notebookDescription != null) {
      // Sharing the String is fine because strings are immutable.
      this.notebookDescription = other.notebookDescription;
    }
    if (other.privilege != null) {
      this.privilege = other.privilege;
    }
    // The value is copied even when its bit is clear; equals and write then ignore it.
    this.recommended = other.recommended;
  }

  public BusinessNotebook deepCopy() {
    return new BusinessNotebook(this);
  }

  public String getNotebookDescription() {
    return this.notebookDescription;
  }

  public void setNotebookDescription(String notebookDescription) {
    this.notebookDescription = notebookDescription;
  }

  public void unsetNotebookDescription() {
    this.notebookDescription = null;
  }

  /** Returns true if field notebookDescription is set (has been assigned a value). */
  public boolean isSetNotebookDescription() {
    return this.notebookDescription != null;
  }

  public void setNotebookDescriptionIsSet(boolean value) {
    if (!value) {
      this.notebookDescription = null;
    }
  }

  public SharePrivilege getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(SharePrivilege privilege) {
    this.privilege = privilege;
  }

  public void unsetPrivilege() {
    this.privilege = null;
  }

  /** Returns true if field privilege is set (has been assigned a value). */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public boolean isRecommended() {
    return this.recommended;
  }

  /**
   * Every call marks the field set, so after setRecommended(false) isSetRecommended is true and
   * write emits false.
   */
  public void setRecommended(boolean recommended) {
    this.recommended = recommended;
    setRecommendedIsSet(true);
  }

  /**
   * Only the bit is cleared: after setRecommended(true) and unsetRecommended(), isRecommended
   * still returns true, but the value is no longer compared or written.
   */
  public void unsetRecommended() {
    __isset_vector[0] = false;
  }

  /** Returns true if field recommended is set (has been assigned a value). */
  public boolean isSetRecommended() {
    return __isset_vector[0];
  }

  /**
   * Passing true without a setter call marks the default false as present.
   */
  public void setRecommendedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof BusinessNotebook))
      return false;
    if (this == that)
      return true;
    BusinessNotebook other = (BusinessNotebook) that;
    if (this.isSetNotebookDescription() || other.isSetNotebookDescription()) {
      if (!(this.isSetNotebookDescription() && other.isSetNotebookDescription()))
        return false;
      if (!this.notebookDescription.equals(other.notebookDescription))
        return false;
    }
    if (this.isSetPrivilege() || other.isSetPrivilege()) {
      if (!(this.isSetPrivilege() && other.isSetPrivilege()))
        return false;
      if (!this.privilege.equals(other.privilege))
        return false;
    }
    if (this.isSetRecommended() || other.isSetRecommended()) {
      if (!(this.isSetRecommended() && other.isSetRecommended()))
        return false;
      // Reached only when both sides have the bit set, so the values of unset flags never count.
      if (this.recommended != other.recommended)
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
        case 1: // notebookDescription
          if (field.type == 11) {
            this.notebookDescription = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // privilege
          if (field.type == 8) {
            // findByValue turns the number read back into a SharePrivilege; if it returns null,
            // privilege stays unset.
            this.privilege = SharePrivilege.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // recommended
          if (field.type == 2) {
            this.recommended = iprot.readBool();
            // Without this bit the value just read would count as unset and write would drop it.
            setRecommendedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetNotebookDescription()) {
      oprot.writeFieldBegin(notebookDescriptionDesc);
      oprot.writeString(this.notebookDescription);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(privilegeDesc);
      // The privilege travels as its number from getValue, the form that read turns back with
      // findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRecommended()) {
      oprot.writeFieldBegin(recommendedDesc);
      oprot.writeBool(this.recommended);
      oprot.writeFieldEnd();
    }
    // The stop marker closes the struct even when no field is set.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BusinessNotebook(");
    boolean first = true;
    if (isSetNotebookDescription()) {
      if (!first) sb.append(", ");
      sb.append("notebookDescription:").append(this.notebookDescription);
      first = false;
    }
    if (isSetPrivilege()) {
      if (!first) sb.append(", ");
      sb.append("privilege:").append(this.privilege);
      first = false;
    }
    // The first flag keeps commas between fields only; with only recommended set to true the text
    // is "BusinessNotebook(recommended:true)".
    if (isSetRecommended()) {
      if (!first) sb.append(", ");
      sb.append("recommended:").append(this.recommended);
      first = false;
    }
    return sb.append(")").toString();
  }
}
