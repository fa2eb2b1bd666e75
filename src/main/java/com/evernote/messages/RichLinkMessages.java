/*
 * Card producer for the rich-links card, which invites the user to connect Google Drive.
 * updateStatus keeps the card state in step with the feature flag and with whether a Drive account
 * name is already stored. wantToShow hides the card when offline, and getCardActions hands out a
 * CardActions that starts the token request. handleGoogleDriveResult is the end of that flow: it
 * dismisses the progress dialog set by CardActions and, when the token is non-empty, completes the
 * card and opens a new note.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.ThreadUtils;
import logging.Logger2;

/**
 * Utility methods for creating cards so that the MessageManager can show them
 */
public class RichLinkMessages implements MessageCardProducer {

    protected static final Logger2 LOGGER = Logger2.getLogger(RichLinkMessages.class);

    /**
     * Set by CardActions.performAction before the token request and cleared in
     * handleGoogleDriveResult, so both classes share it.
     */
    protected ProgressDialog mProgressDialog;

    protected void handleGoogleDriveResult(final NoteComposerUtils.ComposerResult result, final Activity activity, final MessageTypes.CardType card) {
        LOGGER.debug("handleGoogleDriveResult - called", null);
        // Dialog and activity work must run on the UI thread, so it is posted there whatever
        // thread delivers the result.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed dismissal, such as one on a null dialog, is only logged, so the token
                // result below is still handled.
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (Exception e) {
                    LOGGER.error("handleGoogleDriveResult - error dismissing progress dialog: ", e);
                }

                try {
                    LOGGER.debug("handleGoogleDriveResult - auth token is empty = " + TextUtils.isEmpty(result.authToken), null);
                    if (!TextUtils.isEmpty(result.authToken)) {
                        // it was successful - complete this diva
                        MessageManager.getInstance().setCardState(card, MessageTypes.CardState.COMPLETE, false);

                        // Go to new note interface with attachments highlighted
                        final Intent intent = new Intent("com.obnevio.action.CREATE_NEW_NOTE");
                        intent.putExtra("extra_highlight_attachment", true);
                        activity.startActivity(intent);
                    } else {
                        // A null or empty token goes to NoteComposerUtils for failure handling,
                        // and the card state is left unchanged.
                        NoteComposerUtils.handleFailure(result);
                    }
                } catch (Exception e) {
                    LOGGER.error("handleGoogleDriveResult - error handling response: ", e);
                }
            }
        });
    }

    @Override
    public Card getCustomCard(Activity activity, BaseAccount account, MessageTypes.CardType card) throws Exception {
        // This producer supplies no custom card, icon, title or body text.
        return null;
    }

    @Override
    public Card.CardAction getCardActions(Activity activity, BaseAccount account, final MessageTypes.CardType card) {
        // Each call creates a new CardActions that points back to this instance for the shared
        // dialog field.
        return new CardActions(this, activity, card, account);
    }

    @Override
    public int getIcon(Context context, BaseAccount account, MessageTypes.CardType card) {
        return 0;
    }

    @Override
    public String getTitle(Context context, BaseAccount account, MessageTypes.CardType card) {
        return null;
    }

    @Override
    public String getBody(Context context, BaseAccount account, MessageTypes.CardType card) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, BaseAccount account, MessageTypes.CardType card) {
        return null;
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier card, Context context) {
        // The order matters. A disabled feature blocks the card first. An existing Drive account
        // name then marks it complete. Only after both checks pass is a previously BLOCKED card
        // reset to NOT_SHOWN, so re-enabling the flag lets it show again. Other states are left as
        // they are.
        if (!AppComponents.features().isEnabled(FeatureFlags.Feature.RICH_LINKS, account)) {
            LOGGER.debug("updateStatus - RICH_LINKS feature is not enabled; setting card status to BLOCKED", null);
            messageManager.setCardState(card, MessageTypes.CardState.BLOCKED, false);
            return;
        }

        String googleDriveAccountName = NoteComposerUtils.getGoogleDriveAccountName(account);
        if (!TextUtils.isEmpty(googleDriveAccountName)) {
            LOGGER.debug("updateStatus - for RICH_LINKS card Google Drive account name is not empty; setting card state to COMPLETE", null);
            messageManager.setCardState(card, MessageTypes.CardState.COMPLETE, false);
            return;
        }

        // if the card has been blocked previously, reset the state to not shown
        final MessageTypes.CardState state = messageManager.getCardState(card);
        if (state == MessageTypes.CardState.BLOCKED) {
            LOGGER.debug("updateStatus - for RICH_LINKS card setting state to NOT_SHOWN", null);
            messageManager.setCardState(card, MessageTypes.CardState.NOT_SHOWN, false);
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.CardType card) {
        // Only network reachability is checked here; the card state set in updateStatus is not
        // consulted.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            LOGGER.debug("wantToShow - network unreachabled for card id = " + card.getId(), null);
            return false;
        }

        return true;
    }

    @Override
    public void shown(Context context, BaseAccount account, MessageTypes.CardType card) {
        LOGGER.debug("shown - called for card = " + card.getId(), null);
    }

    @Override
    public void dismissed(Context context, BaseAccount account, MessageTypes.CardType card, boolean inMatrix) {
        LOGGER.debug("dismissed - called for card = " + card.getId(), null);
    }
}
