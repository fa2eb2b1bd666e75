/*
 * Runs ReminderAsyncTask.moveReminder off the calling thread, using the owner's context, account,
 * note guid and linked-notebook guid together with the move arguments captured at construction.
 * Any exception thrown by the move is kept in a field and passed to the owner's callback after
 * execution, so the callback receives null when the move completed.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

class ReminderMoveTask extends AsyncTask<Void, Void, Void> {
    Exception exception;
    final ReminderAsyncTask owner;
    final ReminderAsyncTask.ReminderMoveType moveType;
    final boolean doSync;
    final boolean sendUpdateBroadcast;
    final long taskDate;
    final String swapNoteGuid;
    final long swapTaskDate;

    ReminderMoveTask(final ReminderAsyncTask task, final ReminderAsyncTask.ReminderMoveType reminderMoveType, final boolean doSync, final boolean sendUpdateBroadcast, final long taskDate, final String swapNoteGuid, final long swapTaskDate) {
        this.owner = task;
        this.moveType = reminderMoveType;
        this.doSync = doSync;
        this.sendUpdateBroadcast = sendUpdateBroadcast;
        this.taskDate = taskDate;
        this.swapNoteGuid = swapNoteGuid;
        this.swapTaskDate = swapTaskDate;
    }

    @Override
    protected void onCancelled() {
        this.owner.callback.onStart();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            // moveReminder blocks on provider updates, and for UP or DOWN it throws
            // IllegalArgumentException when swapNoteGuid is empty; that exception ends up in the
            // field above.
            ReminderAsyncTask.moveReminder(this.owner.context, this.owner.account, this.owner.guid, this.owner.sharedGuid, this.moveType, this.doSync, this.sendUpdateBroadcast, this.taskDate, this.swapNoteGuid, this.swapTaskDate);
        }
        catch (Exception exception) {
            this.exception = exception;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void unused) {
        this.owner.callback.onFailure(this.exception, null);
    }
}
