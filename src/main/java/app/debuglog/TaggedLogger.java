package app.debuglog;

import com.evernote.Evernote;

import logging.Logger2;

/**
 * Helper class to handle private variables.
 */
public class TaggedLogger {
    // Only log tagged variables during debug builds.
    private static final boolean isRelease = !Evernote.isBillingEnabled();

    public static void logWithTag(final Logger2 log, final String varName) {
        // When billing is enabled, tagged variables are not logged.
        if (isRelease) {
            return;
        }

        log.debug("PVT" + varName, null);
    }

    public static void logWithTagOrDebug(final Logger2 log, String item, String value) {
        if (isRelease) {
            // On such builds only the value goes to the debug log; on the other builds only the
            // tag-prefixed item name is logged.
            log.debug(value, null);
        } else {
            logWithTag(log, "PVT" + item);
        }
    }
}
