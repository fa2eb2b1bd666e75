package text;

/**
 * Starts a string builder with some text.
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    /** A builder holding start ("null" for null, as StringBuilder.append does). */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }
}
