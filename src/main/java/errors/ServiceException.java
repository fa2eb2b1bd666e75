package errors;

/**
 * A request the service refused: bad data, missing permission, limits, conflicts (error code and parameter).
 */
public class ServiceException extends ServiceError {

  public ServiceException() {
  }

  public ServiceException(ErrorCode errorCode) {
    super(errorCode);
  }
}
