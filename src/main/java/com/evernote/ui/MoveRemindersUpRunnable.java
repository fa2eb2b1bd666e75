/*
 * Background task that shifts a notebook's reminders at or above timeMillis up by 5000, then puts
 * one note's reminder at the top of that gap. The note is locked for editing during the move and
 * unlocked in finally, and a reminder-order broadcast follows the move. An IOException from the
 * unlock is only logged. The last step posts to the main handler to decrement the fragment's
 * in-flight count and update window focus when it reaches zero while attached.
 */
package com.evernote.ui;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.BaseAccount;
import com.evernote.util.ReminderUtil;

import java.io.IOException;

import note.editing.EditSessionManager;

class MoveRemindersUpRunnable implements Runnable {
    final NoteListFragment fragment;
    final long timeMillis;
    final String notebookGuid;
    final String linkedNotebookGuid;
    final String noteGuid;

    MoveRemindersUpRunnable(NoteListFragment fragment2, long timeMillis, String notebookGuid, String linkedNotebookGuid, String noteGuid) {
        fragment = fragment2;
        this.timeMillis = timeMillis;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    @Override
    public void run() {
        if (NoteListFragment.DEBUG_LOGGING) {
            NoteListFragment.LOG8.debug(new StringBuilder().append("bulk moving reminders up if they are >= ").append(timeMillis).append(" for ").append(notebookGuid).append(" and linked nb: ").append(linkedNotebookGuid).toString(), null);
        }

        fragment.bulkMoveReminders(notebookGuid, linkedNotebookGuid, timeMillis, false, 5000);
        try {
            // The reminder time is the last value inside the 5000-wide gap: timeMillis 10000 gives
            // 10000 + 5000 - 1 = 14999.
            long etime = timeMillis + 5000L - 1L;
            EditSessionManager.getInstance().lockEditing(noteGuid);
            Context context = Evernote.getAppContext();
            BaseAccount account = fragment.getAccount();
            String str = noteGuid;
            ReminderAsyncTask.ReminderMoveType reminderType = ReminderAsyncTask.ReminderMoveType.TOP;
            ReminderAsyncTask.moveReminder(context, account, str, linkedNotebookGuid, reminderType, false, false, etime, noteGuid, etime);
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext());
        } finally {
            try {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            } catch (IOException e) {
                NoteListFragment.LOG8.debug(new StringBuilder().append("note ").append(noteGuid).append("should have been locked but wasn't").toString(), e);
            }
        }
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Focus is updated only when the last outstanding request finishes, and not after
                // the fragment has detached.
                fragment.inFlightRequestCount = fragment.inFlightRequestCount - 1;
                if (fragment.isAttachedToActivity() && fragment.inFlightRequestCount == 0) {
                    fragment.updateWindowFocus(false);
                }
            }
        });
    }
}
