/*
 * Sends notebook share invitations for the email addresses collected by the share activity, then
 * reacts to the outcome. It builds one request with one invitation per address, each carrying the
 * activity's privilege level, the current user as sharer and an email identity. It adds the typed
 * invite message and sends the request through the activity's share session. If the service
 * reports no errors, the UI thread tracks the event, shows a toast, requests a manual sync and
 * returns an OK result before closing the activity. A reported error or a thrown exception instead
 * leads to dialog 1283, after onInviteFinished has run.
 */
package com.evernote.ui.notebook;

import android.content.Intent;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.auth.UserIdentity;
import app.auth.IdentityType;

import java.util.Iterator;

import util.ApiHelpers;

class InviteRunnable
  implements Runnable
{
  final NotebookShareActivity activity;

  InviteRunnable(NotebookShareActivity paramNotebookShareActivity)
  {
    activity = paramNotebookShareActivity;
  }
  
  @Override
  public void run()
  {
    // Holds the failure to report once the try block is done; null means the invite went through.
    Exception localException;
    try
    {
      app.thrift.messages.NotebookRef localShareRequest = new app.thrift.messages.NotebookRef();
      Iterator localIterator = activity.inviteEmails.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        app.thrift.messages.Invitation localInvitation = new app.thrift.messages.Invitation();
        localInvitation.setPrivilege(activity.privilegeLevel);
        localInvitation.setDisplayName(str);
        localInvitation.setSharerUserId(activity.getAccount().getInfo().getUserId());
        UserIdentity localIdentity = new UserIdentity();
        localIdentity.setType(IdentityType.EMAIL);
        localIdentity.setStringIdentifier(str);
        localInvitation.setRecipientUserIdentity(localIdentity);
        localShareRequest.addToInvitationsToCreateOrUpdate(localInvitation);
      }
      localShareRequest.setInviteMessage(activity.inviteMessageField.getText().toString());
      app.thrift.messages.MembershipResult localShareResult = activity.getShareSession().inviteRecipients(localShareRequest);
      // A call that returns normally still counts as failed when its result lists any error.
      if ((localShareResult.getErrors() != null) && (localShareResult.getErrors().size() != 0))
      {
        localException = new Exception(activity.getString(R.string.invitation_failed));
      }
      else
      {
        // The success steps touch views and finish the activity, so they are posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            NotebookShareActivity localNotebookShareActivity = activity;
            localNotebookShareActivity.pendingInvite = false;
            // The event label is the raw recipients field text, while the value is the number of
            // parsed email addresses.
            Tracker.trackEvent("notebook", "invitation_sent", localNotebookShareActivity.recipientsField.getText().toString(), activity.inviteEmails.size());
            ToastUtils.showText(activity.pluralFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(activity.inviteEmails.size())), 0);
            NotebookShareActivity localNotebookShareActivity2 = activity;
            // the log reason names this runnable's own class
            SyncService.requestSync(localNotebookShareActivity2, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), ApiHelpers.newBuilderWith("auto sync after share invite,").append(getClass().getName()).toString());
            Intent localIntent = new Intent();
            localIntent.putExtra("EXTRA_UPDATE_SETTINGS", true);
            // -1 is Activity.RESULT_OK, and the extra flags the caller to update its settings.
            activity.setResult(-1, localIntent);
            activity.finish();
          }
        });
        localException = null;
      }
    }
    catch (Exception localException2)
    {
      localException = localException2;
    }
    finally
    {
      // Runs on every path (success, error result or exception), and always before any failure
      // dialog is shown.
      activity.onInviteFinished();
    }
    if (localException == null) {
      return;
    }
    activity.betterShowDialog(1283);
  }
}
