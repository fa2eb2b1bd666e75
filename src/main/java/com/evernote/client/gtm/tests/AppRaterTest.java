/*
 * Decides whether an app-rating message may be shown. It first requires the device to be in the
 * ELIGIBLE group of APP_RATER_TEST, then checks usage thresholds read from preferences, the
 * message manager, the session tracker and account info. Devices outside the eligible group, or
 * with no account info, are refused before any threshold is read. clearTestState wipes the stored
 * rating-card time and resets the message manager.
 */
package com.evernote.client.gtm.tests;

import android.content.Context;

import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.util.TimeUtils;

public class AppRaterTest extends BaseExperimentTest<AppRaterTest.AppRaterGroup> {

    protected static final Logger2 LOGGER = new Logger2("AppRaterTest", null);

    /**
     * True whenever isBillingEnabled() returns false; in this class it only turns on debug
     * logging.
     */
    private static final boolean DEBUG = !Evernote.isBillingEnabled();

    public enum AppRaterGroup implements TestGroup {

        /**
         * Only ELIGIBLE lets shouldEnableAppRaterMessage get past its first check; NOT_ELIGIBLE is
         * also the default group.
         */
        NOT_ELIGIBLE("A_off"),
        ELIGIBLE("B_on");

        public String mGroupName;

        AppRaterGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }

    public AppRaterTest() {
        super(GtmExperiment.APP_RATER_TEST, AppRaterGroup.class);
    }

    private static AppRaterGroup getAppRaterEnabledTestGroup() {
        return (AppRaterGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.APP_RATER_TEST);

    }

    public static boolean shouldEnableAppRaterMessage(Context context, BaseAccount account,
                                                      MessageTypes.CardIdentifier messageType) {

        final boolean shouldEnable;
        final AppRaterGroup group = getAppRaterEnabledTestGroup();
        // Calling equals on the constant keeps a null group from throwing; a null group and
        // NOT_ELIGIBLE both return false.
        if (!AppRaterGroup.ELIGIBLE.equals(group)) {
            if (DEBUG) {
                LOGGER.d("shouldEnableAppRaterMessage - not in ELIGIBLE group; returning false", null);
            }
            return false;
        }

        final AppAccountInfo accountInfo = account.getInfo();
        if (accountInfo == null) {
            LOGGER.w("shouldEnableAppRaterMessage - accountInfo is null; returning false", null);
            return false;
        }


        // A missing preference reads as 0. That makes the days-since-install check pass and
        // requires the message time to be at most 0 for the not-yet-shown check.
        final long lastVersionInstallTime = AppPreferences2.getAppPreferences(context).
                getLong("LAST_VERSION_INSTALL_TIME", 0L);
        final long messageTime = MessageManager.getInstance().getTime(messageType);
        final long currentTimeMillis = System.currentTimeMillis();
        // All six conditions must hold. Example: installed 10 days ago, 3 sessions in the last 7
        // days, login 40 days ago, 11 notes and a message time of 0 give true. A message time
        // after the install time, or only 10 notes, gives false.
        final boolean startedUsingAppVersionMoreThan7DaysAgo =
                TimeUtils.millisToDays(currentTimeMillis - lastVersionInstallTime) >= 7;
        // Exactly 3 sessions in the last 7 days already passes, because the check is at least 3.
        final boolean moreThan3SessionInLastWeek = account.getSessionTracker().getSessionCount(7) >= 3;
        final boolean moreThan30DaysSinceLogin = TimeUtils.millisToDays(currentTimeMillis - accountInfo.getLoginDate()) > 30;
        final boolean hasMoreThan10Notes = accountInfo.getNoteCount() > 10;
        // A message time later than the last version's install time means the message was already
        // shown for this version.
        final boolean hasNotBeenShownMessageForThisVersion =
                messageTime <= lastVersionInstallTime;

        // Together with the check above, a message shown less than 180 days ago blocks a new one
        // even after an update.
        final boolean messageOlderThan180Days =
                TimeUtils.millisToDays(currentTimeMillis - messageTime) > 180;

        shouldEnable = startedUsingAppVersionMoreThan7DaysAgo
                && moreThan3SessionInLastWeek
                && moreThan30DaysSinceLogin
                && hasMoreThan10Notes
                && hasNotBeenShownMessageForThisVersion
                && messageOlderThan180Days;

        // The logged day counts use a fresh clock reading and fresh session and message lookups,
        // so they can differ slightly from the values used in the decision.
        if (DEBUG) {
            LOGGER.d("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime) = "
                    + TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime), null);
            LOGGER.d("shouldEnableAppRaterMessage - startedUsingAppVersionMoreThan7DaysAgo = "
                    + startedUsingAppVersionMoreThan7DaysAgo, null);
            LOGGER.d("shouldEnableAppRaterMessage - SessionTracker.getInstance().getNumberOfSessions(7) = "
                    + account.getSessionTracker().getSessionCount(7), null);
            LOGGER.d("shouldEnableAppRaterMessage - moreThan3SessionInLastWeek = "
                    + moreThan3SessionInLastWeek, null);
            LOGGER.d("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()) = "
                    + TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()), null);
            LOGGER.d("shouldEnableAppRaterMessage - moreThan30DaysSinceLogin = "
                    + moreThan30DaysSinceLogin, null);
            LOGGER.d("shouldEnableAppRaterMessage - accountInfo.getNoteCount() = "
                    + accountInfo.getNoteCount(), null);
            LOGGER.d("shouldEnableAppRaterMessage - hasMoreThan10Notes = "
                    + hasMoreThan10Notes, null);
            LOGGER.d("shouldEnableAppRaterMessage - MessageManager.getInstance().getTime(appRaterMessage) = "
                    + MessageManager.getInstance().getTime(messageType), null);
            LOGGER.d("shouldEnableAppRaterMessage - hasNotBeenShownMessageForThisVersion = "
                    + hasNotBeenShownMessageForThisVersion, null);
            LOGGER.d("shouldEnableAppRaterMessage - shouldEnable = "
                    + shouldEnable, null);
        }

        return shouldEnable;
    }

    @Override
    public AppRaterGroup getDefaultGroup() {
        return AppRaterGroup.NOT_ELIGIBLE;
    }

    @Override
    public boolean clearTestState() {
        // Zeroes the RATE_OVERALL card time before resetting the message manager; unlike the other
        // tests shown, this one returns true.
        MessageManager.getInstance().setTime(MessageTypes.CardType.RATE_OVERALL, 0L);
        MessageManager.getInstance().reset(true, false);
        return true;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

}
