/*
 * Dialog dismiss listener that, when its dialog closes, asks the held notebook fragment to remove
 * the dialog with id 83.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

class FragmentDismissListener
  implements DialogInterface.OnDismissListener
{
  final NotebookFragment fragment;

  FragmentDismissListener(NotebookFragment paramNotebookFragment)
  {
    fragment = paramNotebookFragment;
  }
  
  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    fragment.removeDialog(83);
  }
}
