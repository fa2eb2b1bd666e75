package appending;

/** Appends several pieces to a builder in one call (e.g. the parts of an SQL clause). */
public final class StringAppender {

    private StringAppender() {
    }

    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
