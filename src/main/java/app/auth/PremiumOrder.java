/*
 * Describes one premium purchase order and converts it to and from a Thrift field stream. The
 * three leading string fields and orderNumber count as present when non-null. unitPrice and
 * paymentMethodId are primitives, so they track presence in __isset_vector instead. read fills
 * fields from the stream and then calls validate, and write calls validate before emitting
 * anything, so both directions demand every field except orderNumber. The five-argument
 * constructor fills all required fields in a single call.
 */
package app.auth;

public class PremiumOrder implements com.evernote.thrift.TBase<PremiumOrder> {
  /**
   * Wire type 11 marks a string and 8 a 32-bit integer. The ids 1 to 6 here must stay in step with
   * the case labels in read.
   */
  private static final com.evernote.thrift.protocol.TField premiumCommerceServiceDesc = new com.evernote.thrift.protocol.TField("premiumCommerceService", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField premiumServiceSKUDesc = new com.evernote.thrift.protocol.TField("premiumServiceSKU", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField currencyDesc = new com.evernote.thrift.protocol.TField("currency", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField unitPriceDesc = new com.evernote.thrift.protocol.TField("unitPrice", (byte)8, (short)4);
  private static final com.evernote.thrift.protocol.TField paymentMethodIdDesc = new com.evernote.thrift.protocol.TField("paymentMethodId", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField orderNumberDesc = new com.evernote.thrift.protocol.TField("orderNumber", (byte)11, (short)6);

  private String premiumCommerceService;
  private String premiumServiceSKU;
  private String currency;
  private int unitPrice;
  private int paymentMethodId;
  private String orderNumber;

  /**
   * Slot 0 records whether unitPrice was supplied and slot 1 records paymentMethodId. The string
   * fields need no slot, because null already means absent for them.
   */
  private boolean[] __isset_vector = new boolean[2];

  public boolean isSetPremiumCommerceService() {
    return this.premiumCommerceService != null;
  }

  public boolean isSetPremiumServiceSKU() {
    return this.premiumServiceSKU != null;
  }

  public boolean isSetCurrency() {
    return this.currency != null;
  }

  public boolean isSetUnitPrice() {
    return __isset_vector[0];
  }

  public void setUnitPriceIsSet(boolean isSet) {
    __isset_vector[0] = isSet;
  }

  public boolean isSetPaymentMethodId() {
    return __isset_vector[1];
  }

  public void setPaymentMethodIdIsSet(boolean isSet) {
    __isset_vector[1] = isSet;
  }

  public boolean isSetOrderNumber() {
    return this.orderNumber != null;
  }

  public PremiumOrder() {
  }

  /**
   * Leaves orderNumber null, so write omits it. The result passes validate whenever the three
   * strings given are non-null, since both integers are marked present here.
   */
  public PremiumOrder(
    String premiumCommerceService,
    String premiumServiceSKU,
    String currency,
    int unitPrice,
    int paymentMethodId)
  {
    this();
    this.premiumCommerceService = premiumCommerceService;
    this.premiumServiceSKU = premiumServiceSKU;
    this.currency = currency;
    this.unitPrice = unitPrice;
    setUnitPriceIsSet(true);
    this.paymentMethodId = paymentMethodId;
    setPaymentMethodIdIsSet(true);
  }

  public String getPremiumCommerceService() {
    return this.premiumCommerceService;
  }

  public void setPremiumCommerceService(String premiumCommerceService) {
    this.premiumCommerceService = premiumCommerceService;
  }

  /**
   * Only false has an effect, clearing the field to null. True cannot mark a string present, so
   * use the setter with a value instead; passing null to that setter unsets the field the same
   * way. The other three string IsSet setters work identically.
   */
  public void setPremiumCommerceServiceIsSet(boolean isSet) {
    if (!isSet) {
      this.premiumCommerceService = null;
    }
  }

  public String getPremiumServiceSKU() {
    return this.premiumServiceSKU;
  }

  public void setPremiumServiceSKU(String premiumServiceSKU) {
    this.premiumServiceSKU = premiumServiceSKU;
  }

  public void setPremiumServiceSKUIsSet(boolean isSet) {
    if (!isSet) {
      this.premiumServiceSKU = null;
    }
  }

  public String getCurrency() {
    return this.currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setCurrencyIsSet(boolean isSet) {
    if (!isSet) {
      this.currency = null;
    }
  }

  public int getUnitPrice() {
    return this.unitPrice;
  }

  /**
   * Always marks unitPrice present, so a price of 0 set here still passes validate.
   */
  public void setUnitPrice(int unitPrice) {
    this.unitPrice = unitPrice;
    setUnitPriceIsSet(true);
  }

  public int getPaymentMethodId() {
    return this.paymentMethodId;
  }

  public void setPaymentMethodId(int paymentMethodId) {
    this.paymentMethodId = paymentMethodId;
    setPaymentMethodIdIsSet(true);
  }

  public String getOrderNumber() {
    return this.orderNumber;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public void setOrderNumberIsSet(boolean isSet) {
    if (!isSet) {
      this.orderNumber = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof PremiumOrder))
      return false;
    if (this == that)
      return true;

    PremiumOrder otherStruct = (PremiumOrder)that;

    // Each string field matches when it is null on both sides, or non-null on both and equal by
    // String.equals. The presence test rules out a null receiver before equals is called.
    boolean this_present_premiumCommerceService = true && this.isSetPremiumCommerceService();
    boolean that_present_premiumCommerceService = true && otherStruct.isSetPremiumCommerceService();
    if (this_present_premiumCommerceService || that_present_premiumCommerceService) {
      if (!(this_present_premiumCommerceService && that_present_premiumCommerceService))
        return false;
      if (!this.premiumCommerceService.equals(otherStruct.premiumCommerceService))
        return false;
    }

    boolean this_present_premiumServiceSKU = true && this.isSetPremiumServiceSKU();
    boolean that_present_premiumServiceSKU = true && otherStruct.isSetPremiumServiceSKU();
    if (this_present_premiumServiceSKU || that_present_premiumServiceSKU) {
      if (!(this_present_premiumServiceSKU && that_present_premiumServiceSKU))
        return false;
      if (!this.premiumServiceSKU.equals(otherStruct.premiumServiceSKU))
        return false;
    }

    boolean this_present_currency = true && this.isSetCurrency();
    boolean that_present_currency = true && otherStruct.isSetCurrency();
    if (this_present_currency || that_present_currency) {
      if (!(this_present_currency && that_present_currency))
        return false;
      if (!this.currency.equals(otherStruct.currency))
        return false;
    }

    // Both integers are compared by value regardless of their presence flags. Example: two orders
    // that never set unitPrice, each holding the default 0, match here, and so does an order with
    // an explicit price of 0 against one with none.
    boolean this_present_unitPrice = true;
    boolean that_present_unitPrice = true;
    if (this_present_unitPrice || that_present_unitPrice) {
      if (!(this_present_unitPrice && that_present_unitPrice))
        return false;
      if (this.unitPrice != otherStruct.unitPrice)
        return false;
    }

    boolean this_present_paymentMethodId = true;
    boolean that_present_paymentMethodId = true;
    if (this_present_paymentMethodId || that_present_paymentMethodId) {
      if (!(this_present_paymentMethodId && that_present_paymentMethodId))
        return false;
      if (this.paymentMethodId != otherStruct.paymentMethodId)
        return false;
    }

    boolean this_present_orderNumber = true && this.isSetOrderNumber();
    boolean that_present_orderNumber = true && otherStruct.isSetOrderNumber();
    if (this_present_orderNumber || that_present_orderNumber) {
      if (!(this_present_orderNumber && that_present_orderNumber))
        return false;
      if (!this.orderNumber.equals(otherStruct.orderNumber))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant 0 for every instance, which agrees with equals since equal objects always share it.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Reads until the type-0 stop marker. Fields missing from the stream keep their earlier
    // values, so on a reused object validate at the end sees old and newly read data together.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == 0) {
        break;
      }

      // type 11 is a string field, type 8 a 32-bit integer
      switch (field.id) {
        // A field whose wire type differs from the expected one is skipped and the field keeps its
        // prior state, which on a fresh object later makes validate fail for any required field.
        case 1: /* PREMIUM_COMMERCE_SERVICE */
          if (field.type == 11) {
            this.premiumCommerceService = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: /* PREMIUM_SERVICE_S_K_U */
          if (field.type == 11) {
            this.premiumServiceSKU = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: /* CURRENCY */
          if (field.type == 11) {
            this.currency = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: /* UNIT_PRICE */
          if (field.type == 8) {
            this.unitPrice = iprot.readI32();
            setUnitPriceIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: /* PAYMENT_METHOD_ID */
          if (field.type == 8) {
            this.paymentMethodId = iprot.readI32();
            setPaymentMethodIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: /* ORDER_NUMBER */
          if (field.type == 11) {
            this.orderNumber = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }

    // Runs only after the whole struct is consumed and throws TProtocolException if a required
    // field is still absent. orderNumber is never checked. Example: on a fresh object, a stream
    // carrying ids 1 to 4 only fails on paymentMethodId.
    validate();
  }

  /**
   * The field stop marker is written through oprot itself, so it need not be a TBinaryProtocol.
   */
  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // A failing order throws here before any field is written to oprot. Once this passes, the
    // three null checks below always succeed.
    validate();

    if (this.premiumCommerceService != null) {
      oprot.writeFieldBegin(premiumCommerceServiceDesc);
      oprot.writeString(this.premiumCommerceService);
    }
    if (this.premiumServiceSKU != null) {
      oprot.writeFieldBegin(premiumServiceSKUDesc);
      oprot.writeString(this.premiumServiceSKU);
    }
    if (this.currency != null) {
      oprot.writeFieldBegin(currencyDesc);
      oprot.writeString(this.currency);
    }
    // Both integers are written unconditionally; validate has already required their presence
    // flags.
    oprot.writeFieldBegin(unitPriceDesc);
    oprot.writeI32(this.unitPrice);
    oprot.writeFieldBegin(paymentMethodIdDesc);
    oprot.writeI32(this.paymentMethodId);
    // orderNumber is optional, so it is written only when non-null.
    if (this.orderNumber != null) {
      if (isSetOrderNumber()) {
        oprot.writeFieldBegin(orderNumberDesc);
        oprot.writeString(this.orderNumber);
      }
    }
    // field stop marker
    oprot.writeFieldStop();
  }

  /**
   * Strings are copied by reference, which is enough because String is immutable. Presence of the
   * two integers carries over through the array copy.
   */
  public PremiumOrder(PremiumOrder other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetPremiumCommerceService()) {
      this.premiumCommerceService = other.premiumCommerceService;
    }
    if (other.isSetPremiumServiceSKU()) {
      this.premiumServiceSKU = other.premiumServiceSKU;
    }
    if (other.isSetCurrency()) {
      this.currency = other.currency;
    }
    this.unitPrice = other.unitPrice;
    this.paymentMethodId = other.paymentMethodId;
    if (other.isSetOrderNumber()) {
      this.orderNumber = other.orderNumber;
    }
  }

  /**
   * Checks the required fields in declaration order and throws on the first one missing. The
   * message appends toString(), which this class does not override, so with hashCode fixed at 0 it
   * ends in app.auth.PremiumOrder@0 instead of listing field values.
   */
  public void validate() throws com.evernote.thrift.TException {
    if (!isSetPremiumCommerceService()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'premiumCommerceService' is unset! Struct:" + toString());
    }

    if (!isSetPremiumServiceSKU()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'premiumServiceSKU' is unset! Struct:" + toString());
    }

    if (!isSetCurrency()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'currency' is unset! Struct:" + toString());
    }

    if (!isSetUnitPrice()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'unitPrice' is unset! Struct:" + toString());
    }

    if (!isSetPaymentMethodId()) {
      throw new com.evernote.thrift.protocol.TProtocolException("Required field 'paymentMethodId' is unset! Struct:" + toString());
    }

  }

}
