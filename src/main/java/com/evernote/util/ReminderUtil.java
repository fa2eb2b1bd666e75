/*
 * Reads reminder data for notes and tasks from the app's content provider and supplies the helpers
 * around it. Each query method builds a ProviderQueries.UriQuery, picking the personal-notes,
 * linked-notes or task URI from its flags, then runs it against the given account and maps the
 * rows to ReminderItem or Reminder objects. The range readers append their results into a
 * caller-owned TreeMap keyed by due time, so personal, linked and task reminders can be merged
 * into one time-ordered map. The remaining helpers build day labels for dates, push the device
 * timezone to the server once per account, send reminder broadcasts and start the reminder
 * service.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import notestore.NoteStoreClient;
import app.thrift.messages.TimeZoneInfo;
import app.thrift.messages.TimezoneEntry;
import app.thrift.messages.UserSetting;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import app.broadcast.ContextDeviceKt;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.ReminderService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.Reminder;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.obnevio.evertask.R;

import logging.Logger2;
import query.CursorFetcher;
import query.QueryValue;
import query.StringConverter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for reminders
 */
public class ReminderUtil
{
    protected static final Logger2 logger = Logger2.getLogger(ReminderUtil.class);

    /**
     * The full pattern carries the year and is used for dates outside the current year. The short
     * pattern omits the year and is used within the current year.
     */
    private static final ThreadLocalDateFormatter fullDateFormat = new ThreadLocalDateFormatter("MMM dd, yyyy");
    private static final ThreadLocalDateFormatter shortDateFormat = new ThreadLocalDateFormatter("MMM dd");

    /**
     * Starts at 0, so the first nextId call returns 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Dates in another calendar year always get the full date, even when they are only one day
     * away. For example, on Dec 31 a Jan 1 date falls in the next year and gets the full date, not
     * "Tomorrow".
     */
    public static String getDateLabel(Context context, Date date) {
        boolean bCurrentYear;
        Date now = new Date();

        bCurrentYear = TimeUtils.getDateField(now, Calendar.YEAR) == TimeUtils.getDateField(date, Calendar.YEAR);
        if (!bCurrentYear) {
            return fullDateFormat.format3(date);
        }

        // Subtracts day-of-year values within the same year. For example, now on day 100 and the
        // date on day 99 gives 1, which is Yesterday, and a date on day 101 gives -1, which is
        // Tomorrow. Any other gap falls to the short date.
        switch (TimeUtils.getDateField(now, Calendar.DAY_OF_YEAR) - TimeUtils.getDateField(date, Calendar.DAY_OF_YEAR)) {
            case 0:
                return context.getString(R.string.today_caps);

            case 1:
                return context.getString(R.string.yesterday_caps);

            case -1:
                return context.getString(R.string.tomorrow_caps);

            default:
                return shortDateFormat.format3(date);
        }
    }

    /**
     * A null date gives an empty string. Today's date uses todaysFormatter unchanged. Other dates
     * are upper-cased: sameYearFormatter within the current year, defaultFormatter otherwise.
     */
    public static String formatDateHeader(Date date, DateFormat todaysFormatter, DateFormat sameYearFormatter,
            DateFormat defaultFormatter) {
        if (date == null) {
            return "";
        }

        boolean bCurrentYear;
        Date now = new Date();

        bCurrentYear = TimeUtils.getDateField(now, Calendar.YEAR) == TimeUtils.getDateField(date, Calendar.YEAR);
        if (!bCurrentYear) {
            return defaultFormatter.format(date).toUpperCase();
        }

        switch (TimeUtils.getDateField(now, Calendar.DAY_OF_YEAR) - TimeUtils.getDateField(date, Calendar.DAY_OF_YEAR)) {
            case 0:
                return todaysFormatter.format(date);

            default:
                return sameYearFormatter.format(date).toUpperCase();
        }
    }

    /**
     * One reminder row as read from the provider, holding its guid, title, due and reminder times
     * in epoch milliseconds, order and ownership, filled by the mappers the query methods pass in.
     * The range readers group these items in their maps by dueTime.
     */
    public static final class ReminderItem {
        protected String guid;
        protected long dueTime;
        protected long reminderTime;

