package errors;

/**
 * The service failed to handle a request on its side (an internal or rate-limit failure); the
 * error code tells which.
 */
public class RequestFailedException extends ServiceError {

  public RequestFailedException() {
  }

  public RequestFailedException(ErrorCode errorCode) {
    super(errorCode);
  }
}
