package com.evernote.messaging;

import java.util.List;

/**
 * Participants were added to a thread ({@link AddParticipantActivity} returned
 * "participants_added" to {@link MessageThreadFragment}). Set on the info page with
 * {@link MessageThreadInfoFragment#setPendingUpdate(Runnable)}, it runs once the page has loaded the
 * thread's info: when the thread holds shared notes or notebooks the user is asked whether the new
 * people get them too (dialog 3842 of the thread fragment, whose buttons add the participants and
 * check whether a topic is needed); otherwise the participants are added right away and the topic
 * check runs.
 */
public class PendingParticipantsUpdate implements Runnable {

    private final MessageThreadFragment threadFragment;
    private final MessageThreadInfoFragment infoFragment;

    public PendingParticipantsUpdate(MessageThreadFragment threadFragment, MessageThreadInfoFragment infoFragment) {
        this.threadFragment = threadFragment;
        this.infoFragment = infoFragment;
    }

    @Override
    public void run() {
        // runs once
        infoFragment.setPendingUpdate(null);

        ThreadInfo info = infoFragment.threadInfo;
        boolean hasSharedContent = info != null
                && ((info.noteItems != null && !info.noteItems.isEmpty())
                || (info.notebookItems != null && !info.notebookItems.isEmpty()));
        if (hasSharedContent) {
            threadFragment.betterShowDialog(3842);
            return;
        }

        long threadId = threadFragment.getThreadId();
        List<ThreadRecipient> added = threadFragment.getAccount().getMessageStore().toThreadRecipients(threadFragment.addedRecipients);
        threadFragment.getAccount().getMessageStore().addThreadParticipants(threadId, added);
        threadFragment.checkIfSetTopicNeeded();
    }
}
