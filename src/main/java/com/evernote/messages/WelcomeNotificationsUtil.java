/*
 * Produces welcome notifications for new users and reacts when one is tapped. When the enum loads,
 * each WelcomeNotificationType constant registers itself in sNotificationMap under its
 * notification id. buildNotification, contentTapped and wantToShow all look types up by that id.
 * wantToShow gates on sign-in, the session cool-down, new-user status and the day counted from the
 * account's login date. buildNotification builds a notification whose tap launches the MagicIntent
 * activity for that account, and a tap also enables the type's linked card.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.AppComponents;
import com.evernote.util.DebugReport;
import com.evernote.util.SessionTracker;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;

import intents.PendingIntentFlags;
import logging.Logger2;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for welcome notifications messages
 */
public class WelcomeNotificationsUtil implements MessageNotificationProducer
{
    protected static final Logger2 LOGGER = Logger2.getLogger(WelcomeNotificationsUtil.class);
    /**
     * The camera notification is due on day 7 counted from the login date; from day 35 on, no
     * account is checked at all.
     */
    private static final int CAMERA_NOTIFY_DAY = 7;
    private static final int MAX_NOTIFICATION_DAY = 35;
    // list of all notifications
    public enum WelcomeNotificationType
    {
        /**
         * 23 is both the key in sNotificationMap and the case that wantToShow matches.
         * WELCOME_CAMERA is the card enabled when this notification is tapped.
         */
        CAMERA(23, R.string.welcome_camera_notification_title,
               R.string.welcome_camera_notification_msg, "camera", MessageTypes.CardType.WELCOME_CAMERA),
        ;

        /**
         * -1 means no resource. The getters below then return null, as they also do when context
         * is null.
         */
        private int titleResId = -1;
        private int msgResId = -1;
        private String gaTrackerAction;
        private MessageTypes.CardType card;

        WelcomeNotificationType(int notificationId,
                                int notificationTitleResId,
                                int notificationMsgResId, String action, MessageTypes.CardType card)
        {
            titleResId = notificationTitleResId;
            msgResId = notificationMsgResId;
            gaTrackerAction = action;
            sNotificationMap.put(notificationId, this);
            this.card = card;
            sNotificationMap.put(notificationId, this);
        }

        public MessageTypes.CardType getCard()
        {
            return card;
        }

        String getGATrackerAction()
        {
            // For CAMERA this yields welcome_camera.
            return new StringBuilder().append("welcome_").append(gaTrackerAction).toString();
        }

        String getNotificationMsg(Context context)
        {
            if (context != null && msgResId >= 0)
            {
                return context.getString(msgResId);
            }
            return null;
        }

        String getNotificationTitle(Context context)
        {
            if (context != null && titleResId >= 0)
            {
                return context.getString(titleResId);
            }
            return null;
        }
    }

    ;

    /**
     * Filled only by the enum constructor. Static initializers run in textual order, so this map
     * already exists when the static block below loads the enum.
     */
    protected static Map<Integer, WelcomeNotificationType> sNotificationMap = new HashMap<Integer, WelcomeNotificationType>();

    // loads the enum so that its constants register themselves in the map
    static
    {
        WelcomeNotificationType.values();
    }

    /**
     * @return the next time a notification will be received
     */
    public static long getNextNotificationTime()
    {
        // Stays -1 when nobody is logged in or no account is within its 35-day window. Otherwise
        // it becomes the earliest candidate time across active accounts.
        long timeNow = System.currentTimeMillis();
        long hello2Time = -1l;
        if (AppComponents.accountManager().isLoggedIn())
        {
            Iterator<BaseAccount> accountIterator =
                    AppComponents.accountManager().getAccounts().iterator();

            while (accountIterator.hasNext())
            {
                BaseAccount account = accountIterator.next();
                if (isWelcomeNotificationsActive(account))
                {
                    long notify = TimeUtils.getNoonMillis(0);
                    if (timeNow > notify)
                    {
                        // change if it is a second day
                        notify = TimeUtils.getNoonMillis(1);
                    }

                    // -1 marks that no candidate has been taken yet; after that, the smaller time
                    // wins.
                    if (hello2Time == -1l || notify < hello2Time)
                    {
                        hello2Time = notify;
                    }
                }
                else
                {
                    DebugReport.logDebug(LOGGER, "getNextNotificationTime(): Max notification day has passed, stop checking for notifications");
                }
            }
        }
        else
        {
            DebugReport.logDebug(LOGGER, "getNextNotificationTime(): User not logged in, ");
        }

        return hello2Time;
    }

