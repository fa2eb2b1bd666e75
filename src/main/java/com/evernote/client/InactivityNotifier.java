/*
 * Decides whether to show the "user inactive" notification for an account by running a chain of
 * checks in order. The first failing check returns false, and any exception is logged and also
 * yields false. The checks are: business users are excluded, a feature block applies, the user
 * must be newly registered, the notification must not have been sent, the app must have been
 * unused long enough, and the current local time must fall within a weekday morning window.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import buildinfo.BuildInfo;
import logging.Logger2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityNotifier {

    protected static final Logger2 LOG = Logger2.forClass(InactivityNotifier.class);

    /**
     * Only dev or debug builds look for a "testInactive" file under the file root path; release
     * builds always get false. A failed check is logged and treated as no flag.
     */
    private static boolean isTestInactiveFlagSet() {
        if (BuildInfo.from(Evernote.getAppContext()).isDevBuild() || BuildInfo.from(Evernote.getAppContext()).isDebugBuild()) {
            try {
                if ((new File(AppComponents.file().rootPath() + "/testInactive")).exists()) {
                    return true;
                }
            } catch (Exception e3) {
                LOG.error("InactivityReceiver:error in reading devbuild time", e3);
            }
        }
        return false;
    }

    /**
     * A null account throws inside the try and so returns false.
     */
    static boolean shouldSendInactiveNotification(Context context, BaseAccount acc) {

        try {
            if (acc.getInfo().isBusinessUser()) {
                LOG.debug("User is BoB, skipping inactive notification", null);
                return false;
            }

            if (AppComponents.features().isInactiveNotificationBlocked(acc)) {
                LOG.debug("Skipping inactive notification", null);
                return false;
            }

            // The test path sends the notification at once and marks it sent, but does not return.
            // The sent-check below then makes this call return false.
            if (isTestInactiveFlagSet()) {
                LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user", null);
                NotificationUtil.notifyUserInactive(context, acc);
                AppPreferences.userInactiveNotificationSent.set(true);
                LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent", null);
            }

            // An empty registration app version marks the user as not new, so no notification is
            // sent.
            if (TextUtils.isEmpty(AppPreferences.registrationAppVersion.get())) {
                LOG.debug("not a new user, no registration app version", null);
                return false;
            }

            if (AppPreferences.userInactiveNotificationSent.get()) {
                LOG.debug("notification already sent", null);
                return false;
            }

            long curtime = System.currentTimeMillis();

            AppPreferences.TimestampPref lastLaunchTime = AppPreferences.lastLaunchTime;
            // Records a launch time first when none exists yet, so the span below is computed from
            // a stored value.
            if(!lastLaunchTime.exists()) {
                Evernote.recordLaunchTime(context);
            }
            long lastLaunch = lastLaunchTime.get();
            long inactivitySpan = curtime - lastLaunch;

            // Minimum gap since the last launch is 2 days. Debug or dev builds with the test
            // threshold preference on use 1 hour instead.
            long deltaSinceLastLaunch = TimeUtils.daysToMillis(2);

            if (AppPreferences.TestPreferences.syncInactivityThreshold.get() && (BuildInfo.from(context).isDebugBuild() || BuildInfo.from(context).isDevBuild())) {
                LOG.debug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++", null);
                deltaSinceLastLaunch = TimeUtils.hoursToMillis(1);
            }

            // A launch 36 hours ago gives a span under the 48-hour threshold, so this returns
            // false.
            if (inactivitySpan < deltaSinceLastLaunch) {
                LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days", null);
                return false;
            }

            Calendar cal = Calendar.getInstance();
            Date date = new Date();
            cal.setTime(date);

            int day = cal.get(Calendar.DAY_OF_WEEK);
            // The day is taken from the device's current local time, and Saturday or Sunday is
            // rejected.
            if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on a weekend " + cal.getTime(), null);
                return false;
            }

            int hours = cal.get(Calendar.HOUR_OF_DAY);
            // Only hours 7 through 11 pass. For example 11:59 is allowed and 12:05, with hour 12,
            // is rejected.
            if (hours < 7 || hours > 11) {
                LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on the wrong hour " + cal.getTime(), null);
                return false;
            }

            LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user", null);
            return true;
        } catch (Exception e) {
            LOG.error("Error in InactivityReceiver:", e);
            return false;
        }
    }
}
