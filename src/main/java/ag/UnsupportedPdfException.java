package ag;

import java.io.IOException;

/**
 * The PDF uses features (such as encryption) that the markup tools cannot open.
 */
public class UnsupportedPdfException extends IOException {

    public UnsupportedPdfException(String message) {
        super(message);
    }

    public UnsupportedPdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
