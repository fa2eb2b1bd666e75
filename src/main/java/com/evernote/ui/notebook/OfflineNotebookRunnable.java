/*
 * Applies offline and sync-mode choices, held in bundles keyed by notebook guid, to the local
 * provider. It then announces the outcome and refreshes the fragment. Four guid lists are built by
 * crossing one bundle's keys with another bundle's values. The first two set the offline flag on
 * notebooks, and the last two set sync_mode on linked notebooks. Each update runs in its own try,
 * so a failed batch is logged while the others still run. A toast and an update broadcast report
 * whether anything changed, and the fragment refresh is posted to the UI thread.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.SyncBroadcast;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.model.enums.SharingLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

class OfflineNotebookRunnable
  implements Runnable
{
  final NotebookFragment fragment;
  final Bundle offlineOnBundle;
  final Bundle offlineOffBundle;
  final Bundle syncOnBundle;
  final Bundle syncOffBundle;
  final Bundle syncModeBundle;
  final Bundle syncModeValues;
  final Bundle syncModeInts;
  final EvernoteFragmentActivity activity;

  OfflineNotebookRunnable(NotebookFragment paramNotebookFragment, Bundle paramBundle1, Bundle paramBundle2, Bundle paramBundle3, Bundle paramBundle4, Bundle paramBundle5, Bundle paramBundle6, Bundle paramBundle7, EvernoteFragmentActivity paramEvernoteFragmentActivity)
  {
    fragment = paramNotebookFragment;
    offlineOnBundle = paramBundle1;
    offlineOffBundle = paramBundle2;
    syncOnBundle = paramBundle3;
    syncOffBundle = paramBundle4;
    syncModeBundle = paramBundle5;
    syncModeValues = paramBundle6;
    syncModeInts = paramBundle7;
    activity = paramEvernoteFragmentActivity;
  }
  
  @Override
  public void run()
  {
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    ArrayList localArrayList3 = new ArrayList();
    ArrayList localArrayList4 = new ArrayList();
    // Keys of offlineOnBundle that are true in offlineOffBundle are switched offline.
    Object localObject1 = offlineOnBundle.keySet().iterator();
    Object localObject2;
    while (((Iterator)localObject1).hasNext())
    {
      localObject2 = (String)((Iterator)localObject1).next();
      if (offlineOffBundle.getBoolean((String)localObject2)) {
        localArrayList1.add(localObject2);
      }
    }
    // Keys of syncOnBundle that are true in offlineOffBundle have the offline flag cleared.
    localObject1 = syncOnBundle.keySet().iterator();
    while (((Iterator)localObject1).hasNext())
    {
      localObject2 = (String)((Iterator)localObject1).next();
      if (offlineOffBundle.getBoolean((String)localObject2)) {
        localArrayList2.add(localObject2);
      }
    }
    // Keys of syncOffBundle that are true in syncModeBundle get sync_mode ALL.
    localObject1 = syncOffBundle.keySet().iterator();
    while (((Iterator)localObject1).hasNext())
    {
      localObject2 = (String)((Iterator)localObject1).next();
      if (syncModeBundle.getBoolean((String)localObject2)) {
        localArrayList3.add(localObject2);
      }
    }
    // Keys of syncModeValues that are true in syncModeBundle, and whose level in syncModeInts is
    // not NONE, get sync_mode META.
    localObject1 = syncModeValues.keySet().iterator();
    while (((Iterator)localObject1).hasNext())
    {
      localObject2 = (String)((Iterator)localObject1).next();
      if ((syncModeBundle.getBoolean((String)localObject2)) && (SharingLevel.Companion.fromValue(syncModeInts.getInt((String)localObject2)) != SharingLevel.NONE)) {
        localArrayList4.add(localObject2);
      }
    }
    localObject1 = Evernote.getAppContext();
    localObject2 = new ContentValues();
    // Non-zero once any provider update has succeeded; it chooses the toast and whether to
    // broadcast.
    int i;
    if (localArrayList1.size() > 0)
    {
      ((ContentValues)localObject2).put("offline", Boolean.TRUE);
      i = 0;
      try
      {
        // The guid list is quoted into the where clause, for example ["a","b"] becomes guid IN
        // ("a","b"), with no selection arguments.
        fragment.getAccount().getProviderProxy().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, (ContentValues)localObject2, "guid IN (\"" + TextUtils.join("\",\"", localArrayList1) + "\")", null);
        // Set right after the update, so a failure in the tracking call still counts as a change.
        i = 1;
        NotebookFragment.trackOfflineNotebooks(fragment, localArrayList1);
        i = 1;
      }
      catch (Exception localException1)
      {
        NotebookFragment.LOG21.error("downloadOfflineNotebooks()", localException1);
      }
    }
    else
    {
      i = 0;
    }
    if (localArrayList2.size() > 0)
    {
      ContentValues localContentValues2 = new ContentValues();
      localContentValues2.put("offline", Boolean.FALSE);
      try
      {
        fragment.getAccount().getProviderProxy().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, localContentValues2, "guid IN (\"" + TextUtils.join("\",\"", localArrayList2) + "\")", null);
        // Dropping the offline flag also clears those notebooks' cached notes.
        ProviderUtils.clearCachedNotebookNotes(activity.getAccount(), localArrayList2);
        i = 1;
      }
      catch (Exception localException2)
      {
        NotebookFragment.LOG21.error("downloadOfflineNotebooks()", localException2);
      }
    }
    if (localArrayList3.size() > 0)
    {
      ContentValues localContentValues3 = new ContentValues();
      localContentValues3.put("sync_mode", Integer.valueOf(SharingLevel.ALL.getValue()));
      try
      {
        fragment.getAccount().getProviderProxy().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, localContentValues3, "guid IN (\"" + TextUtils.join("\",\"", localArrayList3) + "\")", null);
        i = 1;
        NotebookFragment.trackOfflineNotebooks(fragment, localArrayList3);
        i = 1;
      }
      catch (Exception localException3)
      {
        NotebookFragment.LOG21.error("downloadOfflineNotebooks()", localException3);
      }
    }
    if (localArrayList4.size() > 0)
    {
      ContentValues localContentValues4 = new ContentValues();
      localContentValues4.put("sync_mode", Integer.valueOf(SharingLevel.META.getValue()));
      try
      {
        fragment.getAccount().getProviderProxy().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, localContentValues4, "guid IN (\"" + TextUtils.join("\",\"", localArrayList4) + "\")", null);
        // Moving to META also clears the cached data of those linked notebooks.
        ProviderUtils.clearCachedNotebook(activity.getAccount(), localArrayList4);
        i = 1;
      }
      catch (Exception localException4)
      {
        NotebookFragment.LOG21.error("downloadOfflineNotebooks()", localException4);
      }
    }
    NotebookFragment localNotebookFragment = fragment;
    // Fails with a NullPointerException when no fragment was given, before the sync flag is
    // cleared.
    Objects.requireNonNull(localNotebookFragment);
    SyncService.setSyncFlag(false);
    StringBuilder localStringBuilder = new StringBuilder().append("downloadOfflineNotebooks,");
    NotebookFragment.LOG21.debug(localStringBuilder.append(localObject1).toString(), null);
    // The broadcast goes out only when at least one batch was written; otherwise the toast reports
    // that no changes were made.
    if (i != 0)
    {
      ToastUtils.showMessageWithGravity(R.string.making_notebooks_offline, 0, 0);
      SyncService.broadcast(new SyncBroadcast.NotebookUpdated(fragment.getAccount()), true);
    }
    else
    {
      ToastUtils.showMessageWithGravity(R.string.no_changes_made, 0, 0);
    }
    // The fragments refresh on the UI thread whether or not anything changed.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        fragment.refreshFragments2();
      }
    });
  }
}
