/*
 * RxJava predicate that runs validateRecipients on the incoming ThreadRecipient list, with the
 * stored recipient items, shared entity and rule flag. It returns true or throws, so a failed
 * check ends the stream with an error instead of filtering an item out. It also removes linked
 * contacts from the list that continues down the stream.
 */
package com.evernote.sharing;

import com.evernote.messaging.ThreadRecipient;

import java.util.List;

import messages.Attachment2;

import io.reactivex.functions.Predicate;

class ParticipantValidationPredicate implements Predicate {

    final MessageSendInteractor sender;
    final List recipients;
    final Attachment2 sharedEntity;
    final boolean checkParticipants;

    ParticipantValidationPredicate(MessageSendInteractor sender, List recipients, Attachment2 sharedEntity, boolean checkParticipants) {
        this.sender = sender;
        this.recipients = recipients;
        this.sharedEntity = sharedEntity;
        this.checkParticipants = checkParticipants;
    }

    @Override
    public boolean test(Object o) throws Exception {
        List<ThreadRecipient> threadRecipients = (List<ThreadRecipient>)o;
        MessageSendInteractor.validateRecipients(sender, threadRecipients, recipients, sharedEntity, checkParticipants);
        return true;
    }
}
