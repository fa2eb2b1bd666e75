// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * An analytics event the engine asks the app to record.
 */
public class AnalyticsEvent implements com.evernote.thrift.TBase<AnalyticsEvent>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField categoryDesc = new com.evernote.thrift.protocol.TField("category", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField actionDesc = new com.evernote.thrift.protocol.TField("action", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField labelDesc = new com.evernote.thrift.protocol.TField("label", (byte)11, (short)3);

  private String category;
  private String action;
  private String label;

  public AnalyticsEvent() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public AnalyticsEvent(AnalyticsEvent other) {
    if (other.category != null) {
      this.category = other.category;
    }
    if (other.action != null) {
      this.action = other.action;
    }
    if (other.label != null) {
      this.label = other.label;
    }
  }

  public AnalyticsEvent deepCopy() {
    return new AnalyticsEvent(this);
  }

  public String getCategory() {
    return this.category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void unsetCategory() {
    this.category = null;
  }

  /** Returns true if field category is set (has been assigned a value). */
  public boolean isSetCategory() {
    return this.category != null;
  }

  public void setCategoryIsSet(boolean value) {
    if (!value) {
      this.category = null;
    }
  }

  public String getAction() {
    return this.action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void unsetAction() {
    this.action = null;
  }

  /** Returns true if field action is set (has been assigned a value). */
  public boolean isSetAction() {
    return this.action != null;
  }

  public void setActionIsSet(boolean value) {
    if (!value) {
      this.action = null;
    }
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void unsetLabel() {
    this.label = null;
  }

  /** Returns true if field label is set (has been assigned a value). */
  public boolean isSetLabel() {
    return this.label != null;
  }

  public void setLabelIsSet(boolean value) {
    if (!value) {
      this.label = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof AnalyticsEvent))
      return false;
    if (this == that)
      return true;
    AnalyticsEvent other = (AnalyticsEvent) that;
    if (this.isSetCategory() || other.isSetCategory()) {
      if (!(this.isSetCategory() && other.isSetCategory()))
        return false;
      if (!this.category.equals(other.category))
        return false;
    }
    if (this.isSetAction() || other.isSetAction()) {
      if (!(this.isSetAction() && other.isSetAction()))
        return false;
      if (!this.action.equals(other.action))
        return false;
    }
    if (this.isSetLabel() || other.isSetLabel()) {
      if (!(this.isSetLabel() && other.isSetLabel()))
        return false;
      if (!this.label.equals(other.label))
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
   * This stub reads fields without the readStructBegin, readStructEnd and validate calls that
   * generated Thrift structs make. Generated code wraps the field loop in readStructBegin and
   * readStructEnd, then runs validate.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // category
          if (field.type == 11) {
            this.category = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // action
          if (field.type == 11) {
            this.action = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // label
          if (field.type == 11) {
            this.label = iprot.readString();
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

  /**
   * This stub writes only the fields and the stop marker. Generated Thrift structs first call
   * validate and writeStructBegin, and finish with writeStructEnd.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetCategory()) {
      oprot.writeFieldBegin(categoryDesc);
      oprot.writeString(this.category);
      oprot.writeFieldEnd();
    }
    if (isSetAction()) {
      oprot.writeFieldBegin(actionDesc);
      oprot.writeString(this.action);
      oprot.writeFieldEnd();
    }
    if (isSetLabel()) {
      oprot.writeFieldBegin(labelDesc);
      oprot.writeString(this.label);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AnalyticsEvent(");
    boolean first = true;
    if (isSetCategory()) {
      if (!first) sb.append(", ");
      sb.append("category:").append(this.category);
      first = false;
    }
    if (isSetAction()) {
      if (!first) sb.append(", ");
      sb.append("action:").append(this.action);
      first = false;
    }
    if (isSetLabel()) {
      if (!first) sb.append(", ");
      sb.append("label:").append(this.label);
      first = false;
    }
    return sb.append(")").toString();
  }
}
