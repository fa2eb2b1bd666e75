package validation;

/** A write was attempted without its required parts (e.g. a provider write without table or where). */
public class ValidationException extends Exception {
    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
}
