/*
 * Handles a pick from a stack list dialog. The clicked index selects a stack name, and the
 * fragment's selected notebook is sent with that stack to EvernoteService as a save-notebook job.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.util.AppComponents;

import java.util.Objects;

class SaveNotebookClickListener
  implements DialogInterface.OnClickListener
{
  final NotebookFragment fragment;
  final String[] stacks;

  SaveNotebookClickListener(NotebookFragment paramNotebookFragment, String[] paramArrayOfString)
  {
    fragment = paramNotebookFragment;
    stacks = paramArrayOfString;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    NotebookFragment localNotebookFragment = fragment;
    NotebookList.NotebookItem localObject = localNotebookFragment.selectedNotebook;
    // The index is used before the null check, so it must be within the stacks array.
    String str = stacks[paramInt];
    Objects.requireNonNull(localNotebookFragment);
    // Nothing is sent when no notebook is selected.
    if (localObject == null) {
      return;
    }
    Intent localIntent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
    // The extras come from item fields whose names differ from the extra keys: isPublished,
    // shareName, isOffline and linkedGuid.
    localIntent.putExtra("is_business", localObject.isPublished);
    localIntent.putExtra("guid", localObject.shareName);
    localIntent.putExtra("name", localObject.name);
    // An empty stack name is sent as null.
    if (TextUtils.isEmpty(str)) {
      str = null;
    }
    localIntent.putExtra("stack", str);
    localIntent.putExtra("is_linked", localObject.isOffline);
    localIntent.putExtra("workspace", localObject.linkedGuid);
    // Attaches the fragment's account to the intent, so the job runs for that account.
    AppComponents.accountManager().putAccountInfo(localIntent, localNotebookFragment.getAccount());
    paramInt = EvernoteService.STATUS_NONE;
    EvernoteJobIntentService.enqueueWork(EvernoteService.class, localIntent);
  }
}
