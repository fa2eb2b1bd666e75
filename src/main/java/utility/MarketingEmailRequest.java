/*
 * Carries one optional enum value through a Thrift protocol. It is sent as its integer code and
 * turned back into the enum on read. A null field means unset, and equals, write and toString all
 * go by that null check.
 */
package utility;

/**
 * Asks the service to send the user a marketing e-mail of the given type.
 */
public class MarketingEmailRequest implements com.evernote.thrift.TBase<MarketingEmailRequest>, java.io.Serializable, Cloneable {
  private static final com.evernote.thrift.protocol.TField marketingEmailTypeDesc = new com.evernote.thrift.protocol.TField("marketingEmailType", (byte)8, (short)1);

  private MarketingEmailType marketingEmailType;

  public MarketingEmailRequest() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public MarketingEmailRequest(MarketingEmailRequest other) {
    if (other.marketingEmailType != null) {
      // Enum constants are singletons, so sharing the reference is a full copy.
      this.marketingEmailType = other.marketingEmailType;
    }
  }

  public MarketingEmailRequest deepCopy() {
    return new MarketingEmailRequest(this);
  }

  public MarketingEmailType getMarketingEmailType() {
    return this.marketingEmailType;
  }

  public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
    this.marketingEmailType = marketingEmailType;
  }

  public void unsetMarketingEmailType() {
    this.marketingEmailType = null;
  }

  /** Returns true if field marketingEmailType is set (has been assigned a value). */
  public boolean isSetMarketingEmailType() {
    return this.marketingEmailType != null;
  }

  public void setMarketingEmailTypeIsSet(boolean value) {
    // Only false has an effect here, clearing the type; a value must be given through
    // setMarketingEmailType to make the field set.
    if (!value) {
      this.marketingEmailType = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MarketingEmailRequest))
      return false;
    if (this == that)
      return true;
    MarketingEmailRequest other = (MarketingEmailRequest) that;
    if (this.isSetMarketingEmailType() || other.isSetMarketingEmailType()) {
      if (!(this.isSetMarketingEmailType() && other.isSetMarketingEmailType()))
        return false;
      // Reached only when both sides are set, so the left side cannot be null.
      if (!this.marketingEmailType.equals(other.marketingEmailType))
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
        case 1: // marketingEmailType
          if (field.type == 8) {
            // Type 8 is a 32-bit integer; findByValue returns null for a code it does not know,
            // such as 2, which leaves the field unset after reading.
            this.marketingEmailType = MarketingEmailType.findByValue(iprot.readI32());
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
    if (isSetMarketingEmailType()) {
      oprot.writeFieldBegin(marketingEmailTypeDesc);
      // getValue turns the constant into its wire code; DESKTOP_UPSELL, for example, is written as
      // 1.
      oprot.writeI32(this.marketingEmailType.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MarketingEmailRequest(");
    boolean first = true;
    if (isSetMarketingEmailType()) {
      if (!first) sb.append(", ");
      sb.append("marketingEmailType:").append(this.marketingEmailType);
      first = false;
    }
    return sb.append(")").toString();
  }
}
