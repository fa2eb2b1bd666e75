/*
 * Rebuilds the notebook fragment's offline and subscription selections from the cursors of its
 * pager pages. The compute step only checks the first page's offline cursor and returns null. The
 * real work happens in onFailure, which runs with or without an exception. There, every page's
 * rows are sorted into selected/deselected bundles keyed by column 2, counts are recomputed, and
 * the first page, toolbar, progress dialog and action-mode title are updated.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import app.model.enums.NotificationMode;
import app.model.enums.SharingLevel;

import com.evernote.asynctask.Task;

class NotebookCountTask
  implements Task
{
  final NotebookFragment fragment;

  NotebookCountTask(NotebookFragment paramNotebookFragment)
  {
    fragment = paramNotebookFragment;
  }
  
  @Override
  public Object compute()
    throws Exception
  {
    // Each link in the chain is null-checked, so a missing pager, adapter, page or cursor just
    // skips the getCount call, whose value is discarded.
    if (fragment.viewPager != null)
    {
      NotebookPagerAdapter localNotebookPagerAdapter = fragment.pagerAdapter;
      if ((localNotebookPagerAdapter != null) && (localNotebookPagerAdapter.getCount() > 0))
      {
        NotebookListPageFragment localPage = fragment.pagerAdapter.getListPage(0);
        if (localPage != null)
        {
          NotebookList.NotebookPage localNotebookPage = localPage.notebookOffline;
          if (localNotebookPage != null)
          {
            Cursor localCursor = localNotebookPage.cursor;
            if (localCursor != null) {
              localCursor.getCount();
            }
          }
        }
      }
    }
    return null;
  }
  
  @Override
  public void onFailure(Exception paramException, Object paramObject)
  {
    // An exception is only logged; the recount below still runs.
    if (paramException != null) {
      NotebookFragment.LOG21.error("", paramException);
    }
    NotebookPagerAdapter localAdapter = fragment.pagerAdapter;
    // Without both an adapter and a view pager nothing is rebuilt, and the progress dialog is left
    // showing.
    if ((localAdapter != null) && (fragment.viewPager != null))
    {
      int n = localAdapter.getCount();
      // Counts restart from zero on each call, but the selection bundles are updated in place
      // rather than cleared.
      fragment.offlineCount = 0;
      fragment.subscriptionCount = 0;
      int j = 0;
      while (j < n)
      {
        NotebookListPageFragment localPage = fragment.pagerAdapter.getListPage(j);
        if (localPage != null)
        {
          NotebookList.NotebookPage localNotebookPage = localPage.notebookOffline;
          if (localNotebookPage != null)
          {
            Cursor localCursor = localNotebookPage.cursor;
            // An empty cursor fails moveToPosition(0), so that page adds nothing.
            if ((localCursor != null) && (localCursor.moveToPosition(0)))
            {
              // Non-zero while the cursor still has rows left to read.
              int i = 1;
              // merged pages start with three rows that are skipped
              if (localNotebookPage.isMerged)
              {
                // Example: a merged cursor with 3 rows moves to positions 1 and 2, then fails the
                // third move, so the page has no data rows. With 5 rows, reading starts at
                // position 3.
                for (int k = 0; k < 3; k++)
                {
                  if (!localNotebookPage.cursor.moveToNext())
                  {
                    i = 0;
                    break;
                  }
                }
              }
              if (i != 0) {
                do
                {
                  // Column 0 selects the branch below. Type 1 rows use the offline flag in column
                  // 11, where any positive value counts as set. Other rows use the sharing level
                  // in column 5 and the notification mode in column 16.
                  int notebookType = localNotebookPage.cursor.getInt(0);
                  int offlineFlag = localNotebookPage.cursor.getInt(11) > 0 ? 1 : 0;
                  SharingLevel localSharingLevel = SharingLevel.Companion.fromValue(localNotebookPage.cursor.getInt(5));
                  // A value that fromValue cannot map becomes NONE, so it is treated as not
                  // shared.
                  if (localSharingLevel == null) {
                    localSharingLevel = SharingLevel.NONE;
                  }
                  String str = localNotebookPage.cursor.getString(2);
                  NotificationMode localNotificationMode = NotificationMode.Companion.fromValue(localNotebookPage.cursor.getInt(16));
                  // The same rule applies here: an unmapped mode counts as unsubscribed.
                  if (localNotificationMode == null) {
                    localNotificationMode = NotificationMode.NONE;
                  }
                  // Selection mode 1 tracks offline choices. Any other mode tracks subscriptions,
                  // and in that case type 1 rows are skipped.
                  if (fragment.selectionMode == 1)
                  {
                    if (notebookType == 1)
                    {
                      // Each name goes into exactly one bundle of the selected/deselected pair and
                      // is removed from the other, so the pair stays disjoint. Only rows marked
                      // offline raise offlineCount.
                      if (offlineFlag != 0)
                      {
                        fragment.selectedNotebookOffline.putBoolean(str, true);
                        fragment.deselectedNotebookOffline.remove(str);
                        fragment.offlineCount += 1;
                      }
                      else
                      {
                        fragment.deselectedNotebookOffline.putBoolean(str, true);
                        fragment.selectedNotebookOffline.remove(str);
                      }
                    }
                    else if (localSharingLevel != SharingLevel.REVOKED)
                    {
                      // REVOKED rows get no selection entry and no pendingFlags entry.
                      if (localSharingLevel == SharingLevel.ALL)
                      {
                        fragment.selectedLinkedOffline.putBoolean(str, true);
                        fragment.deselectedLinkedOffline.remove(str);
                        fragment.offlineCount += 1;
                      }
                      else
                      {
                        fragment.deselectedLinkedOffline.putBoolean(str, true);
                        fragment.selectedLinkedOffline.remove(str);
                      }
                      // Records the row's current sharing level, whichever branch above ran.
                      fragment.pendingFlags.putInt(str, localSharingLevel.getValue());
                    }
                  }
                  else if (notebookType != 1)
                  {
                    // NONE marks the name unsubscribed. Any other mode counts as subscribed and
                    // raises subscriptionCount.
                    if (localNotificationMode == NotificationMode.NONE)
                    {
                      fragment.unsubscribedSelection.putInt(str, localNotificationMode.getValue());
                      fragment.subscribedSelection.remove(str);
                    }
                    else
                    {
                      fragment.subscribedSelection.putInt(str, localNotificationMode.getValue());
                      fragment.unsubscribedSelection.remove(str);
                      fragment.subscriptionCount += 1;
                    }
                  }
                } while (localNotebookPage.cursor.moveToNext());
              }
            }
          }
        }
        j += 1;
      }
      // This is set even when the fragment is no longer attached.
      fragment.offlineDownloadDone = true;
      if (fragment.isAttachedToActivity())
      {
        try
        {
          fragment.refreshFirstPage();
          fragment.refreshToolbar();
        }
        finally
        {
          // The dialog is dismissed even if a refresh throws. The title update below is reached
          // only when both refreshes succeed.
          fragment.progressDialog.dismiss();
        }
        NotebookFragment localNotebookFragment = fragment;
        localNotebookFragment.mActivity.setActionModeTitle(localNotebookFragment.getToolbarTitle());
      }
    }
  }
  
  /**
   * Nothing is prepared before compute.
   */
  @Override
  public void onStart() {}
}
