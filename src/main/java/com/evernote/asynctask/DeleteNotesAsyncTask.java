/*
 * The notes are handled one guid at a time on the background thread. Each one is counted, then
 * recorded as a success or a failure in a Result whose type is EXPUNGE or DELETE. When the task
 * ends, a NoteListFragment that started it leaves multi-select and reloads.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logging.Logger2;

/**
 * Deletes personal notes in the background: moves them to the trash, or expunges them when the
 * delete option asks for a permanent delete (Boolean.TRUE or the int 1).
 */
public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 logger = new Logger2("DeleteNotesAsyncTask", null);

    private final List<String> guids;
    private final boolean expunge;

    public DeleteNotesAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account, Collection<String> guids, Object deleteOption) {
        super(fragment, account);
        // This copies the guids, so later changes to the caller's collection do not reach the
        // task.
        this.guids = new ArrayList<>(guids);
        // For example, Boolean.TRUE, an Integer 1 or a Long 1 expunge, while 2, the string "1" or
        // null move the notes to the trash.
        this.expunge = Boolean.TRUE.equals(deleteOption)
                || (deleteOption instanceof Number && ((Number) deleteOption).intValue() == 1);
    }

    @Override
    protected Result doInBackground(Void... args) {
        Result result = new Result(account, expunge ? OperationType.EXPUNGE : OperationType.DELETE, 0);
        for (String guid : guids) {
            // Cancellation is checked before each note, so notes already handled stay handled and
            // the rest are never counted.
            if (isCancelled()) {
                logger.info("doInBackground - isCancelled() returned true so returning early", null);
                return result;
            }
            // The count rises before the attempt, so it includes the notes that fail.
            result.processedCount++;
            try {
                if (expunge) {
                    account.noteHelper().expungeNote2(guid);
                    result.addSuccess(guid);
                } else if (account.noteHelper().deleteNote2(guid, ProviderContract.getNotesUri(false, false), true, true) > 0) {
                    result.addSuccess(guid);
                } else {
                    result.addFailure(guid);
                }
            } catch (Exception e) {
                // A throwing note is marked failed and the loop goes on with the next guid.
                logger.error("doInBackground - exception thrown: ", e);
                result.addFailure(guid);
            }
        }
        return result;
    }

    /** A list that deleted its selected notes leaves the selection and shows what is left. */
    @Override
    protected void onPostExecute(Result result) {
        // The base class logs the processed, succeeded and failed counts.
        super.onPostExecute(result);
        EvernoteFragment fragment = getFragment();
        // When the fragment is gone, getFragment gives null, instanceof is false and nothing is
        // refreshed.
        if (fragment instanceof NoteListFragment) {
            ((NoteListFragment) fragment).endMultiSelectNoteActionMode(true);
            ((NoteListFragment) fragment).refreshFragment(0);
        }
    }
}
