/*
 * Collects the names (column 2) of the non-revoked notebooks on the type 1 notebook page, then
 * subscribes each one with email and notification mode. Once that is done, it refreshes the
 * fragment's first page and toolbar and dismisses its progress dialog.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import app.model.enums.NotificationMode;
import app.model.enums.SharingLevel;

import com.evernote.asynctask.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NotebookEmailLoadTask
  implements Task
{
  final NotebookFragment fragment;

  NotebookEmailLoadTask(NotebookFragment paramNotebookFragment)
  {
    fragment = paramNotebookFragment;
  }
  
  @Override
  public Object compute()
    throws Exception
  {
    ArrayList localArrayList = new ArrayList();
    NotebookCursorLoader.NotebookQueryResult localObject = fragment.getAccount().getNotebookHelper().getNotebookPageForType(1, false);
    if (localObject != null) {
      try
      {
        // The row is read before any move, so the query result's cursor must already sit on its
        // first row.
        do
        {
          // A level that fromValue cannot map yields null, which is not REVOKED, so that name is
          // kept.
          if (SharingLevel.Companion.fromValue(localObject.cursor.getInt(5)) != SharingLevel.REVOKED) {
            localArrayList.add(localObject.cursor.getString(2));
          }
        } while (localObject.cursor.moveToNext());
      }
      finally
      {
        // The cursor is closed even when reading a row throws.
        Cursor localCursor = localObject.cursor;
        if (localCursor != null) {
          localCursor.close();
        }
      }
    }
    return localArrayList;
  }
  
  @Override
  public void onFailure(Exception paramException, Object paramObject)
  {
    List localList = (List)paramObject;
    if (paramException != null) {
      NotebookFragment.LOG21.error("", paramException);
    }
    // A null result, as when compute threw, iterates nothing, so only the refresh below runs.
    Iterator localIterator = localList != null ? localList.iterator() : new ArrayList().iterator();
    while (localIterator.hasNext()) {
      fragment.addSubscription((String)localIterator.next(), NotificationMode.EMAIL_AND_NOTIFICATION);
    }
    // The dismiss sits in finally, so the progress dialog closes even if a refresh throws.
    if (fragment.isAttachedToActivity()) {
      try
      {
        fragment.refreshFirstPage();
        fragment.refreshToolbar();
      }
      finally
      {
        fragment.progressDialog.dismiss();
      }
    }
  }
  
  @Override
  public void onStart() {}
}
