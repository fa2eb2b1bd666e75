/*
 * Describes one recipient of a message thread: its contact, user id, flags, last activity time and
 * identity id. Equality and hashing agree on user id, flagged state, last activity and the
 * contact's id and type, and ignore isFromContact and identityId.
 */
package com.evernote.messaging;

import app.auth.Contact2;

public class ThreadRecipient {
    public int userId;
    public Contact2 user;
    public boolean isFromContact;
    public boolean isFlagged;
    public long lastActivity;
    /** identities.identity_id of the recipient (0 when unknown). */
    public long identityId;

    public ThreadRecipient(Contact2 user) {
        this.user = user;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThreadRecipient that = (ThreadRecipient) o;

        if (isFlagged != that.isFlagged) return false;
        if (lastActivity != that.lastActivity) return false;
        if (userId != that.userId) return false;
        // Both contacts must be non-null here; a null user field throws NullPointerException.
        if (user.getId() != null ? !user.getId().equals(that.user.getId()) : that.user.getId() != null) return false;
        return user.getType() == that.user.getType();
    }

    @Override
    public int hashCode() {
        int result = user.getId() != null ? user.getId().hashCode() : 0;
        // Folds the 64-bit time into the hash by XORing its high and low halves.
        result = 31 * result + (int) (lastActivity ^ (lastActivity >>> 32));
        result = 31 * result + userId;
        result = 31 * result + (user.getType() != null ? user.getType().hashCode() : 0);
        return result;
    }
}
