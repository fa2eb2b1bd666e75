/*
 * Drives reminder notifications through a repeating cycle of scan and notify runs built on the job
 * library's JobManager. A scan run of ReminderJob gathers note, linked-notebook and task reminders
 * due between now and a whole hour about three hours ahead. It then schedules one job: either at
 * the earliest due time, carrying that group's account ids, guids and type flags as parallel
 * arrays, or at the window's end when nothing was found. The notify run shows notifications for
 * the packed group and schedules the next scan in the following minute. Separately, onHandleWork
 * takes intents enqueued directly or through StartReminderServiceReceiver, routes notification
 * actions and external reminder edits through handleNotificationIntent, and otherwise starts the
 * cycle with a scan five seconds out, gated for boot starts by the static serviceHasRun flag.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.EvernoteProvider;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ReminderUtil.ReminderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import app.space.LinkUtils;
import logging.Logger2;
import io.reactivex.schedulers.Schedulers;
import app.task.TaskRepository;

/**
 * Entry point for intents enqueued through EvernoteJobIntentService.enqueueWork; the timed
 * scanning and notifying live in the static nested ReminderJob, which this class only starts
 * through ReminderJob.scheduleAlarm.
 */
public class ReminderService extends EvernoteJobIntentService {

    /** The job id reminder work is queued under (distinct from EvernoteService's 1001). */
    public static final int JOB_ID = 1002;

    public static final int NO_FLAGS = 0;

    protected static final Logger2 LOG = new Logger2("ReminderService", null);

    // Set once the service has run in this process
    protected static volatile boolean serviceHasRun;

    /**
     * One job class serves two kinds of run, told apart by the REMINDER_ALARM_NOTIFICATION extra:
     * a scan run that looks for reminders and a notify run that shows them. Each kind ends by
     * scheduling the next job, and scheduling cancels by tag first, so a single pending job keeps
     * the cycle going.
     */
    public static final class ReminderJob extends Job {

        /**
         * Unboxes a list into a primitive array because PersistableBundleCompat stores int arrays,
         * not lists; an empty list gives a zero-length array.
         */
        private static int[] toIntArray(List<Integer> list) {
            if (list.size() == 0) {
                return new int[0];
            }
            int[] ret = new int[list.size()];

            int i = 0;
            for (Integer e : list) {
                ret[i++] = e.intValue();
            }
            return ret;
        }

        /**
         * Schedules a plain scan run at the given epoch-millisecond time, with no alarm flag in
         * the extras. It is used for the first scan five seconds after onHandleWork and for the
         * scan that follows each notify run.
         */
        static void scheduleAlarm(long timeInMill) {
            scheduleAlarmForReminders(timeInMill, null);
        }