        protected String title;
        protected int order;
        public boolean isTask;
        public boolean isDateless;
        /** Whether the due time carries a time of day (a task's is_include_time_in_due_time). */
        public boolean includeTime;
        /** User id of the account the reminder belongs to. */
        protected int accountId;
        /** Linked notebook of the note; null for a personal note. */
        protected String linkedNotebookGuid;

        public int getAccountId()
        {
            return accountId;
        }

        public String getLinkedNotebookGuid()
        {
            return linkedNotebookGuid;
        }

        public int getOrder()
        {
            return order;
        }

        public String getGuid()
        {
            return guid;
        }

        public String getTitle()
        {
            return title;
        }

        public long getDueTime()
        {
            return dueTime;
        }
    }

    /**
     * Looks up one note with a due date by guid. Both branches use the same selection and differ
     * only in URI and columns; the linked branch also reads linked_notebook_guid. With isBusiness
     * true the filter becomes "task_due_date IS NOT NULL AND task_complete_date IS NULL AND
     * guid=?", which drops completed reminders.
     */
    public static ReminderItem findDueReminder(BaseAccount account, String guid, String linkedNotebookGuid, boolean isBusiness)
    {
        ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();

        if (linkedNotebookGuid == null) {
            query.uri(ProviderContract.NoteUris.NOTES_URI).columns(
                    "guid",
                    "title",
                    "task_due_date");

            query.where("task_due_date IS NOT NULL AND "
                    + (isBusiness ? "task_complete_date IS NULL AND " : "")
                    + "guid=?");
        } else {
            query.uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI).columns(
                    "guid",
                    "title",
                    "task_due_date",
                    "linked_notebook_guid");

            query.where("task_due_date IS NOT NULL AND "
                    + (isBusiness ? "task_complete_date IS NULL AND " : "")
                    + "guid=?");
        }

