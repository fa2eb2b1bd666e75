package providers;

/** A purchase provider could not be created or reached. */
public class PurchaseProviderException extends Exception {

    public PurchaseProviderException(String message) {
        super(message);
    }

    public PurchaseProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
