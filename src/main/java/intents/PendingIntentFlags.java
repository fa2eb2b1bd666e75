package intents;

/** PendingIntent flag helper under the name some callers use. */
public final class PendingIntentFlags {
    private PendingIntentFlags() {
    }

    /** [flags] with FLAG_MUTABLE or FLAG_IMMUTABLE added as the platform requires. */
    public static int of(int flags, boolean mutable) {
        return app.pendingflags.PendingIntentFlags.applyMutabilityFlag(flags, mutable);
    }
}
