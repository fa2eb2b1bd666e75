package com.evernote.messaging;

import messages.ThreadChangeType;

/**
 * A thread as listed (thread list, recipient suggestions): a received thread (local=false, id
 * from message_threads) or an outbound one not yet created on the server (local=true, id from
 * outbound_message_threads). The last entry of the thread is a message (snippet, sender) or a
 * change event (changeType, the identity it concerns, the new name as changeValue).
 * contentLoaded tells whether its participants were read already.
 */
public class ThreadInfo2 {
    public final long threadId;
    /** Same as threadId. */
    public final long id;
    public final String name;
    public final boolean local;
    /** Same as local. */
    public final boolean isOutbound;
    /** An outbound thread that was sent (same as synced). */
    public boolean isConverted;
    public boolean unread;
    /** Time of the last message or change. */
    public long timestamp;
    public boolean sendFailed;
    public int sendAttempts;
    public boolean contentLoaded;
    /** An outbound thread that was sent (it has a received thread). */
    public boolean synced;
    public String threadName;
    public long lastMessageId;
    public long senderId;
    public String snippet;
    public ThreadChangeType changeType;
    public long changeIdentityId;
    public String changeValue;

    public ThreadInfo2(long threadId, String name, boolean local) {
        this.threadId = threadId;
        this.id = threadId;
        this.name = name;
        this.isOutbound = local;
        this.threadName = name;
        this.local = local;
    }

    public boolean isChangeEvent() {
        return changeType != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThreadInfo2)) return false;
        ThreadInfo2 that = (ThreadInfo2) o;
        return threadId == that.threadId && local == that.local;
    }

    @Override
    public int hashCode() {
        return (int) (threadId ^ (threadId >>> 32)) * 2 + (local ? 1 : 0);
    }
}
