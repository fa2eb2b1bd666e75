/*
 * Supplies the single "connect" action for a rich-links card. Tapping it shows a loading dialog
 * held on the shared RichLinkMessages instance, then requests a Google Drive auth token. The
 * result goes back to RichLinkMessages.handleGoogleDriveResult, which dismisses that dialog and
 * either completes the card or reports the failure. In test environments the token request is
 * replaced by a delayed fake success.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.ThreadUtils;
import com.obnevio.evertask.R;

class CardActions implements Card.CardAction {
    final RichLinkMessages messages;
    final Activity activity;
    final MessageTypes.CardType card;
    final BaseAccount account;

    CardActions(RichLinkMessages messages, Activity activity, MessageTypes.CardType card, BaseAccount account) {
        this.messages = messages;
        this.activity = activity;
        this.card = card;
        this.account = account;
    }

    @Override
    public int size() {
        // Only index 0 exists, and getActionText returns null for any other index.
        return 1;
    }

    @Override
    public String getActionText(int index) {
        switch (index) {
            case 0:
                return activity.getString(R.string.connect);
            default:
                return null;
        }
    }

    @Override
    public boolean performAction(int index) {
        // The dialog is stored on the RichLinkMessages object rather than in a local, because
        // handleGoogleDriveResult dismisses it later on the UI thread.
        messages.mProgressDialog = new ProgressDialog(activity);
        messages.mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
        messages.mProgressDialog.show();
        RichLinkMessages.LOGGER.debug("getCardActions/actionTaken - called", null);

        if (AppComponents.features().isTestEnvironment()) {
            // in test environments skip the auth flow and hand back a fake token
            ThreadUtils.runDelayed(1500L, false, new Runnable() {
                @Override
                public void run() {
                    // handleGoogleDriveResult treats any non-empty authToken as success, so this
                    // fake result takes the success path after 1500 ms.
                    final NoteComposerUtils.ComposerResult result = new NoteComposerUtils.ComposerResult(1);
                    result.authToken = "non_empty_success_token";
                    messages.handleGoogleDriveResult(result, activity, card);
                }
            });
        } else {
            RichLinkMessages.LOGGER.debug("getCardActions/actionTaken - calling getAuthToken", null);
            final NoteComposerUtils.ComposerCallback callback = new NoteComposerUtils.ComposerCallback() {

                @Override
                public void onResult(NoteComposerUtils.ComposerResult result) {
                    messages.handleGoogleDriveResult(result, activity, card);
                }

                @Override
                public String getTag() {
                    return "rich_links_drive_card";
                }
            };

            // The callback receives the result later; performAction returns true right away
            // without waiting for it.
            NoteComposerUtils.getAuthToken(activity, account, true, true, callback);
        }

        return true;
    }
}
