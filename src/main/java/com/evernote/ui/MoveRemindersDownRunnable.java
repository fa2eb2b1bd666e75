/*
 * Background task that shifts a notebook's reminders down and then places one note's reminder at
 * the top. The bulk move runs first. The note is then locked for editing while its reminder moves
 * and a reminder-order broadcast is sent, and the unlock runs in finally. Last, a post to the main
 * handler lowers the fragment's in-flight request count and updates window focus once none remain
 * and the fragment is still attached.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtil;

import note.editing.EditSessionManager;

class MoveRemindersDownRunnable implements Runnable {
    final NoteListFragment fragment;
    final long timeMillis;
    final String notebookGuid;
    final String linkedNotebookGuid;
    final String noteGuid;

    MoveRemindersDownRunnable(NoteListFragment fragment, long timeMillis, String notebookGuid, String linkedNotebookGuid, String noteGuid) {
        this.fragment = fragment;
        this.timeMillis = timeMillis;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    @Override
    public void run() {
        if (NoteListFragment.DEBUG_LOGGING) {
            NoteListFragment.LOG8.debug(new StringBuilder().append("bulk moving reminders down if they are <= ").append(timeMillis).append(" for ").append(notebookGuid).append(" and linked nb: ").append(linkedNotebookGuid).toString(), null);
        }
        // Reminders at or below timeMillis are shifted by -5000 with the flag set to true, the
        // mirror of the up task's +5000.
        fragment.bulkMoveReminders(notebookGuid, linkedNotebookGuid, timeMillis, true, -5000);
        try {
            // Example: 10000 gives 10000, which is the end of the freed gap.
            long etime = timeMillis;
            EditSessionManager.getInstance().lockEditing(noteGuid);
            ReminderAsyncTask.moveReminder(Evernote.getAppContext(), fragment.getAccount(), noteGuid, linkedNotebookGuid, ReminderAsyncTask.ReminderMoveType.TOP, false, false,
                                           etime, noteGuid, etime);
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext());
        } finally {
            try {
                // A failed unlock is only logged, so the count below is still decremented.
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            } catch (Exception e) {
                NoteListFragment.LOG8.debug(new StringBuilder().append("note ").append(noteGuid).append("should have been locked but wasn't").toString(), e);
            }
        }
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The count is changed through a main-handler post, not on this background thread.
                fragment.inFlightRequestCount = fragment.inFlightRequestCount - 1;
                if (fragment.inFlightRequestCount == 0 && fragment.isAttachedToActivity()) {
                    fragment.updateWindowFocus(false);
                }
            }
        });
    }
}
