/*
 * RxJava predicate that uses validateSendPermission to check whether the shared entity may go to
 * the recipient list, passing searchText as the message. It returns true or throws
 * RecipientNotAllowedException, which ends the stream with that error.
 */
package com.evernote.sharing;

import com.evernote.messaging.ThreadRecipient;

import java.util.List;

import messages.Attachment2;

import io.reactivex.functions.Predicate;

class ShareValidationPredicate implements Predicate {

    final MessageSendInteractor sender;
    final Attachment2 sharedEntity;
    final String searchText;

    ShareValidationPredicate(MessageSendInteractor sender, Attachment2 sharedEntity, String searchText) {
        this.sender = sender;
        this.sharedEntity = sharedEntity;
        this.searchText = searchText;
    }

    @Override
    public boolean test(Object o) throws Exception {
        List<ThreadRecipient> recipients = (List<ThreadRecipient>) o;
        MessageSendInteractor.validateSendPermission(sender,
                recipients,
                sharedEntity,
                searchText);
        return true;
    }
}
