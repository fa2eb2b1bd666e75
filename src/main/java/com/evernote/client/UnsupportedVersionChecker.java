package com.evernote.client;

import com.evernote.Evernote;
import com.evernote.help.DebounceTimer;
import com.evernote.thrift.ThriftException;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import com.evernote.util.AppComponents;

import userstore.BootstrapClient;

import logging.Logger2;
import java.util.concurrent.TimeUnit;

/**
 * Checks, at most once a day, whether the client's API version is still supported by the service.
 */
public class UnsupportedVersionChecker {

    /**
     * Results are held in statics, so every caller shares one throttle and one last result.
     */
    protected static final Logger2 LOG = Logger2.forClass(UnsupportedVersionChecker.class);

    public static class UnsupportedVersionException extends Exception {

        public UnsupportedVersionException(String message) {
            super("Client version " + message + " not supported.");
        }
    }

    /**
     * At most one real check per day; calls in between return without checking or throwing.
     */
    private static DebounceTimer versionCheckThrottle = new DebounceTimer(TimeUnit.DAYS.toMillis(1));
    /**
     * Starts true, so getLastSupportedResult reports supported before any check has run.
     */
    private static boolean versionSupported = true;  // assume that the user has a supported version

    /**
     * Checks to see if the current version of the client is supported by the service.
     * Errors during the check are logged and the version is treated as supported.
     */
    public static void checkVersion(BootstrapClient bootstrapClient, String userAgent) throws UnsupportedVersionException {
        if (versionCheckThrottle.isDue()) {

            LOG.debug("checkForUnsupportedVersion - checking version", null);
            // A local that shadows the static field, so an exception leaves it true and the
            // version counts as supported.
            boolean versionSupported = true;
            Exception lastException = null;

            try {
                LOG.debug("checkForUnsupportedVersion - version = 1.28", null);
                versionSupported = isVersionSupported(bootstrapClient, userAgent);
            } catch (Exception e) {
                LOG.error("checkForUnsupportedVersion - exception thrown: ", e);
                lastException = e;
            } finally {
                // Marked in finally so a failed check still waits a full day before retrying.
                versionCheckThrottle.markRun();
                LOG.debug("checkForUnsupportedVersion - versionSupported = " + versionSupported, null);
            }
            // Only a completed check updates the shared result.
            UnsupportedVersionChecker.versionSupported = versionSupported;
            if (!versionSupported) {
                // lastException is always null here, because any exception leaves versionSupported
                // true; the message is empty.
                throw new UnsupportedVersionException(lastException != null ? lastException.getMessage() : "");
            }
        }
    }

    /**
     * Asks the service whether API version 1.28 is supported; test flags can force a negative answer.
     */
    private static boolean isVersionSupported(BootstrapClient bootstrapClient, String userAgent) throws ThriftException, ServiceException, AuthException, AlreadyLinkedException {

        // Forced failures apply only to test builds without billing.
        if (!Evernote.isBillingEnabled() && AppComponents.features().isTestBuild()) {
            // if any of these flags are on, this version is not supported
            if (AppComponents.accountManager().isLoggedIn() && com.evernote.AppPreferences.TestPreferences.forceUnsupportedVersionAfterLogin.isEnabled()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false", null);
                return false;
            }
            // Checked even when logged out, so it also applies before login.
            if (com.evernote.AppPreferences.TestPreferences.forceUnsupportedVersionBeforeLogin.isEnabled()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false", null);
                return false;
            }
        }

        // Requests API version 1.28, the same version logged in checkVersion.
        final int evernoteMajorVersion = 1;
        final int evernoteMinVersion = 28;
        // perform check on minimum implemented thrift api
        return bootstrapClient.checkVersion(userAgent, (short) evernoteMajorVersion, (short) evernoteMinVersion);
    }

    /**
     * Resets the check throttle and checks the version again.
     */
    public static void forceRefreshStatus() {
        // Builds with billing enabled return here, so the later isBillingEnabled check always
        // passes.
        if (Evernote.isBillingEnabled()) {
            LOG.debug("forceRefreshStatus - called on public build; aborting", null);
            return;
        }
        LOG.debug("forceRefreshStatus - resetting and refreshing", null);
        // Reset first so checkVersion below is due and runs at once.
        versionCheckThrottle.reset();
        BaseSession2 session = new BaseSession2(null, 0);
        if (!Evernote.isBillingEnabled()) { // called on public build; skip for this check
            try {
                // An UnsupportedVersionException is swallowed; the result is still stored and
                // readable through getLastSupportedResult.
                checkVersion(session.bootstrapClient, session.userAgent);
            } catch (Exception e) { // ignore

            }
        }
    }

    /**
     * Get whether the last call to checkVersion was a supported version.
     *
     * @return true if supported
     */
    public static boolean getLastSupportedResult() {
        LOG.debug("lastSupportedResult - returning ".concat(String.valueOf(versionSupported)), null);
        return versionSupported;
    }
}
