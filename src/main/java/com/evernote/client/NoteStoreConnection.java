package com.evernote.client;

import notestore.NoteStoreClient;

/**
 * Holds a note store client connection.
 */
public class NoteStoreConnection extends ClientHolder<NoteStoreClient> {
    /**
     * The constructor is package-private, so connections are created only within this package.
     * Callers shut them down in a finally block.
     */
    NoteStoreConnection(NoteStoreClient client) {
        super(client);
    }
}
