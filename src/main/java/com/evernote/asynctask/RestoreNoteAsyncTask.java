/*
 * Restores notes for a list of guids in the background, counting each attempt and recording a
 * success or failure per guid in a Result of type RESTORE. The loop stops early on cancellation,
 * and the partial result is returned.
 */
package com.evernote.asynctask;

import android.net.Uri;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {

  protected static final Logger2 logger = new Logger2("RestoreNoteAsyncTask", null);

  private List<String> guids;
  private boolean isLinked;

  public RestoreNoteAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account, String guid, boolean isLinked) {
    this(fragment, account, Collections.singletonList(guid), isLinked);
  }

  public RestoreNoteAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account, List<String> list, boolean isLinked) {
    super(fragment, account);
    this.isLinked = isLinked;
    // Copies the list so that later changes by the caller cannot affect the loop. The single-guid
    // constructor wraps its guid in a one-element list.
    this.guids = new ArrayList<String>(list);
  }

  @Override
  protected Result doInBackground(Void... args) {
    Result result = new Result(account, OperationType.RESTORE, 0);

    logger.info("doInBackground - restoring " + guids.size() + " note(s)", null);

    for (String guid : guids) {
      if (isCancelled()) {
        logger.info("doInBackground - isCancelled() returned true so returning early", null);
        return result;
      }

      result.processedCount++;

      Uri notesUri = ProviderContract.getNotesUri(true, isLinked);
      // A positive count from restoreNote counts as success, and zero or less as failure. The URI
      // chosen depends on isLinked.
      if (account.noteHelper().restoreNote(guid, notesUri, true, true) > 0) {
        result.addSuccess(guid);
      } else {
        result.addFailure(guid);
      }
    }
    return result;
  }

}
