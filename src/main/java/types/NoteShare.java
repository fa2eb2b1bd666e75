/*
 * Holds one share of a note: who shared it, the recipient as a nested struct, the privilege level
 * and three service timestamps, and converts them to and from Thrift fields 1 to 6. read walks the
 * fields until the stop marker. It builds a new nested struct for field 2 through readStruct and
 * maps field 3's integer through NotePrivilege.findByValue. write emits the fields in id order,
 * each only when set. Numbers track set state with their own flags, objects with null.
 */
package types;

import app.auth.NotePrivilege;
import app.auth.UserInfo2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One share of a single note with one recipient, as the service reports it (EDAM SharedNote). Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class NoteShare implements TBase<NoteShare> {

  private static final TField SHARERUSERID_FIELD = new TField("sharerUserId", TType.I32, (short) 1);
  private static final TField RECIPIENTIDENTITY_FIELD = new TField("recipientIdentity", TType.STRUCT, (short) 2);
  private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);
  private static final TField SERVICECREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 4);
  private static final TField SERVICEUPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 5);
  private static final TField SERVICEASSIGNED_FIELD = new TField("serviceAssigned", TType.I64, (short) 6);

  private int sharerUserId;
  /**
   * Needed because 0 is a valid int. The setter and read both raise it and nothing here lowers it,
   * so once set a field stays set on this object.
   */
  private boolean sharerUserIdIsSet;
  private UserInfo2 recipientIdentity;
  /**
   * Stored as the enum and null when unset; write turns it back into a number with getValue, so
   * read and write pass through the same enum mapping.
   */
  private NotePrivilege privilege;
  /**
   * The three timestamps are raw 64-bit values kept exactly as read; nothing here converts their
   * units.
   */
  private long serviceCreated;
  private boolean serviceCreatedIsSet;
  private long serviceUpdated;
  private boolean serviceUpdatedIsSet;
  private long serviceAssigned;
  private boolean serviceAssignedIsSet;

  public NoteShare() {
  }

  public int getSharerUserId() {
    return sharerUserId;
  }

  public void setSharerUserId(int value) {
    this.sharerUserId = value;
    this.sharerUserIdIsSet = true;
  }

  public boolean isSetSharerUserId() {
    return sharerUserIdIsSet;
  }

  public UserInfo2 getRecipientIdentity() {
    return recipientIdentity;
  }

  public void setRecipientIdentity(UserInfo2 value) {
    this.recipientIdentity = value;
  }

  public boolean isSetRecipientIdentity() {
    return recipientIdentity != null;
  }

  public NotePrivilege getPrivilege() {
    return privilege;
  }

  public void setPrivilege(NotePrivilege value) {
    this.privilege = value;
  }

  public boolean isSetPrivilege() {
    return privilege != null;
  }

  public long getServiceCreated() {
    return serviceCreated;
  }

  public void setServiceCreated(long value) {
    this.serviceCreated = value;
    this.serviceCreatedIsSet = true;
  }

  public boolean isSetServiceCreated() {
    return serviceCreatedIsSet;
  }

  public long getServiceUpdated() {
    return serviceUpdated;
  }

  public void setServiceUpdated(long value) {
    this.serviceUpdated = value;
    this.serviceUpdatedIsSet = true;
  }

  public boolean isSetServiceUpdated() {
    return serviceUpdatedIsSet;
  }

  public long getServiceAssigned() {
    return serviceAssigned;
  }

  public void setServiceAssigned(long value) {
    this.serviceAssigned = value;
    this.serviceAssignedIsSet = true;
  }

  public boolean isSetServiceAssigned() {
    return serviceAssignedIsSet;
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
            sharerUserId = in.readI32();
            sharerUserIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            // A fresh UserInfo2 is filled each time, so a second field 2 in the same input
            // replaces the earlier recipient instead of merging into it.
            recipientIdentity = readStruct(new UserInfo2(), in);
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // Whatever findByValue returns is stored, and isSetPrivilege reports the field as set
            // only when that result is non-null.
            privilege = NotePrivilege.findByValue(in.readI32());
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I64) {
            serviceCreated = in.readI64();
            serviceCreatedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.I64) {
            serviceUpdated = in.readI64();
            serviceUpdatedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 6:
          if (field.type == TType.I64) {
            serviceAssigned = in.readI64();
            serviceAssignedIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Unknown ids are skipped, so inputs carrying extra fields still read.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (sharerUserIdIsSet) {
      out.writeFieldBegin(SHARERUSERID_FIELD);
      out.writeI32(sharerUserId);
      out.writeFieldEnd();
    }
    if (recipientIdentity != null) {
      out.writeFieldBegin(RECIPIENTIDENTITY_FIELD);
      // The nested struct writes its own content between this field's begin and end.
      recipientIdentity.write(out);
      out.writeFieldEnd();
    }
    if (privilege != null) {
      out.writeFieldBegin(PRIVILEGE_FIELD);
      out.writeI32(privilege.getValue());
      out.writeFieldEnd();
    }
    if (serviceCreatedIsSet) {
      out.writeFieldBegin(SERVICECREATED_FIELD);
      out.writeI64(serviceCreated);
      out.writeFieldEnd();
    }
    if (serviceUpdatedIsSet) {
      out.writeFieldBegin(SERVICEUPDATED_FIELD);
      out.writeI64(serviceUpdated);
      out.writeFieldEnd();
    }
    if (serviceAssignedIsSet) {
      out.writeFieldBegin(SERVICEASSIGNED_FIELD);
      out.writeI64(serviceAssigned);
      out.writeFieldEnd();
    }
    // The stop marker is written even when no field is set, so an empty NoteShare goes out as a
    // bare stop and reads back with every field unset.
    out.writeFieldStop();
  }

  /**
   * Reads into the given struct and hands the same instance back, so a new struct can be built and
   * filled in one expression.
   */
  private static <S extends TBase<?>> S readStruct(S struct, TProtocol in) throws TException {
    struct.read(in);
    return struct;
  }
}
