package flags;

/**
 * Bit helpers for a note's role flags and state mask: 0x1 marks a note waiting to sync, 0x4 an
 * over-storage note, 0x10 an over-size note and 0x20 a note whose resources are over the limit.
 * The mask operations set orMask first and then clear andNotMask (see app.flags.SpaceRoleFlags).
 */
public final class SpaceRoleFlags {

    public static final int FLAG_PENDING = 0x1;
    public static final int FLAG_STORAGE_LIMIT = 0x4;
    public static final int FLAG_SIZE_LIMIT = 0x10;
    public static final int FLAG_RESOURCE_LIMIT = 0x20;

    private SpaceRoleFlags() {
    }

    public static int applyMask(int flags, int orMask, int andNotMask) {
        return app.flags.SpaceRoleFlags.applyMask(flags, orMask, andNotMask);
    }

    public static int apply(int flags, int orMask, int andNotMask) {
        return applyMask(flags, orMask, andNotMask);
    }

    public static int combineFlags(int flags, int orMask, int andNotMask) {
        return applyMask(flags, orMask, andNotMask);
    }

    public static int computeStateMask(int flags, int orMask, int andNotMask) {
        return applyMask(flags, orMask, andNotMask);
    }

    /** The note still waits to be synced. */
    public static boolean isSet(int stateMask) {
        return (stateMask & FLAG_PENDING) != 0;
    }

    /** The note was marked as over the storage limit. */
    public static boolean isFlagSet(int stateMask) {
        return (stateMask & FLAG_STORAGE_LIMIT) != 0;
    }

    public static boolean isStorageLimitExceeded(int flags) {
        return (flags & FLAG_STORAGE_LIMIT) != 0;
    }

    public static boolean isSizeLimitExceeded(int flags) {
        return (flags & FLAG_SIZE_LIMIT) != 0;
    }

    public static boolean isResourceLimitExceeded(int flags) {
        return (flags & FLAG_RESOURCE_LIMIT) != 0;
    }

    /**
     * The note's content was found broken (the state-mask bit that app.flags.SpaceRoleFlags
     * .requiresDialog reads: opening the note shows the repair dialog until the corruption is
     * cleared).
     */
    public static boolean isCorrupted(int stateMask) {
        return app.flags.SpaceRoleFlags.requiresDialog(stateMask);
    }
}
