/*
 * Reads and writes the service's error struct, and the subclasses only choose which kind of
 * refusal it is. read walks the fields until STOP and dispatches on the field id. It skips any
 * unknown id or wrong wire type without failing. write emits only the non-null fields and then a
 * stop marker, so a read followed by a write keeps unset fields unset. getMessage falls back to
 * the parameter when the service sent no message.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Common form of the errors the note service returns: an error code, the parameter (or message)
 * it is about, and for a missing object its identifier and key. Read and written as a Thrift
 * struct: 1 errorCode (i32), 2 parameter (string), 3 message (string), 4 identifier (string),
 * 5 key (string).
 */
abstract class ServiceError extends Exception implements TBase<ServiceError> {

  /**
   * Field descriptors used only by write; their ids must match the case labels in read.
   */
  private static final TField ERROR_CODE = new TField("errorCode", TType.I32, (short) 1);
  private static final TField PARAMETER = new TField("parameter", TType.STRING, (short) 2);
  private static final TField MESSAGE = new TField("message", TType.STRING, (short) 3);
  private static final TField IDENTIFIER = new TField("identifier", TType.STRING, (short) 4);
  private static final TField KEY = new TField("key", TType.STRING, (short) 5);

  private ErrorCode errorCode;
  private String parameter;
  private String message;
  private String identifier;
  private String key;

  ServiceError() {
  }

  ServiceError(ErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  /** Whether an error code is set (thrift style). */
  public boolean isSetErrorCode() {
    return errorCode != null;
  }

  public void setErrorCode(ErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  @Override
  public String getMessage() {
    // For example, with message null and parameter "Note.title", getMessage returns "Note.title".
    return message != null ? message : parameter;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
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
            // findByValue gives null for a number with no constant. For example, 99 leaves
            // errorCode null, so isSetErrorCode is false and write omits field 1.
            errorCode = ErrorCode.findByValue(in.readI32());
          } else {
            // The value must still be consumed so that the next readFieldBegin starts at a field
            // boundary.
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          parameter = readString(in, field);
          break;
        case 3:
          message = readString(in, field);
          break;
        case 4:
          identifier = readString(in, field);
          break;
        case 5:
          key = readString(in, field);
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      // Called after every field, including skipped ones, so the protocol's field state stays
      // balanced.
      in.readFieldEnd();
    }
  }

  private static String readString(TProtocol in, TField field) throws TException {
    if (field.type == TType.STRING) {
      return in.readString();
    }
    // A string field sent with another type is skipped and set to null, overwriting any value read
    // earlier for the same id.
    TProtocolUtil.skip(in, field.type, 64);
    return null;
  }

  @Override
  public void write(TProtocol out) throws TException {
    // A missing code writes nothing rather than a default value.
    if (errorCode != null) {
      out.writeFieldBegin(ERROR_CODE);
      out.writeI32(errorCode.getValue());
      out.writeFieldEnd();
    }
    writeString(out, PARAMETER, parameter);
    writeString(out, MESSAGE, message);
    writeString(out, IDENTIFIER, identifier);
    writeString(out, KEY, key);
    out.writeFieldStop();
  }

  private static void writeString(TProtocol out, TField field, String value) throws TException {
    if (value != null) {
      out.writeFieldBegin(field);
      out.writeString(value);
      out.writeFieldEnd();
    }
  }

  @Override
  public String toString() {
    // errorCode and parameter are always printed, even as "null"; the other three appear only when
    // set.
    return getClass().getSimpleName() + "(errorCode:" + errorCode + ", parameter:" + parameter
        + (message != null ? ", message:" + message : "")
        + (identifier != null ? ", identifier:" + identifier : "")
        + (key != null ? ", key:" + key : "") + ")";
  }
}
