package com.evernote.sharing;

import androidx.annotation.NonNull;

import mvp.BaseView;

import com.evernote.messaging.MessageCallback;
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
}
