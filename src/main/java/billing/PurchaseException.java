/*
 * Carries a PurchaseApi.ResponseCode as a checked exception, built either from a code constant or
 * from its name.
 */
package billing;

/**
 * Exception for In-app-purchase
 */
public class PurchaseException extends Exception {

  private static final long serialVersionUID = 1L;
  private PurchaseApi.ResponseCode mRespCode;

  public PurchaseException(String errorCode) {
    super("Got error response code: " + errorCode);
    // valueOf throws IllegalArgumentException when the name matches no constant.
    mRespCode = PurchaseApi.ResponseCode.valueOf(errorCode);
  }

  public PurchaseApi.ResponseCode getErrorCode() {
    return mRespCode;
  }

  public PurchaseException(PurchaseApi.ResponseCode errorCode) {
    super("Got error response code: " + errorCode);
    mRespCode = errorCode;
  }
}