        /**
         * With a null map the job is a scan at timeInMill. With a map, the given time is ignored
         * and the job runs at the map's first key, carrying only the reminders stored under that
         * earliest key.
         */
        private static void scheduleAlarmForReminders(long timeInMill, @Nullable TreeMap<Long, ArrayList<ReminderUtil.ReminderItem>> listReminders) {

            // Cancelling everything under the tag first keeps at most one reminder job pending, so
            // each new schedule supersedes the previous one instead of adding a second timer.
            if (JobManager.instance().cancelAllForTag("ReminderService") > 0) {
                LOG.info("ReminderService:cancelJob", null);
            }

            PersistableBundleCompat extras = new PersistableBundleCompat();

            int personalCount = 0;
            int taskCount = 0;
            int linkedCount = 0;
            if (listReminders != null) {
                extras.putBoolean("REMINDER_ALARM_NOTIFICATION", true);
                // TreeMap keys ascend, so firstKey is the earliest due time; overriding the
                // caller's time keeps the job's run time and its packed group in step.
                timeInMill = listReminders.firstKey();
                List<Integer> accountIds = new ArrayList<>();
                List<String> guids = new ArrayList<>();
                List<String> linkedNBGuids = new ArrayList<>();
                // 1 marks a task reminder, 0 a note reminder
                List<Integer> typeFlags = new ArrayList<>();

                // Only the earliest group is packed; later groups are picked up again by the scan
                // that the notify run schedules.
                for (ReminderItem reminderItem : listReminders.get(listReminders.firstKey())) {
                    accountIds.add(reminderItem.getAccountId());
                    guids.add(reminderItem.getGuid());
                    linkedNBGuids.add(reminderItem.getLinkedNotebookGuid());
                    // Dateless items count as tasks; the rest are personal when they have no
                    // linked-notebook guid and linked otherwise. For example, one task plus two
                    // linked-notebook notes gives flags [1,0,0], taskCount 1 and linkedCount 2.
                    typeFlags.add(reminderItem.isDateless ? 1 : 0);
                    if (reminderItem.isDateless) {
                        taskCount++;
                    } else {
                        if (reminderItem.getLinkedNotebookGuid() == null) {
                            personalCount++;
                        } else {
                            linkedCount++;
                        }
                    }
                }
                // The four arrays are written only when the group has at least one item, and
                // always together, so one index names the same reminder in each. For an empty
                // group the notify run finds the arrays missing, logs an error and still schedules
                // the next scan.
                if (taskCount > 0 || personalCount > 0 || linkedCount > 0) {

                    int[] ids = toIntArray(accountIds);
                    extras.putIntArray("EXTRA_REMINDER_TYPE_FLAGS", toIntArray(typeFlags));
                    extras.putIntArray("EXTRA_REMINDER_ACCOUNT_IDS", ids);
                    extras.putStringArray("EXTRA_REMINDER_NOTE_GUIDS", guids.toArray(new String[0]));
                    extras.putStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS", linkedNBGuids.toArray(new String[0]));
                }
            }

            JobRequest.Builder jobRequestBuilder = new JobRequest.Builder("ReminderService");

            // The due time becomes a delay from now, floored at 1000 ms: a due time already past,
            // or under a second away, gives 1000 instead of zero or a negative value. A due time
            // 90 s ahead gives 90000.
            long delta = timeInMill - System.currentTimeMillis();
            jobRequestBuilder.x(Math.max(1000L, delta));
            jobRequestBuilder.setExtras(extras);
            jobRequestBuilder.w().E();
            LOG.info("personal reminders = " + personalCount + " linked_reminders = " + linkedCount + " alarm set for:" + new Date(timeInMill), null);
            LOG.info("scheduleJob time = " + new Date(timeInMill).toString(), null);
        }

