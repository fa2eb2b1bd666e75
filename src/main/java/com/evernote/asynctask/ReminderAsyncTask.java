package com.evernote.asynctask;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.broadcast.ContextDeviceKt;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;

import intents.BroadcastIntentBuilder;

import java.util.Calendar;
import java.util.Date;

import logging.Logger2;

import weltanix.NoteMerger;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;
import app.model.enums.NotificationMode;

import app.task.TaskRepository;

/**
 * Performs reminder updates in the background and optionally syncs with the server and sends out an update
 * broadcast
 */
public class ReminderAsyncTask {

    /**
     * Specifies how a reminder should be moved, either up/down or top/bottom reminder sorting
     */
    public enum ReminderMoveType {TOP, UP, DOWN, BOTTOM}

    protected BaseAccount account;
    protected Context context;
    protected TaskCallback callback;
    protected String guid;
    protected String sharedGuid;
    public static final int defaultValue = 0;
    protected int updatedCount;

    protected static final Logger2 logger = Logger2.forClass(ReminderAsyncTask.class);

    public ReminderAsyncTask(Context context, BaseAccount account, String guid, String sharedGuid,
            TaskCallback callback) {
        if (callback == null || context == null || account == null || guid == null)
            throw new IllegalArgumentException();

        this.context = context;
        this.account = account;
        this.guid = guid;
        this.sharedGuid = sharedGuid;
        this.callback = callback;
        this.updatedCount = defaultValue;
    }

    /**
     * Moves a reminder up or down or to the top or bottom in the reminder sorting order.
     * <p>
     * NOTE: This performs database operations synchronously and WILL BLOCK THE CALLING THREAD
     * <p>
     *
     * @param moveType           The type of move to do
     * @param doSync             If true a sync with the server will be initiated after the reminder has been moved,
     *                           this will happen async
     * @param sendUpdateBroadcast If true will send out a update broadcast after a successful update of the reminder
     * @param taskDate           the task date given to the swapped note if moveType is UP or DOWN
     * @param swapNoteGuid       this must be the guid of the other note to swap task dates with, if moveType is UP or
     *                           DOWN
     * @param swapTaskDate       the new task date for this note
     */

