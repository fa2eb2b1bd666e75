package strings;

/**
 * Starts a StringBuilder with a first piece of text, for building log and message lines.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder start(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startWith(String start) {
        return new StringBuilder(start);
    }
}