        /**
         * Each return is SUCCESS. Failures for single accounts or reminders are caught and logged,
         * and each branch schedules the next job itself rather than relying on a job retry.
         */
        @NonNull
        @Override
        protected Result onRunJob(Params jobParams) {

            Context context = getContext();

            // Alarm fired for scheduled reminders: send their notifications
            if (jobParams != null) {
                // These extras come from scheduleAlarmForReminders. Without the alarm flag, or
                // with null params, control falls through to the scan below.
                PersistableBundleCompat extras = jobParams.getExtras();
                if (extras.getBoolean("REMINDER_ALARM_NOTIFICATION", false)) {

                    int[] accountIds = null;
                    int[] typeFlags = null;
                    if (extras.containsKey("EXTRA_REMINDER_ACCOUNT_IDS")) {
                        accountIds = extras.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS");
                    }
                    if (extras.containsKey("EXTRA_REMINDER_TYPE_FLAGS")) {
                        typeFlags = extras.getIntArray("EXTRA_REMINDER_TYPE_FLAGS");
                    }
                    List<String> guidsList = null;
                    if (extras.containsKey("EXTRA_REMINDER_NOTE_GUIDS")) {
                        guidsList = Arrays.asList(extras.getStringArray("EXTRA_REMINDER_NOTE_GUIDS"));
                    }
                    List<String> linkedNbGuidList = null;
                    if (extras.containsKey("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS")) {
                        linkedNbGuidList = Arrays.asList(extras.getStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS"));
                    }
                    LOG.debug("ReminderService::alarm_notification:  accountIds = " + (accountIds == null ? "null" : accountIds.length) +
                            " guid = " + (guidsList == null ? "null" : guidsList.size()) +
                            " linkedNBGuid = " + (linkedNbGuidList == null ? "null" : linkedNbGuidList.size()), null);
                    // The four arrays are parallel. A missing array or a length mismatch drops the
                    // whole group rather than pairing a guid with the wrong account or type.
                    if (guidsList == null || linkedNbGuidList == null || accountIds == null || typeFlags == null) {
                        LOG.error("ReminderService::alarm_notification: no guids present", null);
                    } else if (accountIds.length != guidsList.size() || guidsList.size() != linkedNbGuidList.size() || guidsList.size() != typeFlags.length) {
                        LOG.error("ReminderService::alarm_notification: arg lists are different lengths", null);
                    } else {
                        // first starts true and turns false after the first notification that
                        // reports success, so showReminderNotification receives true for at most
                        // one notification in the group.
                        boolean first = true;
                        for (int i = 0; i < guidsList.size(); i++) {

                            // An entry whose account is no longer found is skipped without a log
                            // line.
                            BaseAccount account = AppComponents.accountManager().getAccountById(accountIds[i]);
                            if (account != null) {
                                ReminderUtil.ReminderItem reminderItem;
                                String guid;
                                // Flag 0 is a note: its guid goes through
                                // EvernoteService.resolveNoteGuid before the due reminder is
                                // looked up, and the notification and logs then use the resolved
                                // guid. Flag 1 is a task, looked up directly by the stored guid.
                                if (typeFlags[i] == 0) {
                                    guid = EvernoteService.resolveNoteGuid(account, guidsList.get(i), 0);
                                    reminderItem = ReminderUtil.findDueReminder(account, guid, linkedNbGuidList.get(i), true);
                                } else {
                                    guid = guidsList.get(i);
                                    reminderItem = ReminderUtil.getTaskReminder(account, guid);
                                }

                                if (reminderItem != null) {
                                    try {
                                        final boolean isTaskType = typeFlags[i] == 1;
                                        boolean success = NotificationUtil.showReminderNotification(account, guid, linkedNbGuidList.get(i),
                                                new Date(reminderItem.getDueTime()), first, false, isTaskType);
                                        if (success) {
                                            first = false;
                                            LOG.debug("ReminderService::alarm_notification: notification sent for guid = " + guid +
                                                    " linkedNB = " + linkedNbGuidList.get(i), null);
                                        } else {
                                            LOG.debug("ReminderService::alarm_notification: notification NOT sent for guid = " + guid +
                                                    " linkedNB = " + linkedNbGuidList.get(i), null);
                                        }
                                    } catch (Exception e) {
                                        // A failure on one reminder is logged, and the loop
                                        // continues with the next index.
                                        LOG.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = " + guid +
                                                " linkedNB = " + linkedNbGuidList.get(i), e);
                                    }
                                } else {
                                    LOG.error("ReminderService::ERROR (reminder not found)notification NOT sent for guid = " + guid +
                                            " linkedNB = " + linkedNbGuidList.get(i), null);
                                }
                            }
                        }
                    }

                    // The next scan runs after the rung minute: a scan in it would find this group again.
                    scheduleAlarm((System.currentTimeMillis() / 60000L + 1) * 60000L);
                    // Reached after the next scan is scheduled, whether or not the arrays passed
                    // validation.
                    return Result.SUCCESS;
                }
            }


            final Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            // The window starts at now with seconds cleared and milliseconds left as they are. At
            // 10:25:40, for example, the start is 10:25:00 plus the current milliseconds.
            cal.set(Calendar.SECOND, 0);
            Date startTime = cal.getTime();

            cal.setTime(startTime);
            // The end is three hours on, cut down to the whole hour: from 10:25 this gives 13:00.
            // The window is therefore between just over two and three hours long, depending on the
            // minute of the run.
            cal.add(Calendar.HOUR, 3);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date endTime = cal.getTime();

            Pair<Date, Date> pair = new Pair<>(startTime, endTime);

            // While the first-reminder experiment is active, it is invalidated as soon as any
            // account has personal or linked reminders. A failed countReminders is logged, and
            // that check counts as finding none.
            if (AppPreferences.firstReminderExperiment.isActive()) {
                boolean hasReminders = false;
                Iterator<?> accounts = AppComponents.accountManager().getAccounts().iterator();
                while (accounts.hasNext()) {
                    BaseAccount account = (BaseAccount) accounts.next();
                    try {
                        if (ReminderUtil.countReminders(account, true, false) > 0) {
                            LOG.debug("hasReminders(): ReminderService: has personal reminders", null);
                            hasReminders = true;
                            // Leaves the account loop at the first account with reminders, since
                            // one is enough to invalidate.
                            break;
                        }
                    } catch (Exception e) {
                        LOG.error("hasReminders(): ReminderService: could not get personal reminders", e);
                    }

                    try {
                        if (ReminderUtil.countReminders(account, false, false) > 0) {
                            LOG.debug("hasReminders(): ReminderService: has linked reminders", null);
                            hasReminders = true;
                            break;
                        }
                    } catch (Exception e) {
                        LOG.error("hasReminders(): ReminderService: could not get linked reminders", e);
                    }
                }

                if (hasReminders) {
                    AppPreferences.firstReminderExperiment.invalidate();
                    LOG.info("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero", null);
                }
            }

            // Filled for every account by the three ReminderUtil calls below.
            // scheduleAlarmForReminders uses the keys as due times in milliseconds; they ascend,
            // so firstKey is the earliest group.
            TreeMap<Long, ArrayList<ReminderUtil.ReminderItem>> listReminders = new TreeMap<>();

            Iterator<?> accounts = AppComponents.accountManager().getAccounts().iterator();
            while (accounts.hasNext()) {
                BaseAccount account = (BaseAccount) accounts.next();
                // Each of the three sources has its own try block, so a failure for personal,
                // linked or task reminders of one account doesn't stop the other sources or
                // accounts from being collected.
                try {
                    ReminderUtil.getReminders2(account, true, listReminders, pair.first, pair.second);
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get personal reminders", e);
                }

                try {
                    ReminderUtil.getReminders2(account, false, listReminders, pair.first, pair.second);
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get linked reminders", e);
                }

                try {
                    ReminderUtil.getRemindersForTask2(account, listReminders, pair.first, pair.second);
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get task reminders", e);
                }
            }


            // With nothing due in the window, at most one account is sent the inactivity
            // notification, and the next scan is set for the window's end.
            if (listReminders.isEmpty()) {
                Iterator<?> accountsToCheck = AppComponents.accountManager().getAccounts().iterator();
                while (accountsToCheck.hasNext()) {
                    BaseAccount account = (BaseAccount) accountsToCheck.next();

                    if (InactivityNotifier.shouldSendInactiveNotification(context, account)) {
                        NotificationUtil.showInactiveNotification(context, account);
                        AppPreferences.userInactiveNotificationSent.set(true);
                        InactivityNotifier.LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent", null);
                        break; // just one
                    }
                }

                // The scan is set at the window's end, for example 13:00 for a 10:25 run, so the
                // next window begins where this one stopped.
                scheduleAlarmForReminders(pair.second.getTime(), null);

                LOG.info("ReminderService: no reminders found for period between " + pair.first + " and " + pair.second + " alarm set for next interval!", null);
                return Result.SUCCESS;
            }

            LOG.info("ReminderService: [" + listReminders.size() + "] reminder found for period between " + pair.first + " and " + pair.second, null);
            // Schedules the earliest group found. Its notification run schedules the next scan.
            scheduleAlarmForReminders(listReminders.firstKey(), listReminders);
            return Result.SUCCESS;
        }
    }

