package torvira;

/** Exception thrown when no font exists to display a string. */
public class FontNotFoundException extends Exception {

    /**
     * Carries no message or cause.
     */
    public FontNotFoundException() {
    }
}
