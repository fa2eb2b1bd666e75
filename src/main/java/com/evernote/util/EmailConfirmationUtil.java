/*
 * Decides when an account should be prompted about its email address and builds the notification
 * that does so. shouldSendEmail refreshes the last-confirmation time, first from the cached user
 * and then from the server, and applies the age and login/registration delays. wantToShow puts
 * that check behind a phased rollout and a screen-size test. buildNotification produces the
 * prompt, which has confirm-or-verify and update actions, and the AppAccountInfo fields are the
 * state these calls share.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageNotificationProducer;
import com.evernote.messages.MessageTypes;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

public class EmailConfirmationUtil implements MessageNotificationProducer {
    /**
     * The time constants are in milliseconds. With DAY at 86400000, the two 172800000 delays are
     * two days and 15811200000 is 183 days.
     */
    public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 345600000;
    public static final long DAYS_BETWEEN_NOTIFICATIONS = 1209600000;
    public static final long DAYS_SINCE_CONFIRMATION = 15811200000L;
    public static final long DELAY_FROM_LOGIN = 172800000;
    public static final long DELAY_FROM_REGISTRATION = 172800000;
    public static final long DELAY_IF_ERROR = 604800000;
    public static final Uri URI_CONFIRM = Uri.parse("confirm");
    public static final Uri URI_UPDATE = Uri.parse("update");
    public static final Uri URI_VERIFY = Uri.parse("verify");
    protected static final logging.Logger2 LOGGER = logging.Logger2.forClass(EmailConfirmationUtil.class);
    public static final long DAY = 86400000L;

    @Override // com.evernote.messages.MessageNotificationProducer
    public void contentTapped(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
    }

    @Override // com.evernote.messages.MessageNotificationProducer
    public void updateStatus(MessageManager messageManager, BaseAccount baseAccount, MessageTypes.CardIdentifier cardIdentifier, Context context) {
    }

    private static void delayBecauseOfError(AppAccountInfo appAccountInfo) {
    }

    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, BaseAccount baseAccount) {
        return launchEmailVerificationIfNecessary(activity, baseAccount, 1);
    }

    /**
     * Returns false without starting anything for a null account or one whose info reports
     * migrated. Otherwise it starts EmailConfirmActivity through the given activity, passes mode
     * as the extra and returns true.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, BaseAccount baseAccount, int mode) {
        if (baseAccount == null || baseAccount.getInfo().isMigrated()) {
            return false;
        }
        activity.startActivity(new Intent(Evernote.getAppContext(), EmailConfirmActivity.class).putExtra("EXTRA_MODE_SHARE_VIA_EMAIL", mode));
        return true;
    }

    /**
     * Passes skipDelayCheck as true, so only the 183-day age test applies.
     */
    public static boolean shouldSendEmail(@NonNull BaseAccount baseAccount, boolean refresh) {
        return shouldSendEmail(baseAccount, refresh, true);
    }

    /**
     * Returns false, leaving the info untouched, when there is no user or no attributes, so the
     * caller can try another source. If a confirmation time exists, the account is marked verified
     * and that time is stored; otherwise it is marked unverified and the stored time stays as it
     * was.
     */
    public static boolean updateAccountInfoWithEmailConfirm(AppAccountInfo appAccountInfo, app.auth.ShareRecord user) {
        app.auth.UserAttributes attributes;
        if (user == null || (attributes = user.getAttributes()) == null) {
            return false;
        }
        if (attributes.isSetEmailAddressLastConfirmed()) {
            appAccountInfo.setEmailVerified(true, false);
            appAccountInfo.setLastEmailConfirm(attributes.getEmailAddressLastConfirmed());
        } else {
            appAccountInfo.setEmailVerified(false);
        }
        return true;
    }

    public static boolean shouldSendEmail(@NonNull BaseAccount baseAccount, boolean refresh, boolean skipDelayCheck) {
        if (!baseAccount.isValid()) {
            return false;
        }
        AppAccountInfo info = baseAccount.getInfo();
        // A negative stored time means none is known yet, so it is fetched even when refresh is
        // false. The server is asked only when the cached user yields nothing, and any exception
        // is logged, after which the stored value is used as is.
        if (refresh || info.getLastEmailConfirm() < 0L) {
            try {
                if (!updateAccountInfoWithEmailConfirm(info, EvernoteSession.getCachedUser(baseAccount.getUserId()))) {
                    updateAccountInfoWithEmailConfirm(info, EvernoteService.getSession(Evernote.getAppContext(), info).refreshUser());
                }
            } catch (Exception e) {
                LOGGER.g("failed to retrieve last email confirm date", e);
                delayBecauseOfError(info);
            }
        }
        // Only ask again once the last confirmation is older than DAYS_SINCE_CONFIRMATION
        if (info.getLastEmailConfirm() >= 0L && System.currentTimeMillis() - info.getLastEmailConfirm() > 15811200000L) {
            // Worked example: a confirmation 200 days old exceeds 183 days, so with skipDelayCheck
            // true the result is true at once. A time that is still negative skips this block and
            // yields false.
            if (skipDelayCheck) {
                return true;
            }
            long lastLoginTime = info.getLoginDate();
            long registrationTime = info.getAccountCreatedDate();
            // Both the last login and the account creation must be more than two days old, so a
            // fresh sign-in or a new account is not prompted on this path.
            if (System.currentTimeMillis() - 172800000L > lastLoginTime && System.currentTimeMillis() - 172800000L > registrationTime) {
                return true;
            }
        }
        return false;
    }

    @Override // com.evernote.messages.MessageNotificationProducer
    public Notification buildNotification(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
        String str;
        // The body intent carries the account and no data URI. The action intents below differ
        // from it, and from each other, only by their data URI.
        Intent intent = new Intent(context, EmailConfirmActivity.class);
        AppComponents.accountManager().putAccountInIntent(intent, baseAccount);
        String orderName = baseAccount.getInfo().getEmail();
        ENNotificationsBuilder eNNotificationsBuilder = new ENNotificationsBuilder(context);
        eNNotificationsBuilder.withActivityIntent(intent);
        // Migrated accounts get the confirm title and action, and others get the verify ones; each
        // path records its own tracker event.
        if (baseAccount.getInfo().isMigrated()) {
            Tracker.trackEvent("email_check", "confirmation_notification", "show_email_notification", 0L);
            str = context.getString(R.string.email_conf_notification_title);
            Intent intent2 = new Intent(context, EmailConfirmActivity.class);
            AppComponents.accountManager().putAccountInIntent(intent2, baseAccount);
            intent2.setData(URI_CONFIRM);
            // Every pending intent uses request code 0, so the distinct data URI on each intent is
            // what stops Android from treating them as the same PendingIntent.
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.check_icon, context.getString(R.string.email_conf_notification_confirm), PendingIntent.getActivity(context, 0, intent2, app.util2.Utils.pendingIntentFlags(0, true))));
        } else {
            Tracker.trackEvent("email_check", "verification_notification", "show_email_notification", 0L);
            str = context.getString(R.string.email_verify_notification_title);
            Intent intent3 = new Intent(context, EmailConfirmActivity.class);
            AppComponents.accountManager().putAccountInIntent(intent3, baseAccount);
            intent3.setData(URI_VERIFY);
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_email, context.getString(R.string.email_conf_notification_verify), PendingIntent.getActivity(context, 0, intent3, app.util2.Utils.pendingIntentFlags(0, true))));
        }
        Intent intent4 = new Intent(context, EmailConfirmActivity.class);
        AppComponents.accountManager().putAccountInIntent(intent4, baseAccount);
        intent4.setData(URI_UPDATE);
        eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_resend_email, context.getString(R.string.email_conf_notification_update), PendingIntent.getActivity(context, 0, intent4, app.util2.Utils.pendingIntentFlags(0, true))));
        // The content text is the account's email address.
        return eNNotificationsBuilder.setContentTitle(str).setContentText(orderName).build();
    }

    @Override // com.evernote.messages.MessageNotificationProducer
    public boolean wantToShow(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
        // The rollout and screen checks run first, so shouldSendEmail, which may call the server,
        // runs only for eligible devices that are not large-screen.
        if (!PhasedRollout.EMAIL_CONFIRMATION.eligibleToProceed(context, baseAccount)) {
            return false;
        }
        if (DisplayUtils.isLargeScreen(context)) {
            return false;
        }
        return shouldSendEmail(baseAccount, false);
    }
}
