/*
 * Decides whether to post a reminder to users who have not registered or logged in, once two days
 * have passed since the stored landing launch time. It builds that reminder to open HomeActivity
 * with the landing strings. A valid account counts as registered, and this is saved through
 * WidgetFleActivity.saveNewLandingState. Building the notification saves the same state and tracks
 * a "shown" event, and a tap tracks "opened".
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

public class NeverRegisteredNotificationProducer implements MessageNotificationProducer {

    protected static final Logger2 LOGGER = Logger2.of(NeverRegisteredNotificationProducer.class);
    /**
     * Two days, compared with the time elapsed since the landing launch time.
     */
    public final static long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(2);

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.NotificationType notification) {

        SharedPreferences prefs = AppPreferences2.getAppPreferences(context);
        // The stored flag is checked first. Failing that, a non-null valid account counts as
        // registered, and the landing state is saved.
        boolean isUserRegistered = prefs.getBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", false);
        if (!isUserRegistered) {
            isUserRegistered = account != null && account.isValid();
            if (isUserRegistered) {
                WidgetFleActivity.saveNewLandingState(context, true);
            }
        }

        long start = prefs.getLong("USER_NEW_LANDING_LAUNCH_TIME", -1);
        // A missing launch time (-1) makes the difference far larger than two days, so the timer
        // counts as expired. Example: a launch at T gives false until T plus 48 hours.
        boolean showTimerExpired = System.currentTimeMillis() - start >= DAYS_AFTER_REGISTRATION;
        return !isUserRegistered && showTimerExpired;
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {

    }

    @Override
    public Notification buildNotification(Context context, BaseAccount account, MessageTypes.NotificationType notification) {
        Intent intent = new Intent(context, HomeActivity.class);
        String title = context.getResources().getString(R.string.landing_notification_title);
        String body = context.getResources().getString(R.string.landing_notification_body);
        // Saves the same landing state that wantToShow saves for a valid account.
        WidgetFleActivity.saveNewLandingState(context, true);
        Tracker.trackEvent("notification", "registration_day2_join", "shown");
        final ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.withActivityIntent(intent);

        return builder.setContentTitle(title).setContentText(body).build();
    }

    @Override
    public void contentTapped(Context context, BaseAccount account, MessageTypes.NotificationType notification) {
        Tracker.trackEvent("notification", "registration_day2_join", "opened");
    }
}
