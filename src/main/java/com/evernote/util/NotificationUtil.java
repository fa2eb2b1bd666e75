/*
 * Posts, updates and removes the app's Android notifications: note and task reminders, the pinned
 * quick-note shortcut, sign-in problems, storage and size limits, purchase failures and inactivity
 * reminders. Each public entry point builds its notification with ENNotificationsBuilder and hands
 * it to postNotification, which quietly skips a missing manager or notification and logs posting
 * errors instead of throwing. Reminder notifications use the note guid's hash code as their id, so
 * a repost for the same note replaces the shown one. The other kinds use fixed ids. Two
 * AppPreferences flags hold shared state: whether the quick-note notification is on, and whether
 * the inactivity reminder was already sent.
 */
package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import app.util2.Utils;

import java.util.Date;

/**
 * Posts and removes the app's notifications: note reminders, the quick-note shortcut, sign-in
 * trouble, storage and note-size limits. Reminder notifications use the note guid's hash as id.
 */
public final class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    public static final int ZERO = 0;

    /**
     * Fixed ids of the single-instance notifications; posting again under the same id replaces
     * what is shown, and each kind can be cancelled on its own.
     */
    private static final int ID_QUICK_NOTE = 2;
    private static final int ID_AUTH_ERROR = 3;
    private static final int ID_AUTH_REVOKED = 4;
    private static final int ID_INSUFFICIENT_STORAGE = 5;
    private static final int ID_NOTE_SIZE = 6;
    private static final int ID_INACTIVE = 7;
    private static final int ID_LIMIT = 8;
    private static final int ID_PURCHASE = 9;

    /** The error handler that {@code sync.WorkspaceSync} takes (its methods are static). */
    public NotificationUtil() {
    }

    /** Runs deferred notification work: refreshes the quick-note notification. */
    public static class NotificationJob extends Job {
        /**
         * Reports success regardless of whether the quick-note notification was shown or removed.
         */
        @NonNull
        @Override
        protected Result onRunJob(Params params) {
            refreshQuickNoteNotification(getContext());
            return Result.SUCCESS;
        }
    }

    private static NotificationManager manager(Context context) {
        // May return null; every caller checks before use.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posts the notification under id; the account is the one it concerns (may be null). */
    public static void postNotification(Context context, BaseAccount account, int id, Notification notification) {
        NotificationManager nm = manager(context);
        // A null manager or notification ends the call silently, so callers cannot tell a skipped
        // post from a shown one.
        if (nm == null || notification == null) {
            return;
        }
        try {
            // Failures from the system are logged, not rethrown, so a broken post never interrupts
            // the caller's flow.
            nm.notify(id, notification);
        } catch (Exception e) {
            Log.w(TAG, "postNotification failed for id " + id, e);
        }
    }

    private static void cancel(Context context, int id) {
        NotificationManager nm = manager(context);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    private static Intent launchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity, falls back to a bare MAIN intent limited to this package.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK is needed because the intent is started from outside any activity task.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // ----------------------------- reminders -----------------------------

    private static String noteTitle(BaseAccount account, String guid, String table) {
        // Returns null for a missing account or guid, no database, no matching row, or any
        // exception; otherwise the first matching row's title.
        if (account == null || guid == null) {
            return null;
        }
        try {
            SQLiteOpenHelper helper = account.getDatabase();
            if (helper == null) {
                return null;
            }
            try (Cursor c = helper.getReadableDatabase().query(table,
                    new String[]{"title"}, "guid=?", new String[]{guid}, null, null, null)) {
                return c != null && c.moveToFirst() ? c.getString(0) : null;
            }
        } catch (Exception e) {
            Log.w(TAG, "noteTitle: lookup failed", e);
            return null;
        }
    }

    /**
     * Shows the reminder notification of a note (or task); returns false when nothing could be
     * shown. Only the first of a batch makes a sound.
     */
    public static boolean showReminderNotification(BaseAccount account, String guid, String linkedNbGuid,
                                                   Date dueDate, boolean first, boolean silent, boolean isTask) {
        if (guid == null) {
            return false;
        }
        Context context = Evernote.getAppContext();
        // Table choice: a task reads "task"; a note with a non-empty linked notebook guid reads
        // "linked_notes"; anything else reads "notes". Example: isTask false and linkedNbGuid ""
        // gives "notes".
        String title = noteTitle(account, guid, isTask ? "task" : !TextUtils.isEmpty(linkedNbGuid) ? "linked_notes" : "notes");
        // Only the first notification of a batch, when not silenced, alerts. Example: first=true,
        // silent=false alerts; first=true, silent=true stays quiet.
        return postReminder(context, account, guid, linkedNbGuid, title, dueDate, first && !silent, isTask);
    }

    private static boolean postReminder(Context context, BaseAccount account, String guid, String linkedNbGuid,
                                        String title, Date dueDate, boolean alert, boolean isTask) {
        // The four pending intents get request codes id, id+1, id+2 and id+3. PendingIntent
        // matching ignores extras, so with FLAG_UPDATE_CURRENT a shared code would overwrite one
        // action's extras with another's. Example: hash 100 gives 100 to 103. Near
        // Integer.MAX_VALUE the sums wrap around but stay distinct.
        int id = guid.hashCode();
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setContentIntent(reminderIntent(context, account, guid, linkedNbGuid, isTask, "REMINDER_USER_SHOW_NOTE", id))
                .setDeleteIntent(reminderIntent(context, account, guid, linkedNbGuid, isTask, "REMINDER_USER_CLEARED_NOTIFICATION", id + 1))
                .addAction(0, context.getString(R.string.done),
                        reminderIntent(context, account, guid, linkedNbGuid, isTask, "REMINDER_USER_CLICKED_DONE", id + 2))
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setOnlyAlertOnce(!alert);
        // Only tasks get the one-hour delay action.
        if (isTask) {
            builder.addAction(0, context.getString(R.string.reminder_notification_delay_one_hour),
                    reminderIntent(context, account, guid, linkedNbGuid, true, "REMINDER_USER_DELAY_ONE_HOUR", id + 3));
        }
        // Without a due date the notification has no text and keeps the builder's default
        // timestamp.
        if (dueDate != null) {
            builder.setContentText(DateUtils.formatDateTime(context, dueDate.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            builder.setWhen(dueDate.getTime());
        }
        if (alert) {
            // Sound, vibration and lights only when alerting; otherwise setOnlyAlertOnce keeps
            // reposts quiet.
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        postNotification(context, account, id, builder.build());
        // Returns true once the post is attempted, even when postNotification skipped it.
        return true;
    }

    /**
     * The broadcast that hands ReminderService the user's answer to a reminder notification (the
     * flag it acts on, with the reminder's guid, linked notebook, type and account).
     */
    private static PendingIntent reminderIntent(Context context, BaseAccount account, String guid, String linkedNbGuid,
                                                boolean isTask, String flag, int requestCode) {
        // The chosen action is carried as a boolean extra named after it, next to the guid, linked
        // notebook guid and task flag; the account is added to the same intent.
        Intent work = new Intent()
                .putExtra(flag, true)
                .putExtra("EXTRA_REMINDER_NOTE_GUID", guid)
                .putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNbGuid)
                .putExtra("EXTRA_REMINDER_TYPE_FLAG", isTask);
        AppComponents.accountManager().putAccountInIntent(work, account);
        return PendingIntent.getBroadcast(context, requestCode, ReminderService.StartReminderServiceReceiver.wrapIntent(work),
                Utils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, true));
    }

    /** Updates a shown reminder notification after its title or date changed. */
    public static void updateReminderNotification(BaseAccount account, String guid, String title, Date dueDate) {
        if (guid == null) {
            return;
        }
        Context context = Evernote.getAppContext();
        // Only a notification that is currently shown is refreshed, so an edit never brings back
        // one the user already cleared.
        if (!isShown(context, guid.hashCode())) {
            return;
        }
        // The repost does not alert and is built with no linked notebook guid and the note (not
        // task) layout, so its actions carry those values.
        postReminder(context, account, guid, null, title, dueDate, false, false);
    }

    private static boolean isShown(Context context, int id) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return false;
        }
        try {
            // Scans the active notifications for a matching id; any exception counts as not shown.
            for (android.service.notification.StatusBarNotification sbn : nm.getActiveNotifications()) {
                if (sbn.getId() == id) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "isShown failed", e);
        }
        return false;
    }

    /** Removes the notification id of a note's reminder. */
    public static void cancelNotification(BaseAccount account, String guid, String linkedNbGuid, int id, Bundle pendingIntentIds) {
        // Only the id is used to cancel; the other arguments do not affect what is removed.
        cancel(Evernote.getAppContext(), id);
    }

    public static void cancelNotificationOnDone(BaseAccount account, String guid, String linkedNbGuid, Bundle pendingIntentIds) {
        // A null guid removes nothing, because there is no id to compute.
        if (guid != null) {
            cancelNotification(account, guid, linkedNbGuid, guid.hashCode(), pendingIntentIds);
        }
    }

    public static void cancelNotificationOnDelay(BaseAccount account, String guid, String linkedNbGuid, Bundle pendingIntentIds) {
        // Delaying removes the notification exactly as completing does.
        cancelNotificationOnDone(account, guid, linkedNbGuid, pendingIntentIds);
    }

    /** The note's reminder is gone: its notification goes and the schedule is recomputed. */
    public static void cancelReminder(BaseAccount account, String guid, String linkedNbGuid, Bundle pendingIntentIds) {
        // The notification is removed before the reminder service is started.
        cancelNotificationOnDone(account, guid, linkedNbGuid, pendingIntentIds);
        ReminderUtil.startReminderService();
    }

    /** The reminder was done or removed by the user: same as cancelling it. */
    public static void dismissReminder(BaseAccount account, String guid, String linkedNbGuid, Bundle pendingIntentIds) {
        cancelReminder(account, guid, linkedNbGuid, pendingIntentIds);
    }

    /** A reminder was set or moved: the reminder service recomputes the next alarm. */
    public static void scheduleReminder(BaseAccount account, String guid, String linkedNbGuid, Date dueDate) {
        // Only the service start happens here; the guid and due date given are not passed on.
        ReminderUtil.startReminderService();
    }

    // ----------------------------- quick note -----------------------------

    /** Shows or removes the quick-note notification and stores the choice. */
    public static void updateQuickNoteNotification(Context context, boolean enabled) {
        // The preference is stored first because the refresh reads it back to decide between
        // showing and cancelling.
        AppPreferences.quickNoteNotification.set(enabled);
        refreshQuickNoteNotification(context);
    }

    /** Shows the quick-note notification when the preference is on, else removes it. */
    public static void refreshQuickNoteNotification(Context context) {
        if (!AppPreferences.quickNoteNotification.get()) {
            // With the preference off, any shown quick-note notification is removed.
            cancel(context, ID_QUICK_NOTE);
            return;
        }
        // the quick-note dialog, which counts this action as its notification's open
        Intent newNote = new Intent(context, QuickNoteDialogActivity.class)
                .setAction("ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ongoing and not auto-cancelled, so it stays pinned after being tapped until the
        // preference is turned off.
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .withActivityIntent(newNote)
                .setContentTitle(context.getString(R.string.quick_note_channel_title))
                .setOngoing(true)
                .setAutoCancel(false);
        postNotification(context, null, ID_QUICK_NOTE, builder.build());
    }


    // ----------------------------- subscription -----------------------------

    private static int expiringText(ServiceLevel level) {
        // PRO and PLUS have their own text; every other level gets the premium text. A null level
        // throws NullPointerException from the switch.
        switch (level) {
            case PRO:
                return R.string.pro_expires_today;
            case PLUS:
                return R.string.plus_expires_today;
            default:
                return R.string.premium_expires_today;
        }
    }

    private static int expiredText(ServiceLevel level) {
        // Same mapping as expiringText, applied to the "expired, renew" texts.
        switch (level) {
            case PRO:
                return R.string.incentive_pro_expired_renew_content;
            case PLUS:
                return R.string.plus_expired_renew_content;
            default:
                return R.string.incentive_premium_expired_renew_content;
        }
    }

    /** The subscription of the level ends soon; tapping opens the app. */
    public static Notification buildExpiringNotification(BaseAccount account, Context context, ServiceLevel level) {
        // Only builds the notification; the caller posts it.
        return new ENNotificationsBuilder(context)
                .withActivityIntent(launchIntent(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(expiringText(level)))
                .build();
    }

    /** The subscription of the level has ended and the account went back to the basic level. */
    public static Notification buildDowngradeNotification(BaseAccount account, Context context, ServiceLevel level) {
        return new ENNotificationsBuilder(context)
                .withActivityIntent(launchIntent(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(expiredText(level)))
                .build();
    }

    /** A purchase could not be completed. */
    public static void notifyPurchaseFailure(Context context, BaseAccount account, Exception e) {
        // The exception is only logged; the user sees a generic failure text under a fixed id, so
        // repeated failures replace each other.
        Log.w(TAG, "purchase failed", e);
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .withActivityIntent(launchIntent(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.operation_failed));
        postNotification(context, account, ID_PURCHASE, builder.build());
    }

    public static void notifyUserInactive(Context context, BaseAccount account) {
        showInactiveNotification(context, account);
    }

    /**
     * Schedules the welcome reminder for a new user after the delay (unless it was already
     * sent); the notification job posts it.
     */
    public static void scheduleOnboardingNotification(BaseAccount account, Context context, boolean force, long delayMillis) {
        // Skipped once the inactivity reminder was sent (the flag showInactiveNotification sets),
        // unless force is true.
        if (!force && AppPreferences.userInactiveNotificationSent.get()) {
            return;
        }
        // Schedules a one-off exact job under that tag. The delay is clamped to at least 1 ms: a
        // delay of 0 or -5000 becomes 1.
        new com.evernote.android.job.JobRequest.Builder("NotificationUtil.NotificationJob")
                .setExact(Math.max(1L, delayMillis))
                .build()
                .schedule();
    }

    // ----------------------------- account and limits -----------------------------

    /** The account's sign-in no longer works: tapping opens the sign-in screen. */
    public static void showAuthErrorNotification(Context context, BaseAccount account) {
        // Tapping opens the sign-in screen in a new task.
        Intent signIn = new Intent(context, LandingActivityV7.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .withActivityIntent(signIn)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.auth_login_authorized_fail));
        // Its own id, separate from the revoked-token one, so both can be shown at the same time.
        postNotification(context, account, ID_AUTH_ERROR, builder.build());
    }

    public static void notifyAuthError(Context context, BaseAccount account) {
        showAuthErrorNotification(context, account);
    }

    /** The service revoked the account's token: the user must sign in again. */
    public static void notifyAuthRevoked(Context context, BaseAccount account) {
        // Same layout as the sign-in error, but with different text and its own id.
        Intent signIn = new Intent(context, LandingActivityV7.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .withActivityIntent(signIn)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.expunge_user_auth_issue));
        postNotification(context, account, ID_AUTH_REVOKED, builder.build());
    }

    public static void notifyInsufficientStorage2(Context context) {
        // Title only, with no text or activity intent, and no account is attached.
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .setContentTitle(context.getString(R.string.notification_insufficient_storage_title));
        postNotification(context, null, ID_INSUFFICIENT_STORAGE, builder.build());
    }

    public static void notifyNoteSizeExceeded(Context context, BaseAccount account) {
        // Tapping opens the app's launch activity.
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .withActivityIntent(launchIntent(context))
                .setContentTitle(context.getString(R.string.note_size_exceeded));
        postNotification(context, account, ID_NOTE_SIZE, builder.build());
    }

    /** A saved note went over the account's limits; tapping opens the app on that note. */
    public static void notifyLimitExceeded(BaseAccount account, Context context, String noteTitle, String noteGuid, String notebookGuid) {
        // The note guid travels as an extra on the launch intent under the reminder's guid key.
        Intent open = launchIntent(context).putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .setErrorChannel()
                .withActivityIntent(open)
                .setContentTitle(context.getString(R.string.note_size_exceeded))
                .setContentText(noteTitle);
        // One fixed id, so a second over-limit note replaces the first one's notification.
        postNotification(context, account, ID_LIMIT, builder.build());
    }

    /** Reminds a signed-in user who has not opened the app for a while. */
    public static void showInactiveNotification(Context context, BaseAccount account) {
        // Blocked accounts get nothing, and the sent flag is left unchanged.
        if (AppComponents.features().isInactiveNotificationBlocked(account)) {
            return;
        }
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .withActivityIntent(launchIntent(context))
                .setContentTitle(context.getString(R.string.landing_notification_title))
                .setContentText(context.getString(R.string.landing_notification_body));
        postNotification(context, account, ID_INACTIVE, builder.build());
        // Set after the post call even if the post was skipped, so scheduleOnboardingNotification
        // stops scheduling unless forced.
        AppPreferences.userInactiveNotificationSent.set(true);
    }
}
