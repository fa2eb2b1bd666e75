package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Deletes notes for good (from the trash) in the background, one guid at a time; each expunged
 * note counts as a success, each one that throws as a failure.
 */
public class ExpungeNoteAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 logger = new Logger2("ExpungeNoteAsyncTask", null);

    private final List<String> guids;
    private final boolean isLinked;

    public ExpungeNoteAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account, List<String> guids, boolean isLinked) {
        super(fragment, account);
        this.isLinked = isLinked;
        // Copied, so later changes to the caller's list do not affect the task.
        this.guids = guids == null ? new ArrayList<String>() : new ArrayList<>(guids);
    }

    @Override
    protected Result doInBackground(Void... args) {
        Result result = new Result(account, OperationType.EXPUNGE, 0);
        logger.info("doInBackground - expunging " + guids.size() + " note(s), linked=" + isLinked, null);
        for (String guid : guids) {
            if (isCancelled()) {
                logger.info("doInBackground - isCancelled() returned true so returning early", null);
                return result;
            }
            result.processedCount++;
            try {
                account.noteHelper().expungeNote2(guid);
                result.addSuccess(guid);
            } catch (Exception e) {
                logger.error("doInBackground - exception thrown: ", e);
                result.addFailure(guid);
            }
        }
        return result;
    }
}
