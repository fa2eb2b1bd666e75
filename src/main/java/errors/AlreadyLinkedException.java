package errors;

/**
 * The service could not find or link the object (identifier and key name it), or it is linked already.
 */
public class AlreadyLinkedException extends ServiceError {

  public AlreadyLinkedException() {
  }

  public AlreadyLinkedException(ErrorCode errorCode) {
    super(errorCode);
  }
}
