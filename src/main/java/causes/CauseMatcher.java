package causes;

/**
 * Tells which cause asked for a clean-up of stored searches (offline search): 1 personal
 * changes, 2 business changes, 3 one linked notebook, 4 everything.
 */
public final class CauseMatcher {
    private CauseMatcher() {
    }

    /** True when cause is the expected cause. */
    public static boolean matches(int cause, int expected) {
        return cause == expected;
    }
}
