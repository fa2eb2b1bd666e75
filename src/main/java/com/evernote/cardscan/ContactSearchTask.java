/*
 * Runs a contact fetch through SocialSearchManager off the main thread, then hands the resulting
 * profile list and any error status to a listener on the main thread.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialProfile;
import com.evernote.cardscan.socialsearch.SocialSearchManager;

import java.util.ArrayList;

public class ContactSearchTask extends AsyncTask<Void, Void, ArrayList<SocialProfile>> {
  private SocialSearchManager.Listener listener = null;
  private SocialSearchErrorStatus status = null;
  private SocialSearchManager mgr = null;

  public ContactSearchTask(SocialSearchManager srch, SocialSearchManager.Listener list) {
    this.listener = list;
    this.mgr = srch;
  }

  protected ArrayList<SocialProfile> doInBackground(Void... args) {
    // When the user is not logged in, records an error status with code 3 but still calls the
    // fetch and returns its result.
    if (!this.mgr.isLinkedInLoggedIn()) {
      this.status = new SocialSearchErrorStatus(3);
    }
    return this.mgr.fetchLinkedInContacts();
  }

  protected void onPostExecute(ArrayList<SocialProfile> result) {
    // With a null listener, the result is dropped.
    if (this.listener != null) {
      this.listener.onFinish(result, this.status);
    }
  }
}
