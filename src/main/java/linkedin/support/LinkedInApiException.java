/*
 * Checked exception adding nothing to Exception; its four constructors pass message and cause
 * straight to the superclass.
 */
package linkedin.support;

public class LinkedInApiException extends Exception {

    public LinkedInApiException() {
    }

    public LinkedInApiException(String message) {
        super(message);
    }

    public LinkedInApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public LinkedInApiException(Throwable cause) {
        super(cause);
    }
}
