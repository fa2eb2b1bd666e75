/*
 * Duplicates a list of notes one after another on this task's background thread and tallies the
 * outcome in a Summary for the DUPLICATE operation. For each guid it looks up a notebook guid,
 * builds a DuplicateNoteAsyncTask from the settings given to the constructor, and runs that task's
 * work inline rather than starting it as a separate task. Each note's result is recorded on its
 * own, so one failing note does not stop the others.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.List;

public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = new Logger2("DuplicateNotesAsyncTask", null);
    private EvernoteFragment fragment;
    private List<String> noteGuids;
    private boolean businessNotes;
    private String notebookGuid;
    private boolean replaceExisting;
    private String targetNotebookGuid;
    private String destination;

    public DuplicateNotesAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account,
                                   List<String> noteGuids, boolean businessNotes, String notebookGuid,
                                   boolean replaceExisting, String targetNotebookGuid, String destination) {
        super(fragment, account);
        this.fragment = fragment;
        this.noteGuids = noteGuids;
        this.businessNotes = businessNotes;
        this.notebookGuid = notebookGuid;
        this.replaceExisting = replaceExisting;
        this.targetNotebookGuid = targetNotebookGuid;
        this.destination = destination;
    }

    @Override
    protected Summary doInBackground(Void... args) {
        Summary summary = new Summary(account, MultiNoteAsyncTask.Operation.DUPLICATE, 0);
        // noteGuids must be non-null, because the loop itself sits outside the try and only
        // failures for a single note are caught.
        for (String noteGuid : noteGuids) {
            try {
                // Cancellation is checked before each note, so the returned summary covers only
                // notes already attempted. For example, if the task is cancelled before the third
                // of five notes, count is 2.
                if (isCancelled()) {
                    log.debug("doInBackground - isCancelled() returned true so returning early", null);
                    return summary;
                }
                // count grows before the work runs, so it counts attempts. With three guids where
                // the second throws, count is 3, succeeded is 2 and failed is 1.
                summary.count++;
                // Business notes pass their linked notebook guid, personal notes their notebook
                // guid (DuplicateNoteAsyncTask reads it as the linked notebook only for linked notes).
                String noteUSN = businessNotes ? account.getNoteHelper().getLinkedNotebookGuidForNote2(noteGuid)
                        : account.getNoteHelper().getNotebookGuidForNote2(noteGuid, false);
                DuplicateNoteAsyncTask duplicateNoteAsyncTask =
                        new DuplicateNoteAsyncTask(fragment, noteGuid, noteUSN, businessNotes, notebookGuid,
                                replaceExisting, targetNotebookGuid, destination, null);
                // Runs inline on the current background thread. Success is then read back from the
                // task rather than from a return value.
                duplicateNoteAsyncTask.doBackgroundWork();
                if (duplicateNoteAsyncTask.backgroundWorkCompletedSuccessfully()) {
                    summary.addSucceeded(noteGuid);
                } else {
                    summary.addFailed(noteGuid);
                }
            } catch (Exception e) {
                // A throw from the notebook lookup or from the duplicate work counts as a failure
                // for this guid, and the loop moves on to the next one.
                log.error("doInBackground - exception thrown: ", e);
                summary.addFailed(noteGuid);
            }
        }
        return summary;
    }
}
