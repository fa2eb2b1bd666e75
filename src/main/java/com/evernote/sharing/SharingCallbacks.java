package com.evernote.sharing;

import androidx.annotation.NonNull;

import mvp.BaseView;

import com.evernote.MessageSendResult;
import com.evernote.messaging.MessageCallback;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.messaging.recipient.RecipientItem;

import messages.Attachment2;

import java.util.List;

/**
 * Callbacks for the message-based sharing flow. getRecipients must return a non-null list, which
 * may be empty.
 */
public interface SharingCallbacks extends MessageCallback, BaseView {

    void setSelectedPermissionIndex(int index);

    void showSendFailure(MessageSendInteractor.SendFailureException error);

    boolean hasPendingChanges();

    @NonNull
    List<RecipientItem> getRecipients();

    void setSharedEntity(Attachment2 entity);

    void showValidationError(MessageSendInteractor.SharingState sharingState);

    /** The share was stored to go out once the device is online. */
    default void onSendQueued(Attachment2 attachment) {
    }

    default void setSendInProgress(boolean inProgress) {
    }

    /** A new conversation was made for the share. */
    default void onThreadCreated(ThreadInfo2 threadInfo) {
    }

    /** Tells other screens what the send did. */
    default void broadcastSendResult(MessageSendResult sendResult) {
    }

    /** The contacts the recipient field suggests from are loaded. */
    default void onContactsLoaded() {
    }
}
