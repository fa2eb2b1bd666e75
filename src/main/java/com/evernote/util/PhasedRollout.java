/*
 * Decides, for each rollout entry, whether this install may use a feature whose release is spread
 * over a time window given by a start, a span and a preference prefix. eligibleToProceed returns
 * true once the whole window has passed, and otherwise compares the current time with a per-user
 * time from getEligibleTime. That time is chosen once from the user id plus a random offset, then
 * kept in app preferences under the prefix plus "_start", so later calls return the same moment. A
 * test preference can switch the gating off.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.AppPreferences.TestPreferences;
import com.evernote.AppPreferences;

import java.util.Date;
import java.util.Random;

import logging.Logger2;
public enum PhasedRollout {

    EMAIL_CONFIRMATION(1400094000000l, TimeUtils.daysToMillis(16), "EmailConf"),

    DAY_7_REENGAGEMENT(1409875200000l, TimeUtils.daysToMillis(8), "Day7Reengage"),

    REENGAGEMENT_NOTIFICATIONS(1433854800000l, TimeUtils.daysToMillis(16), "ReNotification");

    protected static final Logger2 LOGGER = new Logger2(PhasedRollout.class.getSimpleName(), null);

    /**
     * Debug logging is on only in builds where billing is disabled.
     */
    private static final boolean debug = !Evernote.isBillingEnabled();

    /**
     * Window start and length in milliseconds, as compared with System.currentTimeMillis(); pref
     * prefixes the stored preference key.
     */
    private long startTime;
    private long span;
    private String pref;

    PhasedRollout(long startTime, long span, String pref) {
        this.startTime = startTime;
        this.span = span;
        this.pref = pref;
    }

    public boolean eligibleToProceed(Context context, BaseAccount account) {

        boolean disablePhasedRollout = TestPreferences.disablePhasedRollout.get();
        if (disablePhasedRollout) {
            if (debug) {
                LOGGER.debug("eligibleToProceed - pref = " + pref + ": DISABLE_PHASED_ROLLOUT test option on; returning true", null);
            }
            return true;
        }

        long currentTime = System.currentTimeMillis();

        // After the whole window has ended every user is eligible, and no per-user time is read or
        // stored.
        if (currentTime >= startTime +span) {
            if (debug) {
                LOGGER.debug("eligibleToProceed - pref = " + pref + ": current time is greater than startTime + span; returning true", null);
            }
            return true;
        }

        long eligibleTime = getEligibleTime(context, account);
        boolean isEligible = System.currentTimeMillis() >= eligibleTime;
        if (debug) {
            LOGGER.debug("eligibleToProceed - pref = " + pref + ": notification =  " + name() + "; isEligible = " + isEligible + "; eligible time = " + new Date(eligibleTime), null);
        }
        return isEligible;
    }


    public long getEligibleTime(Context context, BaseAccount account) {
        String prefString = pref + "_start";
        SharedPreferences appPreferences = AppPreferences2.getAppPreferences(context);
        // -1 marks an unset key; any positive stored value is reused, so the time is picked once
        // per install and prefix.
        long startTime = appPreferences.getLong(prefString, -1);
        if (startTime > 0) {
            return startTime; // already set
        }

        Random random = new Random();
        int userId;
        if (account.isValid()) {
            userId = account.getUserId();
            AppPreferences.TestStringPref testPrefForcePhasedRollout = TestPreferences.onboardingOverrideUserId;
            if (testPrefForcePhasedRollout.get() != null) {
                try {
                    // A non-numeric override is caught and logged, keeping the real user id; an
                    // override of -1 is ignored.
                    int overrideID = Integer.parseInt(testPrefForcePhasedRollout.get());
                    if (overrideID != -1) {
                        LOGGER.info("getUserId - user id has been overridden", null);
                        userId = overrideID;
                    }
                }
                catch (Throwable t) {
                    LOGGER.error("getUserId - couldn't parse override user id: ", t);
                }
            }
        }

        else {
            // An invalid account gets a random id from 0 to 8, so it never lands in the last slot.
            userId = random.nextInt(9);
        }

        // the span is split into ten slots; the user id picks the slot, a random offset the time inside it
        long window = span / 10;
        // Example: with span 1000, window is 100; user id 1234 gives slot 4, so the time is
        // startTime + 400 plus a random 0 to 99. window must be positive and fit an int for
        // nextInt.
        long startTimeDelta = (userId % 10) * window + this.startTime + random.nextInt((int)window);
        if (debug) {
            LOGGER.debug("chooseStartTime - pref = " + pref + ": returning startTime = " + startTimeDelta, null);
        }

        LOGGER.info("getEligibleTime - pref = " + pref + ": setting a PhasedRollout time = " + new Date(startTimeDelta), null);
        // Saved asynchronously with apply(); the returned value is usable right away.
        AppPreferences2.getAppPreferences(context).edit()
                .putLong(pref + "_start", startTimeDelta)
                .apply();

        return startTimeDelta;


    }
}
