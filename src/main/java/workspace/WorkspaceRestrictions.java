/*
 * Holds six optional yes/no restrictions for a workspace and moves them across a Thrift protocol.
 * Each boolean pairs with a presence bit in __isset_vector: a setter raises the bit, the unset
 * method clears it, and a field counts as present only while its bit is up. read fills values and
 * bits from the wire until the stop field, and write emits only present fields followed by a stop.
 * equals and toString also look only at present fields, so a value left behind after unsetting
 * shows up only through its plain getter.
 */
package workspace;

/**
 * What the current user may not do in a workspace: rename it, change its description or type, create notebooks in it, manage its shares, move notebooks into or out of it. Field ids follow the EDAM order as best known (not checked against a server).
 */
public class WorkspaceRestrictions implements com.evernote.thrift.TBase<WorkspaceRestrictions>, java.io.Serializable, Cloneable {
  /**
   * Type 2 is Thrift's boolean wire type, and the short is the field id that read's switch
   * matches; an id changed here but not in read would no longer round-trip.
   */
  private static final com.evernote.thrift.protocol.TField noUpdateNameDesc = new com.evernote.thrift.protocol.TField("noUpdateName", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField noUpdateDescriptionDesc = new com.evernote.thrift.protocol.TField("noUpdateDescription", (byte)2, (short)2);
  private static final com.evernote.thrift.protocol.TField noUpdateTypeDesc = new com.evernote.thrift.protocol.TField("noUpdateType", (byte)2, (short)3);
  private static final com.evernote.thrift.protocol.TField noCreateNotebooksDesc = new com.evernote.thrift.protocol.TField("noCreateNotebooks", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField noManageSharesDesc = new com.evernote.thrift.protocol.TField("noManageShares", (byte)2, (short)5);
  private static final com.evernote.thrift.protocol.TField noCanMoveNotebookDesc = new com.evernote.thrift.protocol.TField("noCanMoveNotebook", (byte)2, (short)6);

  /**
   * A bare boolean cannot tell absent from false, because false is also the default, so presence
   * is kept separately in __isset_vector.
   */
  private boolean noUpdateName;
  private boolean noUpdateDescription;
  private boolean noUpdateType;
  private boolean noCreateNotebooks;
  private boolean noManageShares;
  private boolean noCanMoveNotebook;

  /** Presence bits of the primitive fields: 0 noUpdateName, 1 noUpdateDescription, 2 noUpdateType, 3 noCreateNotebooks, 4 noManageShares, 5 noCanMoveNotebook. */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * All six bits start false, so a fresh instance writes only the stop field and equals any other
   * instance with nothing set.
   */
  public WorkspaceRestrictions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public WorkspaceRestrictions(WorkspaceRestrictions other) {
    // Both arrays have six slots, so copying by other's length carries over exactly which fields
    // were present.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.noUpdateName = other.noUpdateName;
    this.noUpdateDescription = other.noUpdateDescription;
    this.noUpdateType = other.noUpdateType;
    this.noCreateNotebooks = other.noCreateNotebooks;
    this.noManageShares = other.noManageShares;
    this.noCanMoveNotebook = other.noCanMoveNotebook;
  }

  /**
   * All state is primitive, so the copy and this can be changed independently.
   */
  public WorkspaceRestrictions deepCopy() {
    return new WorkspaceRestrictions(this);
  }

  /**
   * Returns the stored value whether or not the field is present; check isSetNoUpdateName first
   * when absent and false must be told apart.
   */
  public boolean isNoUpdateName() {
    return this.noUpdateName;
  }

  /**
   * Assigning the value also marks it present, which makes it part of write, equals and toString.
   */
  public void setNoUpdateName(boolean noUpdateName) {
    this.noUpdateName = noUpdateName;
    setNoUpdateNameIsSet(true);
  }

  /**
   * Only the bit is cleared; the old value stays in the field and is still returned by
   * isNoUpdateName, but write, equals and toString skip it.
   */
  public void unsetNoUpdateName() {
    __isset_vector[0] = false;
  }

  /** Returns true if field noUpdateName is set (has been assigned a value). */
  public boolean isSetNoUpdateName() {
    return __isset_vector[0];
  }

  /**
   * Passing true marks the field present without assigning it, so whatever value it holds, false
   * on a fresh instance, becomes part of write and equals.
   */
  public void setNoUpdateNameIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isNoUpdateDescription() {
    return this.noUpdateDescription;
  }

  /**
   * Same pattern as the name field, on presence bit 1.
   */
  public void setNoUpdateDescription(boolean noUpdateDescription) {
    this.noUpdateDescription = noUpdateDescription;
    setNoUpdateDescriptionIsSet(true);
  }

  public void unsetNoUpdateDescription() {
    __isset_vector[1] = false;
  }

  /** Returns true if field noUpdateDescription is set (has been assigned a value). */
  public boolean isSetNoUpdateDescription() {
    return __isset_vector[1];
  }

  public void setNoUpdateDescriptionIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public boolean isNoUpdateType() {
    return this.noUpdateType;
  }

  /**
   * Same pattern, on presence bit 2.
   */
  public void setNoUpdateType(boolean noUpdateType) {
    this.noUpdateType = noUpdateType;
    setNoUpdateTypeIsSet(true);
  }

  public void unsetNoUpdateType() {
    __isset_vector[2] = false;
  }

  /** Returns true if field noUpdateType is set (has been assigned a value). */
  public boolean isSetNoUpdateType() {
    return __isset_vector[2];
  }

  public void setNoUpdateTypeIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public boolean isNoCreateNotebooks() {
    return this.noCreateNotebooks;
  }

  /**
   * Same pattern, on presence bit 3.
   */
  public void setNoCreateNotebooks(boolean noCreateNotebooks) {
    this.noCreateNotebooks = noCreateNotebooks;
    setNoCreateNotebooksIsSet(true);
  }

  public void unsetNoCreateNotebooks() {
    __isset_vector[3] = false;
  }

  /** Returns true if field noCreateNotebooks is set (has been assigned a value). */
  public boolean isSetNoCreateNotebooks() {
    return __isset_vector[3];
  }

  public void setNoCreateNotebooksIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public boolean isNoManageShares() {
    return this.noManageShares;
  }

  /**
   * Same pattern, on presence bit 4.
   */
  public void setNoManageShares(boolean noManageShares) {
    this.noManageShares = noManageShares;
    setNoManageSharesIsSet(true);
  }

  public void unsetNoManageShares() {
    __isset_vector[4] = false;
  }

  /** Returns true if field noManageShares is set (has been assigned a value). */
  public boolean isSetNoManageShares() {
    return __isset_vector[4];
  }

  public void setNoManageSharesIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public boolean isNoCanMoveNotebook() {
    return this.noCanMoveNotebook;
  }

  /**
   * Same pattern, on presence bit 5.
   */
  public void setNoCanMoveNotebook(boolean noCanMoveNotebook) {
    this.noCanMoveNotebook = noCanMoveNotebook;
    setNoCanMoveNotebookIsSet(true);
  }

  public void unsetNoCanMoveNotebook() {
    __isset_vector[5] = false;
  }

  /** Returns true if field noCanMoveNotebook is set (has been assigned a value). */
  public boolean isSetNoCanMoveNotebook() {
    return __isset_vector[5];
  }

  public void setNoCanMoveNotebookIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  @Override
  public boolean equals(Object that) {
    // The instanceof test also returns false for null before the cast below can run.
    if (!(that instanceof WorkspaceRestrictions))
      return false;
    if (this == that)
      return true;
    WorkspaceRestrictions other = (WorkspaceRestrictions) that;
    // For each field: if either side has it present, both must have it and the values must match;
    // if neither has it, the stored values are not compared. For example, two instances with
    // noUpdateName unset, one holding true and one false, still compare equal.
    if (this.isSetNoUpdateName() || other.isSetNoUpdateName()) {
      if (!(this.isSetNoUpdateName() && other.isSetNoUpdateName()))
        return false;
      if (this.noUpdateName != other.noUpdateName)
        return false;
    }
    if (this.isSetNoUpdateDescription() || other.isSetNoUpdateDescription()) {
      if (!(this.isSetNoUpdateDescription() && other.isSetNoUpdateDescription()))
        return false;
      if (this.noUpdateDescription != other.noUpdateDescription)
        return false;
    }
    if (this.isSetNoUpdateType() || other.isSetNoUpdateType()) {
      if (!(this.isSetNoUpdateType() && other.isSetNoUpdateType()))
        return false;
      if (this.noUpdateType != other.noUpdateType)
        return false;
    }
    if (this.isSetNoCreateNotebooks() || other.isSetNoCreateNotebooks()) {
      if (!(this.isSetNoCreateNotebooks() && other.isSetNoCreateNotebooks()))
        return false;
      if (this.noCreateNotebooks != other.noCreateNotebooks)
        return false;
    }
    if (this.isSetNoManageShares() || other.isSetNoManageShares()) {
      if (!(this.isSetNoManageShares() && other.isSetNoManageShares()))
        return false;
      if (this.noManageShares != other.noManageShares)
        return false;
    }
    if (this.isSetNoCanMoveNotebook() || other.isSetNoCanMoveNotebook()) {
      if (!(this.isSetNoCanMoveNotebook() && other.isSetNoCanMoveNotebook()))
        return false;
      if (this.noCanMoveNotebook != other.noCanMoveNotebook)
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
    // Reads field headers until the stop marker, whose type is 0. Fields are not cleared first, so
    // any field already present on this instance keeps its value unless the stream carries that
    // id.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // noUpdateName
          // Id 1 is accepted only with the boolean wire type; the same id with another type is
          // skipped instead of being misread.
          if (field.type == 2) {
            this.noUpdateName = iprot.readBool();
            setNoUpdateNameIsSet(true);
          } else {
            // The depth limit passed to skip is Integer.MAX_VALUE, so nested values of any depth
            // are passed over.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noUpdateDescription
          if (field.type == 2) {
            this.noUpdateDescription = iprot.readBool();
            setNoUpdateDescriptionIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // noUpdateType
          if (field.type == 2) {
            this.noUpdateType = iprot.readBool();
            setNoUpdateTypeIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // noCreateNotebooks
          if (field.type == 2) {
            this.noCreateNotebooks = iprot.readBool();
            setNoCreateNotebooksIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // noManageShares
          if (field.type == 2) {
            this.noManageShares = iprot.readBool();
            setNoManageSharesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // noCanMoveNotebook
          if (field.type == 2) {
            this.noCanMoveNotebook = iprot.readBool();
            setNoCanMoveNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids outside 1 to 6 are skipped, so a struct carrying extra fields still parses and the
          // known ones are kept.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Runs after every field, whether it was read or skipped, before the next readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetNoUpdateName()) {
      oprot.writeFieldBegin(noUpdateNameDesc);
      oprot.writeBool(this.noUpdateName);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateDescription()) {
      oprot.writeFieldBegin(noUpdateDescriptionDesc);
      oprot.writeBool(this.noUpdateDescription);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateType()) {
      oprot.writeFieldBegin(noUpdateTypeDesc);
      oprot.writeBool(this.noUpdateType);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateNotebooks()) {
      oprot.writeFieldBegin(noCreateNotebooksDesc);
      oprot.writeBool(this.noCreateNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoManageShares()) {
      oprot.writeFieldBegin(noManageSharesDesc);
      oprot.writeBool(this.noManageShares);
      oprot.writeFieldEnd();
    }
    if (isSetNoCanMoveNotebook()) {
      oprot.writeFieldBegin(noCanMoveNotebookDesc);
      oprot.writeBool(this.noCanMoveNotebook);
      oprot.writeFieldEnd();
    }
    // The stop field ends the struct; read's loop ends when it sees it as type 0.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists present fields only, as name:value in field-id order separated by commas; with none
    // present the result is just the class name and empty parentheses.
    StringBuilder sb = new StringBuilder("WorkspaceRestrictions(");
    boolean first = true;
    if (isSetNoUpdateName()) {
      // first keeps the separator off whichever field is listed first, whichever fields are absent
      // before it.
      if (!first) sb.append(", ");
      sb.append("noUpdateName:").append(this.noUpdateName);
      first = false;
    }
    if (isSetNoUpdateDescription()) {
      if (!first) sb.append(", ");
      sb.append("noUpdateDescription:").append(this.noUpdateDescription);
      first = false;
    }
    if (isSetNoUpdateType()) {
      if (!first) sb.append(", ");
      sb.append("noUpdateType:").append(this.noUpdateType);
      first = false;
    }
    if (isSetNoCreateNotebooks()) {
      if (!first) sb.append(", ");
      sb.append("noCreateNotebooks:").append(this.noCreateNotebooks);
      first = false;
    }
    if (isSetNoManageShares()) {
      if (!first) sb.append(", ");
      sb.append("noManageShares:").append(this.noManageShares);
      first = false;
    }
    if (isSetNoCanMoveNotebook()) {
      if (!first) sb.append(", ");
      sb.append("noCanMoveNotebook:").append(this.noCanMoveNotebook);
      first = false;
    }
    return sb.append(")").toString();
  }
}
