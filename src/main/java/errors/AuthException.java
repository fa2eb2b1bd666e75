package errors;

/**
 * The service refused the credentials or token (e.g. INVALID_AUTH).
 */
public class AuthException extends ServiceError {

  public AuthException() {
  }

  public AuthException(ErrorCode errorCode) {
    super(errorCode);
  }
}
