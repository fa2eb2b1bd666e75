package com.evernote.messaging;

import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;

import kotlin.Pair;
import messages.Attachment2;
import messages.CreateThreadRequest2;
import messages.Message2;

/**
 * Hands an account's outgoing chat messages and requests to the message sync service: a message
 * is queued (the sync sends it) and its local outbound id returned.
 */
public class MessageSyncHelper {
    private final Context context;
    private final BaseAccount account;

    public MessageSyncHelper(Context context, BaseAccount account) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.account = account;
    }

    /**
     * Fills in the owner (user id) and shard of the note with that guid, so the note can be
     * attached to a message or a share. Reads the local note store: call it off the main thread.
     */
    public void addNote(Attachment2 note, String guid) {
        if (note == null || guid == null) {
            return;
        }
        Pair<Integer, String> owner = account.getNoteHelper().getNoteOwnerInfo(guid);
        if (owner != null) {
            if (owner.getFirst() != null) {
                note.setUserId(owner.getFirst());
            }
            if (owner.getSecond() != null) {
                note.setShardId(owner.getSecond());
            }
        }
    }

    /** Asks the sync service to run the action (e.g. send blocked-user updates). */
    public void sendBroadcastAction(String action) {
        MessageSyncService.startServiceAction(account, action, null);
    }

    /** Queues a message to an existing (or still outbound) thread; returns its outbound id. */
    public long sendMessage(Message2 message, long threadId) {
        return MessageSyncService.queueMessageForAccount(account, message, threadId);
    }

    /** Queues a message that starts or updates a thread (new participants, new thread). */
    public long sendThreadUpdate(Message2 message, CreateThreadRequest2 threadRequest) {
        return MessageSyncService.queueMessageForRequest(account, message, threadRequest);
    }
}
