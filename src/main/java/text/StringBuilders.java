package text;

/**
 * Small helpers for building log messages.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A new builder that starts with the text. */
    public static StringBuilder start(String text) {
        return new StringBuilder(text == null ? "" : text);
    }
}
