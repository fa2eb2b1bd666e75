/*
 * Carries a device's push registration id and a shared secret as a Thrift struct. read stores
 * fields 1 and 2 until the stop marker and skips anything else. write emits whichever of the two
 * is non-null and then the stop marker.
 */
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A device's push registration: the push (GCM) registration id sent to the user store, and the
 * shared secret the server gives back for verifying pushed messages. Read and written as a Thrift
 * struct (fields numbered in declaration order; unset fields are left out).
 */
public class PushRegistration implements TBase<PushRegistration> {

  private static final TField GCMREGISTRATIONID_FIELD = new TField("gcmRegistrationId", TType.STRING, (short) 1);
  private static final TField SHAREDSECRET_FIELD = new TField("sharedSecret", TType.STRING, (short) 2);

  private String gcmRegistrationId;
  /**
   * Kept as raw bytes. read and write use the binary calls, while the descriptor type is STRING,
   * the Thrift wire type that binary values share.
   */
  private byte[] sharedSecret;

  public PushRegistration() {
  }

  public String getGcmRegistrationId() {
    return gcmRegistrationId;
  }

  public void setGcmRegistrationId(String value) {
    this.gcmRegistrationId = value;
  }

  public boolean isSetGcmRegistrationId() {
    return gcmRegistrationId != null;
  }

  /**
   * Returns the stored array itself, so a caller that changes its contents changes what write
   * sends.
   */
  public byte[] getSharedSecret() {
    return sharedSecret;
  }

  public void setSharedSecret(byte[] value) {
    this.sharedSecret = value;
  }

  public boolean isSetSharedSecret() {
    return sharedSecret != null;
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
          if (field.type == TType.STRING) {
            gcmRegistrationId = in.readString();
          } else {
            // A wrongly typed field 1 is skipped with a nesting limit of 64, leaving
            // gcmRegistrationId as it was.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            sharedSecret = in.readBinary();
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
    if (gcmRegistrationId != null) {
      out.writeFieldBegin(GCMREGISTRATIONID_FIELD);
      out.writeString(gcmRegistrationId);
      out.writeFieldEnd();
    }
    if (sharedSecret != null) {
      out.writeFieldBegin(SHAREDSECRET_FIELD);
      out.writeBinary(sharedSecret);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
