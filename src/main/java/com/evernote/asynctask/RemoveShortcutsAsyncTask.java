/*
 * Removes note shortcuts for a list of guids in the background and records each guid as a success
 * or failure in a Result of type REMOVE_SHORTCUTS. Each guid is checked against the account's
 * current shortcut keys: ones already absent count as successes with no work, and the rest go
 * through a ShortcutDeletionTask run synchronously. The shortcut-change flag and notification
 * happen once at the end, and only when at least one guid succeeded.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import logging.Logger2;

import java.util.List;
import java.util.Set;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {

  protected static final Logger2 logger = new Logger2(
      "RemoveShortcutsAsyncTask", null);


  protected List<String> guids;
  private Context context;
  private boolean isBusinessNote;
  private String linkedNotebookGuid;

  public RemoveShortcutsAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account, List<String> guids, Context context, boolean isBusinessNote, String linkedNotebookGuid) {
    super(fragment, account);
    this.guids = guids;
    this.context = context;
    this.isBusinessNote = isBusinessNote;
    this.linkedNotebookGuid = linkedNotebookGuid;
  }

  @Override
  protected Result doInBackground(Void... args) {
    Result result = new Result(account, OperationType.REMOVE_SHORTCUTS, 0);

    // Read once before the loop, so the check below uses this snapshot. When the set is null, the
    // presence check is skipped and every guid goes through deletion.
    final Set<String> shortcuts = account.shortcuts().getShortcutKeys();

    for (String guid : guids) {
      if (isCancelled()) {
        logger.info("doInBackground - isCancelled() returned true so returning early", null);
        // Returns the partial result, so guids after this point are neither counted nor reported.
        return result;
      }

      result.processedCount++;

      // Keys take the form item type value, underscore, guid.
      if (shortcuts != null && !shortcuts.contains(ItemType.NOTE.getValue() + "_" + guid)) {
        logger.info("doInBackground - guid already not in shortcuts; skipping removal", null);
        result.addSuccess(guid);
        continue;
      }

      try {
        ShortcutDeletionTask task =
                new ShortcutDeletionTask(context, account, ItemType.NOTE, guid,
                        linkedNotebookGuid, isBusinessNote, null);
        task.doBackgroundWork(false);
        if (task.backgroundWorkCompletedSuccessfully()) {
          result.addSuccess(guid);
        } else {
          result.addFailure(guid);
        }
      } catch (Exception e) {
        // A thrown exception only fails this guid; the loop continues with the next one.
        logger.error("doInBackground - exception thrown: ", e);
        result.addFailure(guid);
      }
    }

    logger.info("doInBackground - result.successes = " + result.getSuccesses().size(), null);
    if (!result.getSuccesses().isEmpty()) {
      account.shortcuts().setChanged(true);
      ShortcutUtils.notifyShortcutsUpdated(context, "RemoveShortcutsAsyncTask");
    }

    return result;
  }

}
