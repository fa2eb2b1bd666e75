package errors;

/**
 * The service refused some contacts of a message or share (the parameter names them).
 */
public class ContactsException extends ServiceError {

  public ContactsException() {
  }

  public ContactsException(ErrorCode errorCode) {
    super(errorCode);
  }
}
