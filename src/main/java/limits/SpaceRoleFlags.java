package limits;

/**
 * Paywall bits of a space note's state mask (the mask of flags.SpaceRoleFlags, set by the server
 * when a space of the owner's level hits a limit): 0x4 the space is over its storage quota, 0x8 the
 * space holds as many notes as its level allows, 0x10 the note is over the note-size limit, 0x20
 * the note's resources are over the limit, 0x40 the space has as many members as its level allows.
 */
public final class SpaceRoleFlags {

    public static final int FLAG_STORAGE_LIMIT = flags.SpaceRoleFlags.FLAG_STORAGE_LIMIT;
    public static final int FLAG_NOTE_COUNT_LIMIT = 0x8;
    public static final int FLAG_SIZE_LIMIT = flags.SpaceRoleFlags.FLAG_SIZE_LIMIT;
    public static final int FLAG_RESOURCE_LIMIT = flags.SpaceRoleFlags.FLAG_RESOURCE_LIMIT;
    public static final int FLAG_MEMBER_LIMIT = 0x40;

    private static final int ALL_LIMITS = FLAG_STORAGE_LIMIT | FLAG_NOTE_COUNT_LIMIT | FLAG_SIZE_LIMIT
            | FLAG_RESOURCE_LIMIT | FLAG_MEMBER_LIMIT;

    private SpaceRoleFlags() {
    }

    /** Any paywall limit is set. */
    public static boolean isLimited(int mask) {
        return (mask & ALL_LIMITS) != 0;
    }

    public static boolean isMemberLimitReached(int mask) {
        return (mask & FLAG_MEMBER_LIMIT) != 0;
    }

    public static boolean isNoteSizeLimitReached(int mask) {
        return (mask & FLAG_SIZE_LIMIT) != 0;
    }

    public static boolean isSpaceSizeLimitReached(int mask) {
        return (mask & FLAG_STORAGE_LIMIT) != 0;
    }

    public static boolean isNoteCountLimitReached(int mask) {
        return (mask & FLAG_NOTE_COUNT_LIMIT) != 0;
    }

    /** The note is over the note-size limit. */
    public static boolean isSizeLimited(int mask) {
        return isNoteSizeLimitReached(mask);
    }

    /** The note's resources are over the limit. */
    public static boolean isResourceSizeLimited(int mask) {
        return (mask & FLAG_RESOURCE_LIMIT) != 0;
    }

    /** The space holds as many notes as its level allows. */
    public static boolean isCountLimited(int mask) {
        return isNoteCountLimitReached(mask);
    }

    /** The space is over its storage quota. */
    public static boolean isQuotaLimited(int mask) {
        return isSpaceSizeLimitReached(mask);
    }
}
