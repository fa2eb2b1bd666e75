/*
 * Maps a validated recipient list to the sent Message2. It first clears the block if
 * validationError is a BlockedContactException; null or any other state does nothing. It then
 * looks up a thread for the recipients and calls buildThreadMessage, so the unblock happens before
 * the message goes out.
 */
package com.evernote.sharing;

import com.evernote.messaging.FindThreadTask;
import com.evernote.messaging.ThreadRecipient;

import app.auth.NotePrivilege;
import app.auth.SharePrivilege;

import messages.Attachment2;

import java.util.List;

import io.reactivex.functions.Function;

class ThreadMessageFunction implements Function {

    final MessageSendInteractor sender;
    final MessageSendInteractor.SharingState validationError;
    final String messageText;
    final Attachment2 sharedEntity;
    final NotePrivilege notePrivilege;
    final SharePrivilege notebookPrivilege;

    ThreadMessageFunction(MessageSendInteractor sender, MessageSendInteractor.SharingState validationError, String messageText,
            Attachment2 sharedEntity, NotePrivilege notePrivilege, SharePrivilege notebookPrivilege) {
        this.sender = sender;
        this.validationError = validationError;
        this.messageText = messageText;
        this.sharedEntity = sharedEntity;
        this.notePrivilege = notePrivilege;
        this.notebookPrivilege = notebookPrivilege;
    }

    @Override
    public Object apply(Object o) throws Exception {
        List<ThreadRecipient> recipients = (List<ThreadRecipient>)o;
        MessageSendInteractor.unblockContact(sender, validationError);

        // A negative threadId means no existing thread. buildThreadMessage then sends to
        // linkedThreadId if that is non-negative; otherwise it creates a thread from the
        // recipients.
        FindThreadTask.FindThreadResult findResult = sender.account.getMessageUtil()
                .createFindThreadTask(recipients);

        return MessageSendInteractor.buildThreadMessage(sender, recipients, messageText,
                findResult.threadId, findResult.linkedThreadId, sharedEntity, notePrivilege, notebookPrivilege );
    }
}