        // The first matching row is mapped, and null comes back when no row matches.
        return (ReminderItem) query.whereArgs(guid).execute(account).getFirst(new ReminderListMapper(account)).orNull();
    }

    /**
     * Counts the personal notes, or the notes in subscribed linked notebooks, that have a reminder.
     */
    public static int countReminders(BaseAccount account, boolean personalNotes, boolean hasDueDate) {
        // Linked notes are counted through the join with remote_notebooks, so only notebooks with
        // subscription_settings > 0 count. With hasDueDate, notes whose reminder has no due date
        // are left out. Completed reminders are not filtered out in either case.
        ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();
        if(personalNotes){
            query
                .uri(ProviderContract.NoteUris.NOTES_URI)
                .columns("guid");

            final String selection;
            if (hasDueDate) {
                selection = "task_date IS NOT NULL" + " AND " + "task_due_date IS NOT NULL";
            } else {
                selection = "task_date IS NOT NULL";
            }
            query.where(selection);

        }
        else {
            query
                .uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_AND_NOTEBOOKS_URI)
                .columns("linked_notes.guid");

            final String selection;
            if (hasDueDate) {
                selection = "remote_notebooks.subscription_settings > 0 AND linked_notes.task_date IS NOT NULL"
                    + " AND "
                    + "linked_notes." + "task_due_date" + " IS NOT NULL";
            } else {
                selection = "remote_notebooks.subscription_settings > 0 AND linked_notes.task_date IS NOT NULL";
            }
            query.where(selection);
        }

        // Counts the matching rows; the selected guid column is not read.
        int size = query.execute(account).count();

        androidx.appcompat.app.a_2.logDebug("getNumberOfReminders(): ", size, logger, null);
        return size;
    }

    /**
     * Reads the task date, due date and completion date of one note by guid from the personal or
     * linked table. Reminder.FETCHER turns that row into a Reminder, and null comes back for an
     * unknown guid, which the callers below check for.
     */
    public static Reminder getReminder(BaseAccount account, String guid, boolean linked) {
        ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();

        if (!linked) {
            query.uri(ProviderContract.NoteUris.NOTES_URI).columns(
                    "task_date",
                    "task_due_date",
                    "task_complete_date"
            ).whereEquals("guid", guid);
        } else {
            query.uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI).columns(
                    "task_date",
                    "task_due_date",
                    "task_complete_date"
            ).whereEquals("guid", guid);
        }

        return (Reminder) query.execute(account).getFirst(Reminder.FETCHER).orNull();
    }

    /**
     * Get the note reminder status for a note.  This did not return the reminder done date.
     *
     * @param status filled as boolean[3]: 0 == reminderIsSetWithDueDate, 1 == reminderIsSetWithNoDueDate, 2 == reminderIsDone
     */
    @Deprecated
    public static void getReminderStatus(BaseAccount account, boolean[] status, String noteGuid, boolean isLinked) {
        // Writes only into slots 0 to 2, so status needs a length of at least 3. When the note is
        // missing or an exception is caught, the slots keep whatever the caller put in them.
        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);

            if (reminder == null) {
                logger.error("Note " + noteGuid + " does not exist", null);
                return;
            }

            status[0] = reminder.isPendingWithDue(); // reminderIsSetWithDueDate
            status[1] = reminder.isPendingWithoutDue(); // reminderIsSetWithNoDueDate
            boolean reminderIsDone = false;
            // A note counts as done only if it has a task order and was completed after local
            // midnight today. Milliseconds are cleared too, so the boundary is exact midnight.
            if (reminder.taskOrder != null && reminder.completionDate != null) {
                // completed since the start of today
                Calendar startOfToday = Calendar.getInstance();
                startOfToday.setTimeInMillis(System.currentTimeMillis());
                startOfToday.set(Calendar.HOUR_OF_DAY, 0);
                startOfToday.set(Calendar.MINUTE, 0);
                startOfToday.set(Calendar.SECOND, 0);
                startOfToday.set(Calendar.MILLISECOND, 0);
                // after() is strict, so a completion stamped exactly at midnight does not count.
                // For example, a note finished at 23:59 yesterday is not done today, and one
                // finished at 00:01 today is.
                reminderIsDone = reminder.completionDate.after(startOfToday.getTime());
            }
            status[2] = reminderIsDone; // reminderIsDone
        } catch (Exception e) {
            logger.error("getReminderStatus:", e);
        }
    }

    /**
     * Collects pending, uncompleted note reminders whose due date lies in the inclusive range
     * from..to, with both bounds bound as millisecond strings. Both dates must be non-null.
     * Results are added to the caller's map without clearing it, so calling once for personal and
     * once for linked notes merges both sets.
     */
    public static void getReminders2(BaseAccount account, boolean personalNotes, TreeMap<Long, ArrayList<ReminderItem>> reminders, Date from, Date to) {
        final ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();

        if (personalNotes) {
            query.uri(ProviderContract.NoteUris.NOTES_URI).columns(
                        "guid",
                        "title",
                        "task_due_date"
                    )
                    .where("task_date IS NOT NULL AND "
                        + "task_due_date IS NOT NULL AND "
                        + "task_complete_date IS NULL AND "
                        + "task_due_date>= ? AND "
                        + "task_due_date<= ?")
                    .orderBy("task_due_date ASC");
        } else {
            query.uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_AND_NOTEBOOKS_URI).columns(
                        "linked_notes.guid",
                        "linked_notes.title",
                        "linked_notes.task_due_date",
                        "linked_notes.linked_notebook_guid"
                    )
                    .where("remote_notebooks.subscription_settings > 0 AND "
                            + "linked_notes.task_date IS NOT NULL AND "
                            + "linked_notes.task_due_date IS NOT NULL AND "
                            + "linked_notes.task_complete_date IS NULL AND "
                            + "linked_notes.task_due_date>= ? AND "
                            + "linked_notes.task_due_date<= ?")
                    .orderBy("linked_notes.task_due_date ASC");
        }
        CursorFetcher fetcher = query
                .whereArgs(String.valueOf(from.getTime()),
                    String.valueOf(to.getTime()))
                .execute(account);
        fetcher.prepare();
        // prepare runs before the rows are read, the same order used by every fetcher read in this
        // class.
        List list = fetcher.getList(new ReminderListMapper(account));

        logger.debug(String.format("getReminders(): found %d %s reminders", list.size(), personalNotes ? "personal" : "linked"), null);

        for (ReminderItem remiderItem : (List<ReminderItem>) list) {
            // Items sharing a due time share one list, kept in the SQL ascending order. For
            // example, two reminders due at 1000 end up together in the list under key 1000.
            ArrayList<ReminderItem> currentList = reminders.get(remiderItem.dueTime);
            if (currentList == null) {
                currentList = new ArrayList<ReminderItem>();
                reminders.put(remiderItem.dueTime, currentList);
            }
            currentList.add(remiderItem);
        }
    }

    /**
     * Collects task reminders whose reminder_time lies in the inclusive range from..to, using the
     * same state filter the single-task lookup does not apply. Results are merged into the
     * caller's map like the note variant.
     */
    public static void getRemindersForTask2(BaseAccount account, TreeMap<Long, ArrayList<ReminderItem>> reminders, Date from, Date to) {
        final ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();
        query.uri(ProviderContract.TaskUris.TASK_URI)
            .columns("guid", "title", "due_time", "reminder_time")
            .where("data_type=0 AND active=0 AND task_state=1 AND "
                + "reminder_time>= ? AND "
                + "reminder_time<= ?")
            .orderBy("reminder_time ASC");

        CursorFetcher fetcher = query
                .whereArgs(String.valueOf(from.getTime()), String.valueOf(to.getTime()))
                .execute(account);
        fetcher.prepare();
        List list = fetcher.getList(new ReminderItemMapper(account));

        logger.debug(String.format("getRemindersForTask(): found %d reminders", list.size()), null);

        for (ReminderItem remiderItem : (List<ReminderItem>) list) {
            // The grouping key is dueTime as filled by ReminderItemMapper, not the reminder_time
            // the query filtered and sorted on.
            ArrayList<ReminderItem> currentList = reminders.get(remiderItem.dueTime);
            if (currentList == null) {
                currentList = new ArrayList<ReminderItem>();
                reminders.put(remiderItem.dueTime, currentList);
            }
            currentList.add(remiderItem);
        }
    }

    /**
     * Get due time and include time flag for a reminder
     */
    public static ReminderItem getReminderDueTime(BaseAccount account, String guid) {
        try {
            CursorFetcher fetcher = new ProviderQueries.UriQuery()
                    .uri(ProviderContract.TaskUris.TASK_URI)
                    .columns(
                            "due_time",
                            "is_include_time_in_due_time"
                    )
                    .where("guid= ?")
                    .whereArgs(guid)
                    .execute(account);
            fetcher.prepare();

            // An unknown guid gives an empty list, so get(0) throws. That exception, like any
            // other here, is logged and turned into null.
            return (ReminderItem) fetcher.getList(ReminderMapper.INSTANCE).get(0);
        } catch (Exception e) {
            logger.error(e, null);
            return null;
        }

    }

  /**
   * Finds one task by guid that has a reminder time. It returns null when none matches and skips
   * the state filter used by getRemindersForTask2.
   */
  public static ReminderItem getTaskReminder(BaseAccount account, String guid) {
    ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();

    query.uri(ProviderContract.TaskUris.TASK_URI)
        .columns("guid", "title", "due_time", "reminder_time")
        .where("reminder_time" + " IS NOT NULL "
            + " AND " + "guid" + "=?");

    return (ReminderItem) query.whereArgs(guid).execute(account).getFirst(new ReminderItemMapper(account)).orNull();
  }

    /**
     * The class lock is layered on the atomic increment. After Integer.MAX_VALUE the counter wraps
     * to negative values, and it restarts at 1 in each new process.
     */
    public static synchronized int nextId() {
        return idCounter.incrementAndGet();
    }

    /**
     * Query to find out if a dateless reminder is set on a note.
     * @return true if a dateless reminder is set on this note.
     */
    public static boolean isDatelessReminderSet(BaseAccount account, String noteGuid, boolean isLinked) {
        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);

            if (reminder == null) {
                return false;
            }

            return reminder.isPendingWithoutDue();
        } catch (Exception e) {
            logger.error("isDatelessReminderSetForNote:", e);
        }

        return false;
    }

    /**
     * Check if a reminder exist and has been updated (title changed)
     *
     * @param title new title
     * @param isLinked if this is a note in a shared notebook
     * @return true if a pending reminder exists and its stored title differs from the given one
     */
    public static boolean isReminderTitleChanged(BaseAccount account, String noteGuid, boolean isLinked, String title) {
        try {
            boolean reminderTitleChanged = false;

            ProviderQueries.UriQuery query = new ProviderQueries.UriQuery();

            if (!isLinked) {
                query
                    .uri(ProviderContract.NoteUris.NOTES_URI)
                    .columns("title")
                    .where("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            } else {
                query
                    .uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI)
                    .columns("title")
                    .where("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            }

            QueryValue result = query.whereArgs(noteGuid).execute(account).getFirst(StringConverter.INSTANCE);

            // TextUtils.equals handles null on either side. For example, a stored title "Buy milk"
            // against a new title "Buy eggs" gives true, and an identical title gives false.
            if (result.isPresent() && !TextUtils.equals(title, (CharSequence) result.get())) {
                reminderTitleChanged = true;
            }

            return reminderTitleChanged;
        } catch (Exception e) {
            logger.error("isReminderSetAndTitleChanged:", e);
        }

        return false;
    }


    /**
     * Query to find out if a reminder is set on a note.
     * @return true if a reminder is set on this note.
     */
    public static boolean isReminderSet(BaseAccount account, String noteGuid, boolean isLinked) {
        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);

            if (reminder == null) {
                return false;
            }

            return reminder.isPendingWithDue();
        } catch (Exception e) {
            logger.error("isReminderSetForNote:", e);
        }

        return false;
    }

    /**
     * Send notification that reminder has been updated
     */
    public static void sendReminderUpdated(Context context, String noteGuid) {
        // Receivers of this ordered broadcast get the affected note's guid under the note_guid
        // extra.
        Intent reminderUpdatedIntent = new Intent("com.obnevio.action.REMINDER_UPDATED");
        reminderUpdatedIntent.putExtra("note_guid", noteGuid);

        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, reminderUpdatedIntent);
    }

    /**
     * Send notification that reminder view order property has been updated
     */
    public static void sendReminderViewOrderChanged(Context context) {
        // Carries no extras; receivers only learn that the order changed.
        Intent reminderViewOrderChangedIntent = new Intent("com.obnevio.action.REMINDER_VIEW_ORDER_CHANGED");
        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, reminderViewOrderChangedIntent);
    }

    /**
     * Does work only while the account has no stored timezone. The class lock makes a concurrent
     * caller wait and then re-check that field, so after a success it skips the server call.
     */
    public static synchronized void syncTimezone(BaseAccount account, BaseSession session) throws ServiceException, ThriftException, AuthException, AlreadyLinkedException {
        if (account.getInfo().getTimezone() == null) {
            TimeZone tz = TimeZone.getDefault();

            TimeZoneInfo tzInfo = new TimeZoneInfo();
            tzInfo.setId(tz.getID());
            tzInfo.setRawUTCOffsetMillis(tz.getRawOffset());
            tzInfo.setDstSavingsAdjustmentMillis(tz.getDSTSavings());

            // The next daylight-saving transition fields are sent as zero, so the lookup rests on
            // the zone id, raw offset and DST savings set above.
            tzInfo.setNextEnterDaylightSavings(0L);
            tzInfo.setNextLeaveDaylightSavings(0L);

            ClientHolder ch = null;
            try {
                ch = session.getSyncConnection();
                NoteStoreClient client = (NoteStoreClient) ch.getClient();

                List<TimezoneEntry> l = client.findTimeZones(session.getAuthenticationToken(),
                        tzInfo, 1);
                // A null or empty answer is tracked, logged and raised as a RuntimeException. The
                // account timezone stays null, so a later call tries again.
                if (l == null || l.size() == 0) {
                    Tracker.trackEvent("internal_android_exception", "Reminder", "findTimeZones_not_found", 0L);
                    logger.error("ReminderUtil:setTimezone server could not timezone for " + tz,
                            null);
                    throw new RuntimeException("timezone not found:" + tz);
                }

                String timezone = l.get(0).getId();

                logger.info("updateUserSetting: got timezone = " + timezone, null);
                // The server setting is written before the local account info. If this call
                // throws, the local field stays null and the next call repeats the whole lookup.
                client.updateUserSetting(session.getAuthenticationToken(), UserSetting.TIMEZONE, timezone);
                logger.info("updateUserSetting called: timezone set", null);
                account.getInfo().setTimezone(timezone);
            } finally {
                // Releases the sync connection on both success and failure, including the
                // RuntimeException above. The null check covers the case where getSyncConnection
                // itself threw.
                if (ch != null) {
                    ch.release();
                }
            }
        }
    }

    /**
     * Enqueues ReminderService with an empty intent, so the service gets no note or action details
     * from this call.
     */
    public static void startReminderService() {
        EvernoteJobIntentService.enqueueWork(ReminderService.class, new Intent());
    }
}
