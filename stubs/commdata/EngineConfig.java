// Stand-in for the vendor's in-app messaging engine data types: a Thrift struct written from its callers.
package commdata;

/**
 * Engine settings that come with a message list.
 */
public class EngineConfig implements com.evernote.thrift.TBase<EngineConfig>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField cooldownPeriodMillisDesc = new com.evernote.thrift.protocol.TField("cooldownPeriodMillis", (byte)10, (short)1);

  private long cooldownPeriodMillis;

  /** Presence bits of the primitive fields: 0 cooldownPeriodMillis. */
  private boolean[] __isset_vector = new boolean[1];

  public EngineConfig() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public EngineConfig(EngineConfig other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.cooldownPeriodMillis = other.cooldownPeriodMillis;
  }

  public EngineConfig deepCopy() {
    return new EngineConfig(this);
  }

  public long getCooldownPeriodMillis() {
    return this.cooldownPeriodMillis;
  }

  public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
    this.cooldownPeriodMillis = cooldownPeriodMillis;
    setCooldownPeriodMillisIsSet(true);
  }

  public void unsetCooldownPeriodMillis() {
    __isset_vector[0] = false;
  }

  /** Returns true if field cooldownPeriodMillis is set (has been assigned a value). */
  public boolean isSetCooldownPeriodMillis() {
    return __isset_vector[0];
  }

  public void setCooldownPeriodMillisIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof EngineConfig))
      return false;
    if (this == that)
      return true;
    EngineConfig other = (EngineConfig) that;
    if (this.isSetCooldownPeriodMillis() || other.isSetCooldownPeriodMillis()) {
      if (!(this.isSetCooldownPeriodMillis() && other.isSetCooldownPeriodMillis()))
        return false;
      if (this.cooldownPeriodMillis != other.cooldownPeriodMillis)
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
        case 1: // cooldownPeriodMillis
          if (field.type == 10) {
            this.cooldownPeriodMillis = iprot.readI64();
            setCooldownPeriodMillisIsSet(true);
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
    if (isSetCooldownPeriodMillis()) {
      oprot.writeFieldBegin(cooldownPeriodMillisDesc);
      oprot.writeI64(this.cooldownPeriodMillis);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("EngineConfig(");
    boolean first = true;
    if (isSetCooldownPeriodMillis()) {
      if (!first) sb.append(", ");
      sb.append("cooldownPeriodMillis:").append(this.cooldownPeriodMillis);
      first = false;
    }
    return sb.append(")").toString();
  }
}
