package workspace;

/**
 * What the current user may not do in a workspace: create notebooks in it, move notebooks into or out of it.
 */
public class WorkspaceRestrictions implements com.evernote.thrift.TBase<WorkspaceRestrictions>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField noCreateNotebooksDesc = new com.evernote.thrift.protocol.TField("noCreateNotebooks", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField noCanMoveNotebookDesc = new com.evernote.thrift.protocol.TField("noCanMoveNotebook", (byte)2, (short)2);

  private boolean noCreateNotebooks;
  private boolean noCanMoveNotebook;

  /** Presence bits of the primitive fields: 0 noCreateNotebooks, 1 noCanMoveNotebook. */
  private boolean[] __isset_vector = new boolean[2];

  public WorkspaceRestrictions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public WorkspaceRestrictions(WorkspaceRestrictions other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.noCreateNotebooks = other.noCreateNotebooks;
    this.noCanMoveNotebook = other.noCanMoveNotebook;
  }

  public WorkspaceRestrictions deepCopy() {
    return new WorkspaceRestrictions(this);
  }

  public boolean isNoCreateNotebooks() {
    return this.noCreateNotebooks;
  }

  public void setNoCreateNotebooks(boolean noCreateNotebooks) {
    this.noCreateNotebooks = noCreateNotebooks;
    setNoCreateNotebooksIsSet(true);
  }

  public void unsetNoCreateNotebooks() {
    __isset_vector[0] = false;
  }

  /** Returns true if field noCreateNotebooks is set (has been assigned a value). */
  public boolean isSetNoCreateNotebooks() {
    return __isset_vector[0];
  }

  public void setNoCreateNotebooksIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isNoCanMoveNotebook() {
    return this.noCanMoveNotebook;
  }

  public void setNoCanMoveNotebook(boolean noCanMoveNotebook) {
    this.noCanMoveNotebook = noCanMoveNotebook;
    setNoCanMoveNotebookIsSet(true);
  }

  public void unsetNoCanMoveNotebook() {
    __isset_vector[1] = false;
  }

  /** Returns true if field noCanMoveNotebook is set (has been assigned a value). */
  public boolean isSetNoCanMoveNotebook() {
    return __isset_vector[1];
  }

  public void setNoCanMoveNotebookIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof WorkspaceRestrictions))
      return false;
    if (this == that)
      return true;
    WorkspaceRestrictions other = (WorkspaceRestrictions) that;
    if (this.isSetNoCreateNotebooks() || other.isSetNoCreateNotebooks()) {
      if (!(this.isSetNoCreateNotebooks() && other.isSetNoCreateNotebooks()))
        return false;
      if (this.noCreateNotebooks != other.noCreateNotebooks)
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
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // noCreateNotebooks
          if (field.type == 2) {
            this.noCreateNotebooks = iprot.readBool();
            setNoCreateNotebooksIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noCanMoveNotebook
          if (field.type == 2) {
            this.noCanMoveNotebook = iprot.readBool();
            setNoCanMoveNotebookIsSet(true);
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
    if (isSetNoCreateNotebooks()) {
      oprot.writeFieldBegin(noCreateNotebooksDesc);
      oprot.writeBool(this.noCreateNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoCanMoveNotebook()) {
      oprot.writeFieldBegin(noCanMoveNotebookDesc);
      oprot.writeBool(this.noCanMoveNotebook);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("WorkspaceRestrictions(");
    boolean first = true;
    if (isSetNoCreateNotebooks()) {
      if (!first) sb.append(", ");
      sb.append("noCreateNotebooks:").append(this.noCreateNotebooks);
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