    public static void moveReminder(Context context, @NonNull BaseAccount account, String guid, String sharedGuid,
            ReminderMoveType moveType, boolean doSync, boolean sendUpdateBroadcast,
            long taskDate, String swapNoteGuid, long swapTaskDate) {
        // Swapping exchanges task dates between two notes: this note takes swapTaskDate and the
        // swap note takes taskDate, so the pair trades sort positions.
        if (moveType == ReminderMoveType.UP || moveType == ReminderMoveType.DOWN) {
            if (TextUtils.isEmpty(swapNoteGuid)) {
                throw new IllegalArgumentException("swapNoteGuid is null or empty");
            }

            ContentValues values = new ContentValues();

            // Two passes over one reused ContentValues: pass 0 writes this note, pass 1 writes the
            // swap note; values is cleared at the end of each pass so nothing carries over.
            for(int i=0; i<2; i++) {
                Long task_date;
                String updatingGuid;
                if(i == 0) {
                    // first iteration save the current note
                    // use the swap task date
                    task_date = swapTaskDate;
                    updatingGuid = guid;
                } else {
                    // use the current task date
                    task_date = taskDate;
                    updatingGuid = swapNoteGuid;
                }

                // The draft is written before each row update, and the sharedGuid check picks
                // linked storage for both notes, so the swap note must live in the same kind of
                // notebook as this note.
                NoteMerger.writeDraftJson(account, updatingGuid, sharedGuid != null);
                if (sharedGuid != null) {
                    values.put("task_date", task_date);
                    values.put("dirty", String.valueOf(1));
                    account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values,
                            "guid=?", new String[]{updatingGuid});
                } else {
                    values.put("task_date", task_date);
                    values.put("dirty", String.valueOf(1));
                    account.provider().update(ProviderContract.NoteUris.NOTES_URI, values,
                            "guid=?", new String[]{updatingGuid});
                }

                values.clear();
            }

        } else if (moveType == ReminderMoveType.BOTTOM || moveType == ReminderMoveType.TOP) {

            ContentValues values = new ContentValues();
            NoteMerger.writeDraftJson(account, guid, sharedGuid != null);
            if (sharedGuid != null) {
                values.put("task_date", swapTaskDate);
                values.put("dirty", String.valueOf(1));
                account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values,
                        "guid=?", new String[]{guid});
            } else {
                values.put("task_date", swapTaskDate);
                values.put("dirty", String.valueOf(1));
                account.provider().update(ProviderContract.NoteUris.NOTES_URI, values,
                        "guid=?", new String[]{guid});
            }
        }

        // This runs for every move type, including a null moveType that changed nothing, so a sync
        // or broadcast can fire without any row being updated.
        requestSyncAndBroadcast(context, account, doSync, sendUpdateBroadcast, guid);
    }

    /**
     * Completes the reminder locally
     *
     * @param context           Context to use
     * @param account           Proper Account to use
     * @param guid              Guid of the note that should be completed
     * @param sharedGuid        Guid of the note's linked notebook, or null
     * @param doSync            If true requests a sync
     * @param sendUpdateBroadcast If true will send out a update broadcast after a completion of the reminder
     */
    public static void completeReminderLocal(Context context, BaseAccount account, String guid, String sharedGuid,
                                     boolean doSync, boolean sendUpdateBroadcast) {
        ContentValues values = new ContentValues();
        Date completionDate = new Date();

        // The completion time is taken from the device clock when this method runs.
        NoteMerger.writeDraftJson(account, guid, sharedGuid != null);
        // complete the note on the database
        if (sharedGuid != null) {
            values.put("task_complete_date", completionDate.getTime());
            values.put("dirty", String.valueOf(1));
        } else {
            values.put("task_complete_date", completionDate.getTime());
            values.put("dirty", String.valueOf(1));
        }

        if (sharedGuid != null) {
            account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values, "guid=?", new String[]{guid});
        } else {
            account.provider().update(ProviderContract.NoteUris.NOTES_URI, values, "guid=?", new String[]{guid});
        }


        // Check to see if we should sync immediately
        requestSyncAndBroadcast(context, account, doSync, sendUpdateBroadcast, guid);
        NotificationUtil.dismissReminder(account, guid, sharedGuid, null);
    }



    /**
     * Adds 1 hour to snoozed reminder
     *
     * @param account     Account to use
     * @param noteGuid    Guid of the note to snooze
     */
    public static void snoozeReminder(BaseAccount account, String noteGuid) {

        final TaskRepository repository = new TaskRepository(account);
        // The lookup and save run on the IO scheduler with no result handler, so callers cannot
        // tell whether the snooze was saved; a null task saves nothing.
        repository.observeTaskByGuid(noteGuid)
                .flatMap(task -> {
                    if(task != null) {
                        // Snoozing pushes the existing reminder time later by one hour, e.g. 09:00
                        // becomes 10:00; the result is not rounded.
                        task.reminderTime = task.reminderTime + AlarmManager.INTERVAL_HOUR;
                        return repository.saveTaskWithNotes(task);
                    }
                    return Observable.just(false);
                }, false, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Utility to request a sync and send the update broadcast
     *
     * @param context context to use
     * @param account the account to do the sync on
     * @param doSync when true request a sync
     * @param sendUpdateBroadcast if true will send out a Evernote update broadcast that a note has changed
     * @param noteGuid the guid of the changed note if sendUpdateBroadcast is set to true
     */
    protected static void requestSyncAndBroadcast(Context context, BaseAccount account,
            boolean doSync, boolean sendUpdateBroadcast, String noteGuid) {
        // The sync request always uses the application context, whatever context is passed in.
        if (doSync) {
            androidx.appcompat.widget.a_2.startSync(ReminderAsyncTask.class, new StringBuilder("updateSync,"),
                    Evernote.getAppContext(), null);
        }

        if (sendUpdateBroadcast) {
            // Send out update broadcast.
            BroadcastIntentBuilder builder = new BroadcastIntentBuilder();
            builder.setAccount(account);
            builder.setNoteGuid(noteGuid);
            // Every broadcast from this class uses mode 2 with the flag set, whichever reminder
            // operation triggered it.
            builder.setMode(2);
            builder.setFlag(true);
            ContextDeviceKt.sendEvernoteBroadcast(context, builder.build());
        }
    }

    /**
     * Sets a reminder for a specific timestamp
     *
     * @param reminderTime         reminder time in UTC milliseconds
     * @param doSync               if true will request a sync immediately, this will happen async
     * @param sendUpdateBroadcast  If true will send out a update broadcast after a successful update of the reminder
     * @param dateValuesFromTaskDate if true clears the due date and sets the task date to the current time
     */
    @SuppressLint("StaticFieldLeak")
    public void setReminder(long reminderTime, final boolean doSync, final boolean sendUpdateBroadcast,
                            final boolean dateValuesFromTaskDate) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(reminderTime);
            // Seconds and milliseconds are zeroed so the due date falls on a whole minute, e.g.
            // 10:15:42.300 becomes 10:15:00.000.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            final long due_date = cal.getTimeInMillis();
            // Both the due date and this timestamp are captured on the calling thread before the
            // background task starts.
            final Date date = new Date();
            new AsyncTask<Void, Void, Void>() {
                Exception exception;

                @Override
                protected void onCancelled() {
                    // A cancelled task reports onStart rather than a failure.
                    callback.onStart();
                }

                @Override
                protected Void doInBackground(Void... notUsed) {
                    try {
                        ContentValues values = new ContentValues();
                        if (sharedGuid != null) {
                            // This path sets the task date to now and clears the due date;
                            // otherwise only the due date is set and the task date is left
                            // unchanged.
                            if (dateValuesFromTaskDate) {
                                values.put("task_due_date", (Integer) null);
                                values.put("task_date", date.getTime());
                            } else {
                                values.put("task_due_date", due_date);
                            }
                            // Setting a reminder always clears any completion date, so a completed
                            // reminder becomes open again.
                            values.put("task_complete_date", (Integer) null);
                            values.put("dirty", String.valueOf(1));
                        } else {
                            if (dateValuesFromTaskDate) {
                                values.put("task_due_date", (Integer) null);
                                values.put("task_date", date.getTime());
                            } else {
                                values.put("task_due_date", due_date);
                            }
                            values.put("task_complete_date", (Integer) null);
                            values.put("dirty", String.valueOf(1));
                        }

                        NoteMerger.writeDraftJson(account, guid, sharedGuid != null);
                        if (sharedGuid != null) {
                            if (account != null) {
                                account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values,
                                        "guid=?", new String[] { guid });
                            }

                            // For a linked note, the linked notebook's notification setting is
                            // switched on only when it is currently NONE. updatedCount is the
                            // number of notebook rows changed, and it decides whether a toast is
                            // shown.
                            values.clear();
                            values.put("subscription_settings",
                                    NotificationMode.NOTIFICATION.getValue());
                            values.put("are_subscription_settings_dirty", 1);
                            updatedCount = account.provider().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                                    values,
                                    "guid=? AND subscription_settings=" +
                                            NotificationMode.NONE.getValue(),
                                    new String[] { sharedGuid });
                        } else {
                            account.provider().update(ProviderContract.NoteUris.NOTES_URI, values, "guid=?",
                                    new String[] { guid });
                        }

                        // Check to see if we should sync immediately
                        requestSyncAndBroadcast(context, account, doSync, sendUpdateBroadcast, guid);
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void notUsed) {
                    // updatedCount stays at 0 on the personal-note path and when the notebook
                    // already had notifications on, so the toast appears only when the notebook
                    // setting actually changed.
                    if (updatedCount > 0) {
                        try {
                            ToastUtils.show(com.obnevio.evertask.R.string.reminder_settings_updated, 0, 0);
                        } catch (Exception e) {
                        }
                    }
                    // onFailure is the only completion callback; it receives a null exception when
                    // the update succeeded.
                    callback.onFailure(exception, null);
                }
            }.execute();
        } catch (Exception e) {
            callback.onFailure(e, null);
        }

    }

    /**
     * Completes a reminder in the background
     */
    public void completeReminder2(final boolean doSync, final boolean sendUpdateBroadcast) {
        logger.info("completeReminder()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;

                @Override
                protected void onCancelled() {
                    callback.onStart();
                }

                @Override
                protected Void doInBackground(Void... notUsed) {
                    try {
                        completeReminderLocal(context, account, guid, sharedGuid, doSync, sendUpdateBroadcast);
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void notUsed) {
                    callback.onFailure(exception, null);
                }
            }.execute();
        } catch (Exception e) {
            this.callback.onFailure(e, null);
        }
    }

    /**
     * clears a reminder in the background
     *
     * @param doSync               if true will request a sync immediately, this will happen async
     * @param sendUpdateBroadcast  If true will send out a update broadcast after a successful update of the reminder
     * @param setNullValues        if true only clears the due date and completion date, otherwise also clears the
     *                             task date
     */
    public void clearReminder(final boolean doSync, final boolean sendUpdateBroadcast, final boolean setNullValues) {

        try {

            new AsyncTask<Void, Void, Void>() {

                Exception exception;

                @Override
                protected void onCancelled() {
                    callback.onStart();
                }

                @Override
                protected Void doInBackground(Void... notUsed) {

                    try {

                        ContentValues values = new ContentValues();

                        if (sharedGuid != null) {
                            // setNullValues clears only the due and completion dates and keeps the
                            // task date; the other branch also nulls task_date.
                            if (setNullValues) {
                                values.putNull("task_due_date");
                                values.putNull("task_complete_date");
                            } else {
                                values.put("task_due_date", (Integer) null);
                                values.put("task_date", (Integer) null);
                                values.put("task_complete_date", (Integer) null);
                            }
                            values.put("dirty", String.valueOf(1));
                        } else {
                            if (setNullValues) {
                                values.putNull("task_due_date");
                                values.putNull("task_complete_date");
                            } else {
                                values.put("task_due_date", (Integer) null);
                                values.put("task_date", (Integer) null);
                                values.put("task_complete_date", (Integer) null);
                            }
                            values.put("dirty", String.valueOf(1));
                        }

                        NoteMerger.writeDraftJson(account, guid, sharedGuid != null);
                        if (sharedGuid != null) {
                            account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values, "guid=?", new String[]{guid});
                        } else {
                            account.provider().update(ProviderContract.NoteUris.NOTES_URI, values, "guid=?", new String[]{guid});
                        }

                        // Check to see if we should sync immediately
                        requestSyncAndBroadcast(context, account, doSync, sendUpdateBroadcast, guid);

                        // The notification is dismissed only after the row update has succeeded;
                        // an exception above skips it.
                        NotificationUtil.dismissReminder(account, guid, sharedGuid, null);

                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void notUsed) {
                    callback.onFailure(exception, null);
                }
            }.execute();
        } catch (Exception e) {
            this.callback.onFailure(e, null);
        }

    }

    /**
     * undo completion of a reminder in the background. This will remove the completion timestamp
     * from a completed reminder to undo completion of a reminder
     *
     * @param doSync              if true will request a sync immediately, this will happen async
     * @param sendUpdateBroadcast If true will send out a update broadcast after a successful update of the reminder
     */
    public void undoReminderDone2(final boolean doSync, final boolean sendUpdateBroadcast) {
        logger.info("undoReminderDone()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);

        try {

            new AsyncTask<Void, Void, Void>() {

                Exception exception;

                @Override
                protected void onCancelled() {
                    callback.onStart();
                }

                @Override
                protected Void doInBackground(Void... notUsed) {

                    try {

                        ContentValues values = new ContentValues();

                        // remove the complete timestamp from it
                        if (sharedGuid != null) {
                            // Nulling the completion date makes the reminder incomplete again; the
                            // due and task dates are left as they are.
                            values.put("task_complete_date", (Integer) null);
                            values.put("dirty", String.valueOf(1));
                        } else {
                            values.put("task_complete_date", (Integer) null);
                            values.put("dirty", String.valueOf(1));
                        }

                        NoteMerger.writeDraftJson(account, guid, sharedGuid != null);
                        // This will make it an incomplete task again
                        if (sharedGuid != null) {
                            account.provider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values, "guid=?", new String[]{guid});
                        } else {
                            account.provider().update(ProviderContract.NoteUris.NOTES_URI, values, "guid=?", new String[]{guid});
                        }

                        // Check to see if we should sync immediately
                        requestSyncAndBroadcast(context, account, doSync, sendUpdateBroadcast, guid);

                        NotificationUtil.dismissReminder(account, guid, sharedGuid, null);

                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void notUsed) {
                    callback.onFailure(exception, null);
                }
            }.execute();
        } catch (Exception e) {
            this.callback.onFailure(e, null);
        }
    }
}
