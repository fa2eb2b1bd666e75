package com.evernote.client;

import androidx.annotation.NonNull;

import app.thrift.messages.ShareUpdateResult;
import app.thrift.messages.UpdateShareRequest;

/**
 * Changes who a note is shared with, for one account: updates the privilege of memberships or
 * invitations, or removes them (the note store's manageNoteShares). The calls go over the
 * network: run them off the main thread; service errors are thrown to the caller, errors for
 * single recipients come back in the result.
 */
public final class NoteShareClient {

    private final BaseAccount account;

    NoteShareClient(@NonNull BaseAccount account) {
        this.account = account;
    }

    /** Sends the share changes of the request (note guid, memberships and invitations) to the service. */
    public ShareUpdateResult sendUpdateShare(@NonNull UpdateShareRequest request) throws Exception {
        EvernoteSession session = account.getSession();
        NoteStoreConnection connection = session.getSyncConnection();
        try {
            return connection.getClient().manageNoteShares(session.getAuthenticationToken(), request);
        } finally {
            connection.shutdown();
        }
    }
}
