/*
 * When Done is clicked, the button and the chat are hidden first, then the fragment's shared state
 * is read on the UI thread: its participants' users and its failed outbound thread id. If there is
 * no failed thread or no recipient, the chat is simply refreshed. Otherwise a background task
 * queues copies of the pending messages for the new recipients, deletes each original and finally
 * removes the failed thread. Back on the UI thread it clears the fragment's failed id, refreshes
 * the chat if the fragment is still attached, and starts a sync.
 */
package com.evernote.messaging;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.auth.Contact2;
import logging.Logger2;
import messages.CreateThreadRequest2;
import messages.Message2;

/**
 * "Done" button of the recipient editor opened from the invalid-contacts dialog (id 3829) of
 * {@link MessageThreadChatFragment}. The unsent messages of the failed outbound thread
 * ({@code mFailedContactsOutboundThreadId}) are queued again for the edited participant list, the
 * failed outbound thread is removed and the chat is refreshed.
 */
public class ContactsUpdateClickListener implements View.OnClickListener {

    private static final Logger2 logger = Logger2.forClass(ContactsUpdateClickListener.class);

    private final MessageThreadChatFragment fragment;

    public ContactsUpdateClickListener(MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    /** outbound_messages.outbound_message_thread_id of the queued message, -1 when not found. */
    private static long outboundThreadOf(BaseAccount account, long messageId) {
        // A negative id means queueing failed, so no query is made.
        if (messageId < 0) {
            return -1;
        }
        // Try-with-resources closes the cursor; a null cursor or no matching row falls through to
        // -1.
        try (Cursor c = account.provider().query(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
                new String[]{"outbound_message_thread_id"}, "id=?", new String[]{Long.toString(messageId)}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);

        final BaseAccount account = fragment.getAccount();
        final long failedOutboundThreadId = fragment.mFailedContactsOutboundThreadId;
        // A snapshot list, built on the UI thread, so the background task does not read the
        // fragment's participant list while it runs.
        final ArrayList<Contact2> recipients = new ArrayList<>(fragment.participants.size());
        for (ThreadRecipient recipient : fragment.participants) {
            recipients.add(recipient.user);
        }

        fragment.setChatVisibility(View.GONE);

        // With no failed thread (id below zero) or no recipients there is nothing to move, so only
        // a refresh is done.
        if (failedOutboundThreadId < 0 || recipients.isEmpty()) {
            fragment.refreshAll();
            return;
        }

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long newOutboundThreadId = -1;
                try {
                    List<PendingMessage> pending = account.messageStore().getPendingMessages(failedOutboundThreadId, -1, new HashSet<>());
                    CreateThreadRequest2 request = new CreateThreadRequest2();
                    request.setRecipients(recipients);
                    // If the failed thread has no pending messages, no new thread is made, the old
                    // one is still removed, and the result stays -1.
                    for (PendingMessage message : pending) {
                        Message2 copy = new Message2();
                        copy.setSenderId(message.getSenderId());
                        copy.setSentAt(message.getSentAt());
                        copy.setBody(message.getBody());
                        copy.setAttachments(message.getAttachments());
                        copy.setReshareMessage(message.isReshareMessage());
                        if (newOutboundThreadId < 0) {
                            // The first message creates the new outbound thread; the others join it.
                            long messageId = MessageSyncService.queueMessageForRequest(account, copy, request);
                            if (messageId < 0) {
                                throw new IllegalStateException("couldn't queue message " + message.id);
                            }
                            newOutboundThreadId = outboundThreadOf(account, messageId);
                        } else {
                            MessageSyncService.queueMessageForAccount(account, copy, newOutboundThreadId);
                        }
                        // Each original is deleted only after its copy is queued. If an exception
                        // is thrown midway, the remaining originals and the failed thread are
                        // kept, because removeOutboundThread is skipped.
                        MessageSyncService.deleteOutboundMessage(account, message.id);
                    }
                    MessageSyncService.removeOutboundThread(account, failedOutboundThreadId);
                } catch (Exception e) {
                    logger.error("ContactsUpdateClickListener: couldn't move the messages of the failed thread", e);
                }
                // This is -1 when nothing was queued. After a mid-loop failure it is still the id
                // of the new thread if one was made.
                return newOutboundThreadId;
            }

            @Override
            protected void onPostExecute(Long result) {
                // The failed id is cleared whatever the outcome, so a second click does nothing.
                fragment.mFailedContactsOutboundThreadId = -1;
                // The fragment may have been detached while the task ran; the sync below starts
                // either way.
                if (fragment.isAttachedToActivity()) {
                    // For example, a result of 42 refreshes thread 42 as the outbound id; a result
                    // of -1 or 0 refreshes everything.
                    if (result != null && result > 0) {
                        // shows the new outbound thread that now holds the messages
                        fragment.refreshMessagesForThreads(true, -1, result);
                    } else {
                        fragment.refreshAll();
                    }
                }
                MessageSyncService.startSync(account);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
