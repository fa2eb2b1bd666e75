/*
 * RxJava mapper from one RecipientItem to a ThreadRecipient. It calls toMessageRecipient with the
 * stored interactor for the contact and business lookups.
 */
package com.evernote.sharing;

import com.evernote.messaging.recipient.RecipientItem;

import io.reactivex.functions.Function;

class RecipientToContactFunction implements Function {

    final MessageSendInteractor sender;

    RecipientToContactFunction(MessageSendInteractor sender) {
        this.sender = sender;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return MessageSendInteractor.toMessageRecipient(sender, (RecipientItem)o);
    }
}
