package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.ProgressDialog2;

import java.util.Collections;

import logging.Logger2;

/**
 * Checks a note move before it is done: moving a note that is not shared into a shared (linked)
 * notebook makes it visible to that notebook's members, so such a move needs a warning. In legacy
 * mode, where nobody is asked, the move is done right after the check.
 */
public class MoveNotePreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {

    protected static final Logger2 logger = new Logger2("MoveNotePreCheckAsyncTask", null);

    /** Outcome of the check. */
    public static class PreCheckResult {
        /** The user should confirm the move first. */
        public final boolean needsWarning;

        public PreCheckResult(boolean needsWarning) {
            this.needsWarning = needsWarning;
        }
    }

    private final Context context;
    private final BaseAccount sourceAccount;
    private final BaseAccount targetAccount;
    private final String noteGuid;
    private final String srcNotebook;
    private final boolean srcIsLinked;
    private final String srcLinkedNotebook;
    private final boolean targetIsLinked;
    private final ProgressDialog2 progressDialog;
    private final String targetNotebook;
    private final String targetLinkedNotebook;
    private final String caller;
    private boolean legacyMode;

    public MoveNotePreCheckAsyncTask(Context context, @NonNull BaseAccount sourceAccount, @NonNull BaseAccount targetAccount,
                                     String noteGuid, String srcNotebook, boolean srcIsLinked, String srcLinkedNotebook,
                                     boolean targetIsLinked, ProgressDialog2 progressDialog, String targetNotebook,
                                     String targetLinkedNotebook, String caller) {
        this.context = context;
        this.sourceAccount = sourceAccount;
        this.targetAccount = targetAccount;
        this.noteGuid = noteGuid;
        this.srcNotebook = srcNotebook;
        this.srcIsLinked = srcIsLinked;
        this.srcLinkedNotebook = srcLinkedNotebook;
        this.targetIsLinked = targetIsLinked;
        this.progressDialog = progressDialog;
        this.targetNotebook = targetNotebook;
        this.targetLinkedNotebook = targetLinkedNotebook;
        this.caller = caller;
    }

    /** In legacy mode the move follows the check without asking. */
    public void runInLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    @Override
    protected PreCheckResult doInBackground(Void... params) {
        boolean needsWarning = targetIsLinked && !srcIsLinked;
        if (legacyMode) {
            logger.info("moving " + noteGuid + " from " + srcNotebook + " to " + targetNotebook + " for " + caller, null);
            MoveNotesAsyncTask.moveNote(sourceAccount, targetAccount, Collections.singletonList(noteGuid), srcIsLinked,
                    targetNotebook, null, targetIsLinked, null);
        }
        return new PreCheckResult(needsWarning);
    }

    @Override
    protected void onPostExecute(PreCheckResult result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
