/*
 * Carries a business id and name and turns them into Thrift fields 1 and 2 and back. read loops
 * over incoming fields until the stop marker, and write emits each set field before its own stop
 * marker. The id uses a separate set flag while the name uses null, so the two kinds of field are
 * tested differently in the isSet methods and in write.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The business a user belongs to. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class BusinessUserInfo implements TBase<BusinessUserInfo>, java.io.Serializable {

  private static final TField BUSINESSID_FIELD = new TField("businessId", TType.I32, (short) 1);
  private static final TField BUSINESSNAME_FIELD = new TField("businessName", TType.STRING, (short) 2);

  private int businessId;
  private boolean businessIdIsSet;
  /**
   * Null means unset, so setBusinessName(null) clears it and write then leaves field 2 out.
   */
  private String businessName;

  public BusinessUserInfo() {
  }

  /** A copy of other (lists are copied, structs shared). */
  public BusinessUserInfo(BusinessUserInfo other) {
    this.businessId = other.businessId;
    this.businessIdIsSet = other.businessIdIsSet;
    this.businessName = other.businessName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof BusinessUserInfo)) {
      return false;
    }
    BusinessUserInfo that = (BusinessUserInfo) o;
    return java.util.Objects.equals(businessId, that.businessId) && java.util.Objects.equals(businessName, that.businessName);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(businessId, businessName);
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

  public String getBusinessName() {
    return businessName;
  }

  public void setBusinessName(String value) {
    this.businessName = value;
  }

  public boolean isSetBusinessName() {
    return businessName != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      // A STOP field ends the struct, so the loop leaves before readFieldEnd, which follows only
      // real fields.
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            businessId = in.readI32();
            businessIdIsSet = true;
          } else {
            // A field with the right id but the wrong wire type is skipped rather than read, so
            // the value and its flag stay as they were.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            businessName = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Field ids other than 1 and 2 are skipped, so a sender with more fields can still be
        // read; a field 3 string, for example, is passed over and the loop goes on.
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
    if (businessName != null) {
      out.writeFieldBegin(BUSINESSNAME_FIELD);
      out.writeString(businessName);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
