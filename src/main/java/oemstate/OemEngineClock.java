package oemstate;

import com.evernote.AppPreferences2;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * When the OEM engine may next ask the service for its configuration: a refresh rate in minutes
 * (set from each response) and the time of the last refresh, kept in the "OEMEngineClock"
 * preference file.
 */
public final class OemEngineClock {
    private static final Logger2 LOG = Logger2.forClass(OemEngineClock.class);

    public static final String FILE = "OEMEngineClock";
    private static final String KEY_REFRESH_RATE_MINUTES = "RefreshRateMinutes";
    private static final String KEY_LAST_REFRESH = "LastRefreshTime";
    /** One day, until a response sets another rate. */
    private static final int DEFAULT_REFRESH_RATE_MINUTES = 24 * 60;

    private static final OemEngineClock INSTANCE = new OemEngineClock();

    public static OemEngineClock getInstance() {
        return INSTANCE;
    }

    private OemEngineClock() {
    }

    /** True when no refresh happened yet or the refresh rate has passed since the last one. */
    public synchronized boolean canRefresh() {
        long last = AppPreferences2.getLongValueFromFile(FILE, KEY_LAST_REFRESH, 0L);
        if (last <= 0L) {
            return true;
        }
        int minutes = AppPreferences2.getIntValueFromFile(FILE, KEY_REFRESH_RATE_MINUTES, DEFAULT_REFRESH_RATE_MINUTES);
        return System.currentTimeMillis() - last >= TimeUnit.MINUTES.toMillis(Math.max(0, minutes));
    }

    public synchronized void markRefreshDone() {
        AppPreferences2.writeLongToFile(FILE, KEY_LAST_REFRESH, System.currentTimeMillis());
    }

    /** The stored refresh rate (one day until a response sets one). */
    public synchronized int getRefreshRateMinutes() {
        return AppPreferences2.getIntValueFromFile(FILE, KEY_REFRESH_RATE_MINUTES, DEFAULT_REFRESH_RATE_MINUTES);
    }

    /** A rate of 0 or less keeps the current one. */
    public synchronized void setRefreshRateMinutes(int minutes) {
        if (minutes > 0) {
            AppPreferences2.writeIntToFile(FILE, KEY_REFRESH_RATE_MINUTES, minutes);
        }
    }

    /** Forgets the last refresh, so the next check may refresh right away. */
    public synchronized void reset(String reason) {
        LOG.debug("reset - called from " + reason, null);
        AppPreferences2.writeLongToFile(FILE, KEY_LAST_REFRESH, 0L);
    }
}
