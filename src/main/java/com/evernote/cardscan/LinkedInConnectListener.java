/*
 * Handles a tap on a LinkedIn row's connect control. The row is hidden at once, then a background
 * task sends an invitation with localized subject and body texts for the row's profile id. The
 * outcome goes to a ConnectResultCallback built from the card view's field helper and a
 * HideConnectRunnable.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;
import android.view.View;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.obnevio.evertask.R;

class LinkedInConnectListener implements View.OnClickListener {
    final CardscanBizCardView bizCardView;
    final View fieldView;
    final String profileId;

    LinkedInConnectListener(CardscanBizCardView bizCardView, View fieldView, String profileId) {
        this.bizCardView = bizCardView;
        this.fieldView = fieldView;
        this.profileId = profileId;
    }

    @Override
    public void onClick(View view) {
        this.fieldView.setVisibility(View.GONE);
        // The view's resources, field helper and builder are all read on the background thread at
        // send time.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String subject = LinkedInConnectListener.this.bizCardView.getResources().getString(R.string.cardscan_linkedin_invite_subject);
                String body = LinkedInConnectListener.this.bizCardView.getResources().getString(R.string.cardscan_linkedin_invite_body);
                ContactFieldManager helper = LinkedInConnectListener.this.bizCardView.getFieldHelper();
                CardScanNoteBuilder manager = LinkedInConnectListener.this.bizCardView.cardScanManager;
                HideConnectRunnable connectRunnable = new HideConnectRunnable(LinkedInConnectListener.this.bizCardView);
                SocialSearchManager socialSearch = manager.getSocialSearchManager();
                // With no social search manager, no invitation is sent and the row stays hidden.
                if (socialSearch != null) {
                    socialSearch.sendInvitation(LinkedInConnectListener.this.profileId, subject, body, new ConnectResultCallback(helper, connectRunnable));
                }

                return null;
            }
        };
        // Runs on the thread pool, so it does not wait behind other AsyncTasks queued on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
