/*
 * Holds one optional integer, the business id, and moves it through a Thrift protocol. read fills
 * the field from incoming fields, and write emits it only when set, ending with a stop marker. The
 * value and its set flag change together, both in the setter and in read, so a new field must keep
 * that pairing for write to see it.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Billing facts of a user; here only the business the account is billed to. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class Accounting implements TBase<Accounting>, java.io.Serializable {

  private static final TField BUSINESSID_FIELD = new TField("businessId", TType.I32, (short) 1);

  private int businessId;
  /**
   * True once a value was given through setBusinessId or read, because an int cannot hold null.
   * write sends field 1 only while this is true, so a business id of 0 that was set is still
   * written.
   */
  private boolean businessIdIsSet;

  public Accounting() {
  }

  /** A copy of other (lists are copied, structs shared). */
  public Accounting(Accounting other) {
    this.businessId = other.businessId;
    this.businessIdIsSet = other.businessIdIsSet;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Accounting)) {
      return false;
    }
    Accounting that = (Accounting) o;
    // Compares the value alone, and hashCode hashes the same value, so objects equal here hash
    // alike.
    return java.util.Objects.equals(businessId, that.businessId);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(businessId);
  }

  public int getBusinessId() {
    return businessId;
  }

  public void setBusinessId(int value) {
    this.businessId = value;
    this.businessIdIsSet = true;
  }

  public boolean isSetBusinessId() {
    return businessIdIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            businessId = in.readI32();
            businessIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (businessIdIsSet) {
      out.writeFieldBegin(BUSINESSID_FIELD);
      out.writeI32(businessId);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
