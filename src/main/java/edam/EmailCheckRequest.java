/*
 * Carries one string, the user name or e-mail to look up, as field 1. Null means it is not set.
 * read loops over the fields up to the stop marker and keeps only a string under id 1. write sends
 * that field when it is non-null and always ends with the stop marker.
 */
package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Asks the user store whether a user name or e-mail belongs to an account. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class EmailCheckRequest implements TBase<EmailCheckRequest> {

  private static final TField USERNAMEOREMAIL_FIELD = new TField("usernameOrEmail", TType.STRING, (short) 1);

  private String usernameOrEmail;

  public EmailCheckRequest() {
  }

  public String getUsernameOrEmail() {
    return usernameOrEmail;
  }

  public void setUsernameOrEmail(String value) {
    this.usernameOrEmail = value;
  }

  public boolean isSetUsernameOrEmail() {
    return usernameOrEmail != null;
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
            usernameOrEmail = in.readString();
          } else {
            // A field 1 of another type is skipped, with nesting capped at 64, so usernameOrEmail
            // keeps whatever it held before the read.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          // Unknown ids are skipped, so input that carries extra fields still reads.
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (usernameOrEmail != null) {
      out.writeFieldBegin(USERNAMEOREMAIL_FIELD);
      out.writeString(usernameOrEmail);
      out.writeFieldEnd();
    }
    // An object with no value set writes only the stop marker.
    out.writeFieldStop();
  }
}
