/*
 * Fetches the account's related-content source preferences on a background thread and reports them
 * on the main thread to a callback that is held only weakly. A null result leads to
 * onSourcePrefsError and a list leads to onSourcePrefsLoaded. A cancelled task, or a callback that
 * has been collected, gets no call.
 */
package com.evernote.context;

import android.os.AsyncTask;

import utility.RelatedContentSourcePreference;

import logging.Logger2;

import com.evernote.client.BaseAccount;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<RelatedContentSourcePreference>> {
  protected static final Logger2 LOG =
      new Logger2("GetContextSourcesPrefsAsyncTask", null);

  /**
   * Weak so a pending task does not keep its caller alive.
   */
  private WeakReference<SourcePrefsCallback> callbackReference;
  private BaseAccount account;

  public interface SourcePrefsCallback {
    void onSourcePrefsLoaded(List<RelatedContentSourcePreference> sourcePrefs);
    void onSourcePrefsError();
  }

  @Override protected void onCancelled() {
    LOG.debug("onCancelled - called", null);
    super.onCancelled();
  }

  @Override
  protected List<RelatedContentSourcePreference> doInBackground(Void... params) {
    // Runs off the main thread; a null return is what onPostExecute reports as an error.
    return RelatedContentManager.getInstance().fetchRelatedContentSourcePreferences(account);
  }

  @Override protected void onPostExecute(List<RelatedContentSourcePreference> sourcePrefs) {
    if (isCancelled()) {
      LOG.debug("onPostExecute - isCancelled() is true; returning now", null);
      return;
    }

    SourcePrefsCallback callback = callbackReference.get();
    if (callback == null) {
      LOG.warn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now", null);
      return;
    }

    if (sourcePrefs == null) {
      LOG.debug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; " +
              "calling errorFetchingSourcePrefs()", null);
      callback.onSourcePrefsError();
    } else {
      callback.onSourcePrefsLoaded(sourcePrefs);
    }
  }

  /**
   * Private, so instances outside this class come only from the two-argument constructor, which
   * sets both fields.
   */
  private GetContextSourcesPrefsAsyncTask() {}

  public GetContextSourcesPrefsAsyncTask(BaseAccount account, SourcePrefsCallback callback) {
    callbackReference = new WeakReference<>(callback);
    this.account = account;
  }
}
