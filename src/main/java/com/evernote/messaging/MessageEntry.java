/*
 * Wraps either a chat message or a thread change so both kinds can sit in one ordered conversation
 * list. Each constructor fills only one of the two records. The id, sender and timestamp accessors
 * read the message when it is present, then the change, and fall back to -1. Entries are ordered
 * by that id.
 */
package com.evernote.messaging;

import messages.Message2;
import messages.ThreadChange;

public class MessageEntry implements Comparable {
    private Message2 messageRecord;
    private ThreadChange changeRecord;

    public MessageEntry(Message2 messageRecord) {
        this.messageRecord = messageRecord;
    }

    public MessageEntry(ThreadChange changeRecord) {
        this.changeRecord = changeRecord;
    }

    /**
     * A message entry yields the message id and a change entry the change id, so ids of the two
     * kinds share one ordering in compareTo.
     */
    public long getId() {
        if (messageRecord != null) {
            return messageRecord.getId();
        } else if (changeRecord != null) {
            return changeRecord.getId();
        } else {
            return -1;
        }
    }

    /** The server id of the wrapped message; -1 for a thread change (or neither). */
    public long getMessageId() {
        return messageRecord != null ? messageRecord.getId() : -1;
    }

    public Message2 getMessage() {
        return messageRecord;
    }

    public ThreadChange getChange() {
        return changeRecord;
    }

    /**
     * For a change entry, the sender is the user who made the change.
     */
    public long getSenderId() {
        if (messageRecord != null) {
            return messageRecord.getSenderId();
        } else if (changeRecord != null) {
            return changeRecord.getChangedByUserId();
        } else {
            return -1;
        }
    }

    public long getTimestamp() {
        if (messageRecord != null) {
            return messageRecord.getSentAt();
        } else if (changeRecord != null) {
            return changeRecord.getChangedAt();
        } else {
            return -1;
        }
    }

    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing with anything but a MessageEntry throws
        // ClassCastException. The result is the sign of the id difference, e.g. ids 7 and 9 give
        // -1.
        long remoteId = ((MessageEntry) another).getId();
        long diff = getId() - remoteId;
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
