package com.evernote.client;

/**
 * Switch map of {@link MessageSyncService#updateReadStatus}: the read-status update type (1: sent
 * from this client in business mode, 2: sent from this client, 3: read in a thread view) at index
 * type - 1, mapped to its switch case.
 */
final class UpdateTypeMap {

    static final int[] ordinals = {1, 2, 3};

    private UpdateTypeMap() {
    }
}
