/*
 * Reports the outcome of a LinkedIn invitation with a toast and runs an optional follow-up action,
 * but only on success.
 */
package com.evernote.cardscan;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.linkedin.LinkedInErrorInfo;

class ConnectResultCallback implements SocialSearchManager.InvitationCallback {
    @Override
    public void onInvitationResult(boolean success, LinkedInErrorInfo error) {
        // Any error object counts as failure, even when success is true.
        if ((error != null) || !success) {
            ToastUtils.showMessageWithGravity(R.string.linkedin_connect_failed, 0, 0);
        } else {
            ToastUtils.showMessageWithGravity(R.string.linkedin_connect_sent, 0, 0);
            if (onConnected != null) {
                onConnected.run();
            }
        }

    }


    final Runnable onConnected;

    /**
     * The manager argument is not kept; only the action is stored, and it may be null.
     */
    ConnectResultCallback(ContactFieldManager manager, Runnable connectedAction) {

        onConnected = connectedAction;
    }

}
