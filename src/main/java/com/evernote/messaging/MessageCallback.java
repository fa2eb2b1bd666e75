package com.evernote.messaging;

import messages.Message2;

/**
 * Outcome of sending one chat message: the id it was stored under, or the failure.
 */
public interface MessageCallback {

    void onSuccess(long id, Message2 message);

    /** e is null when the message was not stored but nothing was thrown. */
    void onError(Exception e);
}
