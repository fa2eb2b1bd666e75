/*
 * Pairs a feature name with a yes/no flag and moves them across a Thrift protocol. The name uses
 * null as its unset state, but the flag is a primitive boolean that cannot be null, so a one-slot
 * presence array records whether it was ever assigned. The setters, read, the copy constructor and
 * the unset methods all update that array. equals, write and toString consult it before touching
 * the flag's value.
 */
package utility;

/**
 * Answer of checkFeatures for one feature (by its name): whether the user may use it.
 */
public class FeatureAvailability implements com.evernote.thrift.TBase<FeatureAvailability>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField featureDesc = new com.evernote.thrift.protocol.TField("feature", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField isAvailableDesc = new com.evernote.thrift.protocol.TField("isAvailable", (byte)2, (short)2);

  private String feature;
  private boolean isAvailable;

  /** Presence bits of the primitive fields: 0 isAvailable. */
  private boolean[] __isset_vector = new boolean[1];

  public FeatureAvailability() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public FeatureAvailability(FeatureAvailability other) {
    // Presence bits are copied first, so the copy reports the same set state; the String can be
    // shared because it is immutable.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.feature != null) {
      this.feature = other.feature;
    }
    // The flag value is copied even when unset, and every reader checks the bit before using it.
    this.isAvailable = other.isAvailable;
  }

  public FeatureAvailability deepCopy() {
    return new FeatureAvailability(this);
  }

  public String getFeature() {
    return this.feature;
  }

  public void setFeature(String feature) {
    this.feature = feature;
  }

  public void unsetFeature() {
    this.feature = null;
  }

  /** Returns true if field feature is set (has been assigned a value). */
  public boolean isSetFeature() {
    return this.feature != null;
  }

  public void setFeatureIsSet(boolean value) {
    if (!value) {
      this.feature = null;
    }
  }

  /**
   * Returns false both when the flag was set to false and when it was never set; isSetIsAvailable
   * separates the two.
   */
  public boolean isIsAvailable() {
    return this.isAvailable;
  }

  public void setIsAvailable(boolean isAvailable) {
    this.isAvailable = isAvailable;
    // Marks the flag present, so even setIsAvailable(false) makes write emit the field.
    setIsAvailableIsSet(true);
  }

  public void unsetIsAvailable() {
    // Only the presence bit is cleared; the stored boolean remains, but equals, write and toString
    // ignore it.
    __isset_vector[0] = false;
  }

  /** Returns true if field isAvailable is set (has been assigned a value). */
  public boolean isSetIsAvailable() {
    return __isset_vector[0];
  }

  public void setIsAvailableIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof FeatureAvailability))
      return false;
    if (this == that)
      return true;
    FeatureAvailability other = (FeatureAvailability) that;
    if (this.isSetFeature() || other.isSetFeature()) {
      if (!(this.isSetFeature() && other.isSetFeature()))
        return false;
      if (!this.feature.equals(other.feature))
        return false;
    }
    // Flags are compared only when both are set: one set to false and one unset are unequal, while
    // two unset instances are equal whatever their stored values.
    if (this.isSetIsAvailable() || other.isSetIsAvailable()) {
      if (!(this.isSetIsAvailable() && other.isSetIsAvailable()))
        return false;
      if (this.isAvailable != other.isAvailable)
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
        case 1: // feature
          if (field.type == 11) {
            this.feature = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // isAvailable
          // Type 2 is a Thrift boolean; the bit must be raised along with the value, or write
          // would drop the field on a round trip.
          if (field.type == 2) {
            this.isAvailable = iprot.readBool();
            setIsAvailableIsSet(true);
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
    if (isSetFeature()) {
      oprot.writeFieldBegin(featureDesc);
      oprot.writeString(this.feature);
      oprot.writeFieldEnd();
    }
    // Checks the presence bit, not the value, so a flag explicitly set to false is still written.
    if (isSetIsAvailable()) {
      oprot.writeFieldBegin(isAvailableDesc);
      oprot.writeBool(this.isAvailable);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("FeatureAvailability(");
    boolean first = true;
    if (isSetFeature()) {
      if (!first) sb.append(", ");
      sb.append("feature:").append(this.feature);
      first = false;
    }
    if (isSetIsAvailable()) {
      if (!first) sb.append(", ");
      sb.append("isAvailable:").append(this.isAvailable);
      first = false;
    }
    return sb.append(")").toString();
  }
}
