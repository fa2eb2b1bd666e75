package app.pendingflags;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Helps to handle the differences in PendingIntent flags between API
 * versions.
 * <p>
 * {@code PendingIntent.FLAG_MUTABLE} is only applied on API 31 or higher.
 * {@code PendingIntent.FLAG_IMMUTABLE} is applied on every API version.
 */
public class PendingIntentFlags {

    /**
     * Apply the mutability flag that fits the device's Android API version.
     *
     * @param existingFlags existing PendingIntent flags.
     * @param mutable       {@code true} sets the {@code PendingIntent.FLAG_MUTABLE} flag on API 31 or higher.
     *                      {@code false} sets the {@code PendingIntent.FLAG_IMMUTABLE} flag.
     * @return The {@code existingFlags} param with the {@code FLAG_MUTABLE} or
     * {@code FLAG_IMMUTABLE} flag set. Is {@code existingFlags} unchanged for a
     * mutable request on devices running an API version below 31.
     */
    public static int applyMutabilityFlag(int existingFlags, boolean mutable) {
        // FLAG_MUTABLE is only defined from API 31, so the mutable branch returns early below that
        // level instead of OR-ing in a flag the platform does not have.
        int desiredFlag;
        int deviceApiVersion = Build.VERSION.SDK_INT;

        // Bits already in existingFlags are kept; only one mutability bit is added. With
        // existingFlags FLAG_UPDATE_CURRENT and mutable false, the result is FLAG_UPDATE_CURRENT |
        // FLAG_IMMUTABLE.
        if (mutable) {
            // App wants mutable PendingIntent
            if (deviceApiVersion < Build.VERSION_CODES.S) {
                // But the device API version doesn't require the mutability flag
                return existingFlags;
            }

            // On API 31 and up the system requires every PendingIntent to declare mutable or
            // immutable, so leaving both bits clear there is not an option.
            desiredFlag = PendingIntent.FLAG_MUTABLE;
        } else {
            // App wants immutable PendingIntent
            desiredFlag = PendingIntent.FLAG_IMMUTABLE;
        }

        // Return existing flags + desired flag
        return existingFlags | desiredFlag;
    }
}