    /**
     * This function return true if we should still check notifications for the given account.
     *
     * @param account User checked account
     * @return True of notifications still need to be checked for the user, false otherwise.
     */
    public static boolean isWelcomeNotificationsActive(BaseAccount account)
    {
        long timeNow = System.currentTimeMillis();
        long registerTime = account.getInfo().getLoginDate(); // get registration time
        // An account with login time T stays active until exactly T plus 35 days, and becomes
        // inactive one millisecond later.
        if (timeNow > registerTime + TimeUnit.DAYS.toMillis(MAX_NOTIFICATION_DAY))
        {
            DebugReport.logDebug(LOGGER, "isWelcomeNotificationsActive(): Max notification day has passed, stop checking for notifications");
            return false;
        }
        return true;
    }

    private static boolean onDaySinceRegistration(@NonNull BaseAccount account, int day)
    {
        long startPeriodMillies = account.getInfo().getLoginDate(); // get registration time
        long timeNow = System.currentTimeMillis();

        // The window is half-open. For day 7 it runs from just after T plus 6 days up to and
        // including T plus 7 days, so day 1 is the first 24 hours after login.
        boolean onDay = timeNow <= startPeriodMillies + TimeUnit.DAYS.toMillis(day)
                && timeNow > startPeriodMillies + TimeUnit.DAYS.toMillis(day - 1);
        if (!onDay)
        {
            DebugReport.logDebug(LOGGER, "User is NOT on day " + day + " from registration date " + new Date(startPeriodMillies));
        }
        return onDay;
    }

    @Override
    public Notification buildNotification(final Context context, final BaseAccount account, final MessageTypes.NotificationType notificationType)
    {
        // Unknown ids yield null, so no notification is built for a type this class has not
        // registered.
        WelcomeNotificationType wm = sNotificationMap.get(notificationType.getNotificationId());
        if (wm == null)
        {
            LOGGER.debug(new StringBuilder().append("buildNotification return null, notification not found:").append(notificationType.getId()).toString(), null);
            return null;
        }

        final Intent notifyIntent = new MagicIntent.Builder()
                .setAskForLocationPermission(AppPreferences.gpsAndOrNetworkUseEnabled.value())
                .setForceStartNewNoteIntent(true)
                .build()
                .createIntent(context);
        // A notification's PendingIntent starts the activity from outside any activity context,
        // which requires NEW_TASK. The account is added so the launched activity can tell which
        // account the notification was for.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppComponents.accountManager().addAccountToIntent(notifyIntent, account);

        Tracker.trackEventWithValue("notification", wm.getGATrackerAction(), "shown", null);

        // The setters are NotificationCompat.Builder's (they return that type).
        final NotificationCompat.Builder notifyBuilder = new ENNotificationsBuilder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(wm.getNotificationTitle(context))
                .setContentText(wm.getNotificationMsg(context));
        final Notification notification = notifyBuilder.build();
        notification.contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntentFlags.of(1342177280, true));
        return notification;
    }

    @Override
    public void contentTapped(final Context context, final BaseAccount account, final MessageTypes.NotificationType notificationType)
    {
        // Ids not in the map are ignored with no tracking. A type without a card is still tracked
        // as opened.
        WelcomeNotificationType wm = sNotificationMap.get(notificationType.getNotificationId());
        if (wm != null)
        {
            MessageTypes.CardType card = wm.getCard();
            if (card != null)
            {
                MessageManager.getInstance().enableCard(card, account);
            }
            Tracker.trackEventWithValue("notification", wm.getGATrackerAction(), "opened", null);
        }
    }

    @Override
    public void updateStatus(final MessageManager messageManager, final BaseAccount account, final MessageTypes.CardIdentifier card, final Context context)
    {
    }

    @Override
    public boolean wantToShow(final Context context,
                              final BaseAccount baseAccount,
                              final MessageTypes.NotificationType notificationType)
    {
        // check if the account is signed into Evernote
        if (baseAccount != null && baseAccount.isSignedIn())
        {
            // When the session tracker reports its cool-down as elapsed, no welcome notification
            // is shown for this call.
            if (SessionTracker.getInstance().isCooldownElapsed())
            {
                DebugReport.logDebug(LOGGER, "User has opened the app today, skip notifications");
            }
            // Notifications should only be for new users
            else if (baseAccount.getInfo().isExistingUser())
            {
                DebugReport.logDebug(LOGGER, "User is an existing user, skip notifications");
            }
            else
            {
                DebugReport.logDebug(LOGGER, "Checking if it's the day to show notification " + notificationType);

                switch (notificationType.getNotificationId())
                {
                    // Only the camera type is handled. Without a camera, control falls through to
                    // default, and the method returns false.
                    case 23: // camera notification

                        if (AppComponents.features().isCameraAvailable(Evernote.getAppContext()))
                        {
                            // True only during day 7 after the login date, per the half-open
                            // window in onDaySinceRegistration.
                            return onDaySinceRegistration(baseAccount, CAMERA_NOTIFY_DAY);
                        }
                    default:
                        break;
                }
            }
        }
        return false;
    }
}
