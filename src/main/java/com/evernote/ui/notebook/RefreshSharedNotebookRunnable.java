/*
 * Reloads the share activity's notebook info from the notebook helper, using its guid and linked
 * flag. It then posts a toolbar refresh to the UI thread, which runs after the new info has been
 * stored.
 */
package com.evernote.ui.notebook;

class RefreshSharedNotebookRunnable
  implements Runnable
{
  final NotebookShareActivity activity;

  RefreshSharedNotebookRunnable(NotebookShareActivity paramNotebookShareActivity)
  {
    activity = paramNotebookShareActivity;
  }
  
  @Override
  public void run()
  {
    NotebookShareActivity localNotebookShareActivity = activity;
    localNotebookShareActivity.notebookInfo = localNotebookShareActivity.getAccount().getNotebookHelper().getNotebookInfo(activity.notebookGuid, activity.isLinked);
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        activity.refreshToolbar();
      }
    });
  }
}