    /**
     * Returns true when the intent was an external reminder action or a notification button,
     * telling onHandleWork to stop; false lets it go on to the scan start. Action strings are
     * checked first. The boolean extras follow in the order cleared, done, show note, delay, and
     * the first match wins.
     */
    private boolean handleNotificationIntent(Intent intent) {

        final String action = intent.getAction();

        // Read before any branch; the action branches read the same keys again.
        final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        final String linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
        final Bundle pendingIntentIds = intent.getBundleExtra("EXTRA_REMINDER_PENDING_INTENT_IDS");

        final Context context = Evernote.getAppContext();

        boolean handled = false;

        // An unknown non-empty action is not counted as handled and falls through to the extras
        // checks below.
        if(!TextUtils.isEmpty(action)) {
            final String newAction = intent.getAction();
            final AccountManager am = AppComponents.accountManager();
            BaseAccount account = am.accountFromIntent(intent);
            // The account named in the intent is used when there is one; otherwise the default
            // account is used.
            if (account == null) {
                account = am.getDefaultAccount();
            }
            if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(newAction)) {
                try {
                    final String noteGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    final String linkedNbGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    // -1 is the default when the extra is absent. Together with an empty guid it
                    // makes the change rejected and logged.
                    final long remindertime = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);
                    if (!TextUtils.isEmpty(noteGuidForChange) && remindertime != -1) {
                        LOG.debug("ReminderService: external date change for guid = " + noteGuidForChange + " time = " + remindertime, null);
                        new ReminderAsyncTask(getApplicationContext(), account, noteGuidForChange, linkedNbGuidForChange, new ReminderDateChangeCallback(this)).setReminder(remindertime, true, true, false);
                    } else {
                        LOG.error("ReminderService: external date change, guid or date invalid", null);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external date change",e);
                }
                // handled is set even after an invalid guid or a caught exception, so a malformed
                // action intent never reaches the scan start.
                handled = true;
            } else if("com.evernote.client.ReminderService.action.REMOVE_REMINDER".equals(newAction)) {
                try {
                    final String noteGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    final String linkedNbGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (!TextUtils.isEmpty(noteGuidForChange)) {
                        final ReminderItem item = ReminderUtil.findDueReminder(account, noteGuidForChange, linkedNbGuidForChange, false);
                        // true only when a due reminder is found and its due time is nonzero; the
                        // flag is handed to the callback. The mark-done and mark-undone branches
                        // below follow the same rule.
                        boolean deleteCalendarEvents = item != null && item.getDueTime() != 0L;
                        LOG.debug("ReminderService: external remove reminder for guid = " + noteGuidForChange, null);
                        new ReminderAsyncTask(getApplicationContext(), account, noteGuidForChange, linkedNbGuidForChange, new ReminderRemoveCallback(this, deleteCalendarEvents)).clearReminder(true, true, false);
                    } else {
                        LOG.error("ReminderService: external remove reminder, guid invalid", null);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external remove reminder",e);
                }
                handled = true;
            } else if("com.evernote.client.ReminderService.action.MARK_DONE".equals(newAction)) {
                try {
                    final String noteGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    final String linkedNbGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (!TextUtils.isEmpty(noteGuidForChange)) {
                        LOG.debug("ReminderService: external mark done reminder for guid = " + noteGuidForChange, null);
                        final ReminderItem item = ReminderUtil.findDueReminder(account, noteGuidForChange, linkedNbGuidForChange, false);
                        boolean deleteCalendarEvents = item != null && item.getDueTime() != 0L;
                        new ReminderAsyncTask(getApplicationContext(), account, noteGuidForChange, linkedNbGuidForChange, new ReminderMarkDoneCallback(this, deleteCalendarEvents)).completeReminder2(true, true);
                    } else {
                        LOG.error("ReminderService: external mark done reminder, guid invalid", null);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external mark done reminder",e);
                }
                handled = true;
            } else if("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(newAction)) {
                try {
                    final String noteGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    final String linkedNbGuidForChange = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (!TextUtils.isEmpty(noteGuidForChange)) {
                        LOG.debug("ReminderService: external mark undone reminder for guid = " + noteGuidForChange, null);
                        final ReminderItem item = ReminderUtil.findDueReminder(account, noteGuidForChange, linkedNbGuidForChange, false);
                        boolean deleteCalendarEvents = item != null && item.getDueTime() != 0L;
                        new ReminderAsyncTask(getApplicationContext(), account, noteGuidForChange, linkedNbGuidForChange, new ReminderMarkUndoneCallback(this, deleteCalendarEvents)).undoReminderDone2(true, true);
                    } else {
                        LOG.error("ReminderService: external mark undone reminder, guid invalid", null);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external mark undone reminder",e);
                }
                handled = true;
            }
            if (handled) {
                return true;
            }
        }


        // The type flag picks task or note handling in the done and show-note branches; the
        // first-reminder flag only changes which tracking event is sent.
        final boolean isTaskNotification = intent.getBooleanExtra("EXTRA_REMINDER_TYPE_FLAG", false);
        final boolean isFleFirstReminder = intent.getBooleanExtra("EXTRA_IS_FLE_FIRST_REMINDER", false);

        final AccountManager am = AppComponents.accountManager();
        BaseAccount account = am.accountFromIntent(intent);
        if (account == null) {
            account = am.getDefaultAccount();
        }

        if(intent.getBooleanExtra("REMINDER_USER_CLEARED_NOTIFICATION",false)) {
            try {
                LOG.info("ReminderService: user cleared notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNBGuid, null);
                // The notification id is noteGuid.hashCode(), the same value later put into the
                // view intent. A null guid throws here; the exception is caught and logged, and
                // the tracking event and true result still follow.
                NotificationUtil.cancelNotification(account,noteGuid, linkedNBGuid, noteGuid.hashCode(), pendingIntentIds);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling cleared notification",e);
            }

            if(isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_dismissed"
                );
            }
            else {
                Tracker.trackEvent("notification", "reminder", "dismissed");
            }

            return true;
        }
        else if(intent.getBooleanExtra("REMINDER_USER_CLICKED_DONE",false)) {
            try {
                LOG.info("ReminderService: user clicked done on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNBGuid, null);
                NotificationUtil.cancelNotificationOnDone(account,noteGuid, linkedNBGuid, pendingIntentIds);
                // Tasks are finished through TaskRepository, subscribed on the io scheduler, so
                // the call returns before the update runs; notes are completed through
                // ReminderAsyncTask.completeReminderLocal.
                if (isTaskNotification) {
                    Tracker.trackEventWithExtra("task", "notification_sys", "sys_finish", null);
                    new TaskRepository(account).setTaskFinishedByGuid(noteGuid, true).subscribeOn(Schedulers.io()).subscribe();
                }else {
                    ReminderAsyncTask.completeReminderLocal(context, account, noteGuid, linkedNBGuid, true, true);
                }
                LOG.info("ReminderService: user clicked on done handled,returning", null);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click done",e);
            }

            if(isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_mark_done"
                );
            }
            else {
                Tracker.trackEvent("notification", "reminder", "mark_done");
            }

            return true;
        }
        else if(intent.getBooleanExtra("REMINDER_USER_SHOW_NOTE",false)) {
            try {
                LOG.info("ReminderService: user clicked on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNBGuid, null);
                NotificationUtil.cancelNotification(account,noteGuid, linkedNBGuid, noteGuid.hashCode(), pendingIntentIds);
                if (isTaskNotification) {
                    Tracker.trackEventWithExtra("task", "notification_sys", "sys_click", null);
                    final Intent taskIntent = TaskDetailActivity.newIntent(context, noteGuid);
                    // The first start uses the intent as built. If it throws, the same intent is
                    // retried with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity
                    // is started from a non-activity context such as the application context used
                    // here.
                    try {
                        context.startActivity(taskIntent);
                    } catch (Exception e) {
                        taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(taskIntent);
                    }
                }else {
                    // Notes open through a generic ACTION_VIEW on the note URI, with the account
                    // and notification id attached. EvernoteProvider.addWhitelistUri is called for
                    // the URI before the activity starts.
                    Intent notifIntent = new Intent(Intent.ACTION_VIEW);
                    AppComponents.accountManager().putAccountInIntent(notifIntent, account);
                    notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri noteUri = LinkUtils.getNoteUri(account, noteGuid, linkedNBGuid);
                    EvernoteProvider.addWhitelistUri(noteUri);
                    notifIntent.setData(noteUri);
                    notifIntent.putExtra("notification_id", noteGuid.hashCode());
                    context.startActivity(notifIntent);
                }
                LOG.info("ReminderService: user clicked on notification handled,returning", null);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click notification",e);
            }

            if(isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_opened"
                );
            }
            else {
                Tracker.trackEvent("notification", "reminder", "opened");
            }

            return true;
        }
        else if(intent.getBooleanExtra("REMINDER_USER_DELAY_ONE_HOUR",false)) {
            try {
                LOG.info("ReminderService: user clicked done on notification task guid = " + noteGuid, null);
                Tracker.trackEventWithExtra("task", "notification_sys", "sys_delay_1h", null);
                // The tracking event, the cancel and the snooze share one try, so a failure in
                // cancelling skips the snooze.
                NotificationUtil.cancelNotificationOnDelay(account,noteGuid, linkedNBGuid, pendingIntentIds);
                ReminderAsyncTask.snoozeReminder(account, noteGuid);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click notification",e);
            }
            return true;
        }

        // No flag matched; onHandleWork goes on to the first-time gate and scan scheduling.
        return false;
    }

    /**
     * Lets a service intent be delivered as a broadcast: wrapIntent nests it under EXTRA_INTENT,
     * and onReceive takes it back out and enqueues it on ReminderService.
     */
    public static final class StartReminderServiceReceiver extends BroadcastReceiver {

        public static Intent wrapIntent(Intent newIntent) {
            return new Intent(Evernote.getAppContext(), StartReminderServiceReceiver.class).putExtra("EXTRA_INTENT", newIntent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            Intent realIntent = intent.getParcelableExtra("EXTRA_INTENT");
            // A broadcast without the nested intent is logged and dropped.
            if (realIntent == null) {
                LOG.error("Intent didn't contain the service intent", null);
                return;
            }

            EvernoteJobIntentService.enqueueWork(ReminderService.class, realIntent);
        }
    }

    /**
     * Skipped when there is no active account. The REMINDER_RUN_IF_FIRST_TIME extra makes
     * onHandleWork return early if the service already ran in this process, so a boot start
     * doesn't reschedule a cycle that is already running.
     */
    public static void startOnBoot() {
        if(!AppComponents.accountManager().hasActiveAccount()) {
            return;
        }

        LOG.debug("OnBoot:Launching reminder service", null);
        Intent ribbonIntent = new Intent();
        ribbonIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);

        EvernoteJobIntentService.enqueueWork(ReminderService.class, ribbonIntent);
        LOG.debug("OnBoot:Launched reminder service", null);
    }

    /**
     * The order of steps matters: the login check, then notification and action intents, then the
     * first-time gate, and only then is serviceHasRun set and a scan scheduled five seconds out.
     * Any exception, including one from a null default account, is caught and logged, and the
     * finally block logs the elapsed time as nanoseconds divided by 1,000,000.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        long start = System.nanoTime();

        try {
            final AccountManager am = AppComponents.accountManager();
            BaseAccount account = am.accountFromIntent(intent);
            if (account == null) {
                account = am.getDefaultAccount();
            }
            if(!account.isLoggedIn()) {
                LOG.debug("ReminderService: user not logged in", null);
                return;
            }

            if(handleNotificationIntent(intent)) {
                return;
            }

            // Only intents carrying the first-time flag are gated. Any other unhandled intent
            // schedules a fresh scan, which replaces the pending job because scheduling cancels by
            // tag.
            if (intent.getBooleanExtra("REMINDER_RUN_IF_FIRST_TIME", false) && serviceHasRun) {
                LOG.info("ReminderService: Service has already run once, returning", null);
                return;
            }
            serviceHasRun = true;

            // At 10:25:00.000, for example, the scan becomes due at 10:25:05.000.
            long timeToRun = System.currentTimeMillis() + (5 * 1000);
            ReminderJob.scheduleAlarm(timeToRun);
        } catch (Exception e) {
            LOG.error("ReminderService:error", e);
        }
        finally {
            long end = System.nanoTime();
            LOG.debug("ReminderService: total time to run = " + ((end - start) / 1000000L) + " millis", null);
        }
    }
}
