package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import com.evernote.AppPreferences;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppServiceLocator;
import com.evernote.util.AppUtils;
import app.auth.Contact2;
import app.auth.UserInfo2;
import jobs.AccountQuery;
import app.space.LinkUtils;
import logging.Logger2;
import messaging.Attachment2;
import messaging.AttachmentType;
import messaging.CreateThreadRequest2;
import messaging.Message2;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MessageSyncService extends EvernoteJobIntentService {
    public static final int JOB_ID;
    protected static final Logger2 logger;
    private static final long[] BACKOFF_DELAYS;
    private static final long[] LONG_POLL_DELAYS;
    private static final Object LOCK;

    private boolean businessMode;

    /**
     * Upserts one identity row keyed by the server id. It returns without writing when the id is
     * missing, because the row URI and the update selection both need it.
     */
    private void saveIdentity(@NonNull BaseAccount account, @NonNull UserInfo2 userInfo) {
        ContentValues values = new ContentValues();
        if (!userInfo.isSetId()) {
            logger.error("Identity has no id!", null);
            return;
        }

        Uri uri = ProviderContract.IdentitiesUris.IDENTITIES_URI.buildUpon().appendPath(Long.toString(userInfo.getId())).build();
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = account.getNoteQueryHelper().query(uri, null, null, null, null);
            if (cursor == null) {
                logger.error("Cannot get identities cursor", null);
                return;
            }
            // The only thing needed from this lookup is whether a row exists. That decides between
            // update and insert further down.
            exists = cursor.moveToNext();
        } finally {
            if (cursor != null) {
                try {cursor.close();} catch (Exception e) {}
            }
        }
        if (userInfo.isSetContact()) {
            Contact2 contact = userInfo.getContact();
            logger.debug("jdoe - " + contact.getId() + " - " + contact.getName() , null);
            if (contact.isSetId()) {
                values.put("contact_id", contact.getId());
            }
            if (contact.isSetName()) {
                values.put("name", contact.getName());
            }
            if (contact.isSetPhotoUrl()) {
                values.put("photo_url", contact.getPhotoUrl());
                if (contact.isSetPhotoLastUpdated()) {
                    long newPhotoLastUpdated = contact.getPhotoLastUpdated();
                    long oldPhotoLastUpdated;
                    // Reads the stored photo timestamp before the new one is written into values.
                    // The comparison below must see the old value.
                    final Cursor photoLastUpdatedCursor = account.getNoteQueryHelper().query(uri, new String[]{"photo_last_updated"},
                            null, null, null
                    );
                    try {
                        if (photoLastUpdatedCursor != null && photoLastUpdatedCursor.moveToFirst()) {
                            oldPhotoLastUpdated = photoLastUpdatedCursor.getLong(0);
                            logger.debug("Deciding whether or not to invalidate cache: old:" + oldPhotoLastUpdated + " new:" + newPhotoLastUpdated, null);
                            // The cached photo is dropped only when the server timestamp is
                            // strictly newer. An equal or older value keeps the cached image, and
                            // so does a missing local row.
                            if (oldPhotoLastUpdated < newPhotoLastUpdated) {
                                logger.debug("Invalidating: " + contact.getPhotoUrl(), null);
                                account.getCache().invalidate(contact.getPhotoUrl());
                            }
                        }
                    }
                    finally {
                        if (photoLastUpdatedCursor != null) {
                            photoLastUpdatedCursor.close();
                        }
                    }
                }
            }
            if (contact.isSetPhotoLastUpdated()) {
                values.put("photo_last_updated", contact.getPhotoLastUpdated());
            }
            if (contact.isSetType()) {
                values.put("contact_type", contact.getType().getValue());
            }
        }
        values.put("deactivated", userInfo.isDeactivated());
        values.put("same_business", userInfo.isSameBusiness());
        values.put("blocked", userInfo.isBlocked());
        // This is set to the current time on every save, whether or not the blocked flag changed.
        values.put("blocked_timestamp", System.currentTimeMillis());
        if (userInfo.isSetEventId()) {
            values.put("event_id", userInfo.getEventId());
        }
        if (userInfo.isSetUserId()) {
            values.put("user_id", userInfo.getUserId());
            // The block manager is kept in step only when a user id is present. Identities without
            // one are stored but never reach it.
            account.getBlockManager().setUserBlocked(userInfo.getUserId(), userInfo.isBlocked());
        }
        if (exists) {
            int rowsUpdated = account.getContentWriter().update(
                    ProviderContract.IdentitiesUris.IDENTITIES_URI, values,
                    "identity_id=?", new String[]{Long.toString(userInfo.getId())});
            // The update matches on identity_id, so anything other than exactly one row is
            // reported and not retried.
            if (rowsUpdated != 1) {
                String msg = "Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated;
                logger.error(msg, null);
                AppUtils.reportException(new Exception(msg));
            }
        } else {
            // identity_id is added only for inserts. An update selects by it and leaves the key
            // column unchanged.
            values.put("identity_id", userInfo.getId());
            account.getContentWriter().insert(ProviderContract.IdentitiesUris.IDENTITIES_URI, values);
        }
    }

    /**
     * Stores one incoming message and its attachments. A message that already exists locally is
     * only rewritten in one case: the local row has event_id 0 and the incoming message has a
     * positive event id.
     */
    private SyncResult saveMessage(@NonNull BaseAccount account, Message2 message) throws Exception {
        final ContentValues values = new ContentValues();
        SyncResult syncResult = new SyncResult();

        long threadId = message.getMessageThreadId();

        // -1 means no local row was found. A found row with event_id 0 is told apart from it.
        long existingMessageEventId = -1;

        final long messageId = message.getId();

        // Make sure the message id and thread id got set
        Cursor cursor = null;

        if (message.isSetId() && message.isSetMessageThreadId()) {
            try {
                final Uri messageQueryUri = ProviderContract.MessageThreads.MESSAGE_THREADS_URI.buildUpon()
                        .appendPath("" + message.getMessageThreadId()).appendPath("messages")
                        .appendPath("" + message.getId()).build();

                cursor = account.getNoteQueryHelper().query(messageQueryUri, new String[]{"event_id"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    existingMessageEventId = cursor.getLong(0);
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                    }
                }
            }

        } else {
            logger.error("Received message with no ID or thread id...", null);
        }

        // True whenever a local row exists, so a message stored by an earlier sync also counts
        // here.
        boolean messageCreatedInThisApp = existingMessageEventId != -1;
        // The existing row is overwritten only when it was stored with event_id 0 and the server
        // now supplies a positive event id. Every other existing message returns early below.
        boolean updatedExistingMessage =
                messageCreatedInThisApp && message.isSetEventId() && message.getEventId() > 0 && existingMessageEventId == 0;
        if (messageCreatedInThisApp) {
            boolean shouldUpdate = false;
            long senderId = message.getSenderId();
            // Read state is moved forward only for messages this account sent itself.
            if (senderId == account.getUserId()) {
                cursor = null;
                try {
                    long maxReadId = account.getMessageStore().getMessageThread(threadId).getLastReadMessageId();
                    //query DB to check and shouldUpdate
                    if (maxReadId < messageId) {
                        final String[] fields = {"message_id", "sender_id"};
                        final Uri threadUri = ProviderContract.MessageThreads.MESSAGE_THREADS_URI.buildUpon()
                                .appendPath("" + threadId).appendPath("messages").build();
                        cursor = account.getNoteQueryHelper().query(threadUri, fields, "message_id>?",
                                new String[]{Long.toString(maxReadId)}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    // The sender id is read with getInt, so it is compared as a
                                    // 32-bit value widened to long.
                                    long senderId_Cursor = cursor.getInt(1);
                                    if ((senderId != senderId_Cursor)) {
                                        break;
                                    }

                                    long messageId_Cursor = cursor.getLong(0);
                                    if (messageId == messageId_Cursor) {
                                        // it's the same message and nothing from another sender came after it,
                                        // so update the read state
                                        shouldUpdate = true;
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure here only skips the read-state update; the rest of the save
                    // continues.
                    logger.error("shouldUpdateMaxReadMessageId didn't go as expected.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (shouldUpdate) {
                    MessageSyncService.updateReadStatus(account, threadId, messageId, businessMode ? 1 : 2);
                    logger.debug("updated read state of message that was sent from this client", null);
                }
            }

            // Existing messages that need no event-id update stop here, which avoids duplicate
            // inserts of a message already stored.
            if (!updatedExistingMessage) {
                return syncResult;
            }
        }

        if (message.isSetId()) {
            values.put("message_id", messageId);
            if (message.isSetMessageThreadId()) {
                values.put("message_thread_id", threadId);
                if (message.isSetBody()) {
                    values.put("message_body", message.getBody());
                }
                if (message.isSetSenderId()) {
                    values.put("sender_id", message.getSenderId());
                }
                if (message.isSetSentAt()) {
                    values.put("sent_at", message.getSentAt());
                }
                values.put("reshare_message", message.isReshareMessage());
                if (message.isSetEventId()) {
                    values.put("event_id", message.getEventId());
                }

                if (updatedExistingMessage) {
                    account.getContentWriter().update(ProviderContract.Messages.MESSAGES_URI, values,
                            "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(message.getId()),
                                    String.valueOf(message.getMessageThreadId())});
                } else {
                    account.getContentWriter().insert(ProviderContract.Messages.MESSAGES_URI, values);
                }

                // Update the thread to have the max message id
                values.clear();
                values.put("max_message_id", messageId);
                String[] args = {threadId + "", messageId + ""};
                // The guard in the selection makes max_message_id only ever grow. An older message
                // arriving late leaves it unchanged. For example, with max 50 and message 40, no
                // row matches.
                account.getContentWriter().update(ProviderContract.MessageThreads.MESSAGE_THREADS_URI, values, "message_thread_id=? and (max_message_id is null or max_message_id<?)", args);

                // This is set for both inserts and updates of an existing message.
                syncResult.hadNewMessages = true;

                // Old attachments are deleted only when an updated message brings a non-empty
                // list. An update with no attachments keeps the stored ones.
                if (message.getAttachments() != null && !message.getAttachments().isEmpty() && updatedExistingMessage) {
                    // replace the stored attachments of an updated message
                    account.getContentDeleter().delete(ProviderContract.MessageAttachments.MESSAGE_ATTACHMENTS_URI, "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(messageId), String.valueOf(threadId)});

                }

                List<Attachment2> attachment2s;
                if (message.isSetAttachments()) {
                    attachment2s = message.getAttachments();
                } else {
                    attachment2s = null;
                }
                boolean insertedNewAttachments = false;
                if (attachment2s != null && attachment2s.size() != 0) {
                    insertedNewAttachments = true;
                    int i = 0;
                    ContentValues v = new ContentValues();
                    for (Attachment2 attachment2 : attachment2s) {
                        v.clear();
                        v.put("message_id", message.getId());
                        // ordering starts at 0 and follows the order of the server list.
                        v.put("ordering", i++);
                        v.put("message_thread_id", message.getMessageThreadId());
                        v.put("user_id", attachment2.getUserId());
                        if (attachment2.isSetGuid()) {
                            v.put("guid", attachment2.getGuid());
                        }
                        if (attachment2.isSetType()) {
                            v.put("type", attachment2.getType().getValue());
                        }
                        if (attachment2.isSetShardId()) {
                            v.put("shard_id", attachment2.getShardId());
                        }
                        if (attachment2.isSetSnippet()) {
                            v.put("snippet", attachment2.getSnippet());
                        }
                        if (attachment2.isSetTitle()) {
                            v.put("title", attachment2.getTitle());
                        }
                        if (attachment2.isSetNoteStoreUrl()) {
                            v.put("note_store_url", attachment2.getNoteStoreUrl());
                        }
                        if (attachment2.isSetWebApiUrlPrefix()) {
                            v.put("web_prefix_url", attachment2.getWebApiUrlPrefix());
                        }

                        account.getContentWriter().insert(ProviderContract.MessageAttachments.MESSAGE_ATTACHMENTS_URI, v);

                        // Shared notes are fetched only for new messages that come from another
                        // sender. Updates, quick-sync test mode and the account's own messages
                        // skip the download.
                        if (!AppPreferences.TestPreferences.quickSync.isEnabled() && !updatedExistingMessage) {
                            if (attachment2.getType() == AttachmentType.NOTE && message.isSetSenderId()
                                    && message.getSenderId() != account.getUserId()) {
                                SingleNoteShareClient shareClient = account.getNoteShareClient();

                                try {
                                    final LinkUtils.NoteLocator noteLocator = new LinkUtils.NoteLocator(attachment2.getGuid(),
                                            attachment2.getShardId(),
                                            attachment2.getNoteStoreUrl(), attachment2.getUserId());
                                    shareClient.downloadSharedNote(noteLocator, false);
                                } catch (Exception e) {
                                    // Access-denied errors, and errors the sync handler takes care
                                    // of, are swallowed so the remaining attachments still get
                                    // saved. Any other error aborts this message's save.
                                    if (!shareClient.isNoteAccessDenied(e) && !SyncService.handleSyncException(account, e)) {
                                        throw e;
                                    }
                                }
                            }
                        }
                    }
                }
                if (insertedNewAttachments) {
                    syncResult.hasNewAttachments = true;
                }
            } else {
                logger.error("Received message with no ID thread id ...", null);
            }
        } else {
            logger.error("Received message with no ID ...", null);
        }

        return syncResult;
    }

    private void onOutboundThreadCreated(@NonNull BaseAccount account, long threadId, long outboundThreadId,
                                         boolean groupThread) {
        // The exists-check and the insert run under one lock. Without it, two callers could both
        // see no thread and insert twice.
        synchronized (LOCK) {
            if (threadExists(account, threadId, outboundThreadId)) {
                updateExistingThread(account, threadId, outboundThreadId);
            } else {
                ContentValues values = new ContentValues();
                values.put("original_outbound_thread_id", outboundThreadId);
                values.put("message_thread_id", threadId);
                values.put("group_thread", groupThread);
                account.getContentWriter().insert(ProviderContract.MessageThreads.MESSAGE_THREADS_URI, values);
            }
            // The outbound thread's data is moved to the real thread before the outbound thread is
            // cleared. Clearing first would lose it.
            migrateOutboundThread(account, outboundThreadId, threadId);
            clearOutboundThread(account, outboundThreadId);
        }
    }

    private void scheduleMessageSyncJob(BaseAccount account, long delaySeconds) {
        long delay = TimeUnit.SECONDS.toMillis(delaySeconds);

        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessageSyncJob");
        // The job may run from half the delay up to the full delay. For example, 60 s gives a
        // window of 30000 to 60000 ms.
        jobBuilder.setExecutionWindow(delay / 2, delay);

        AccountManager accountManager = AppServiceLocator.accountManager();
        AccountQuery bundle = new AccountQuery();
        accountManager.addAccountExtraToParams(bundle, account);
        jobBuilder.setExtras(bundle);
        jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        jobBuilder.build().schedule();
    }

    /**
     * Schedule a poll sync job with an increasing backoff while no changes are received.
     *
     * @param account       The target account that should be polled for changes
     * @param syncIntent    The intent of the current sync, may be null
     * @param changeSet     The changes received in this sync
     * @param businessMode  Restarts the backoff from the first delay when true
     */
    @SuppressLint("CommitPrefEdits")
    private static void scheduleMessagePoll(@NonNull BaseAccount account, Intent syncIntent, ChangeSet changeSet,
                                            boolean businessMode) {
        // -1 means "not polling". It stays that way unless this run is a polling sync with a saved
        // iteration, or there were changes, or business mode is on.
        int iteration = -1;

        boolean isLongPoll = false;

        // Use long poll if messages changed or a changed thread received nothing in the last 20 minutes
        if (changeSet.hasChanges()) {
            // Any changed message selects the long poll table directly. Thread-only changes need
            // the received_at check below.
            if (changeSet.messageIds.size() > 0) {
                isLongPoll = true;
            } else {
                if (changeSet.threadIds.size() > 0) {
                    for (final Long threadId : changeSet.threadIds) {

                        final Uri uri = ProviderContract.MessageThreads.MESSAGE_THREADS_URI.buildUpon()
                                .appendPath("" + threadId).appendPath("messages").build();
                        Cursor cursor = null;
                        // strftime('%s') gives seconds, so multiplying by 1000 puts the value in
                        // milliseconds for comparison with currentTimeMillis.
                        final String[] projection = {"(strftime('%s', received_at) * 1000)"};
                        boolean recentlyReceived = false;
                        try {
                            // Only the first row the provider returns is examined. A missing
                            // cursor, an empty thread or a null received_at all count as not
                            // recent and so select the long poll.
                            cursor = account.getNoteQueryHelper().query(uri, projection, null, null, null);
                            if (cursor == null) {
                                logger.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
                            } else if (!cursor.moveToNext()) {
                                logger.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
                            } else if (cursor.isNull(0)) {
                                logger.error("No received_at", null);
                            } else {
                                // 20 minutes is 1,200,000 ms. A message received 19 minutes ago
                                // counts as recent; one received 21 minutes ago does not.
                                recentlyReceived = cursor.getLong(0) > System.currentTimeMillis() - (20 * 60 * 1000);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (!recentlyReceived) {
                            isLongPoll = true;
                            break;
                        }
                    }
                }
            }

            if (isLongPoll) {
                logger.debug("Using long delay polling", null);
                account.getSyncState().longPoll.set(true);
            }
        }

        // Only a polling sync continues the saved backoff. Other syncs start fresh, or do not poll
        // at all.
        if (syncIntent != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(syncIntent.getAction())) {
            iteration = account.getSyncState().pollIteration.get();

            if (iteration != -1) {
                // A continued poll reuses the stored table choice, which overrides the value
                // computed above for this run.
                isLongPoll = account.getSyncState().longPoll.get();
                logger.debug("This is a polling sync action, previous iteration is " + iteration
                        + " and long sync polling is " + isLongPoll, null);
            }
        }

        // restart if something was received, or if forced to
        if (changeSet.hasChanges() || businessMode) {
            iteration = 0;
        } else if (iteration != -1) {
            iteration++;
        }

        if (iteration == -1) {
            // not a polling sync and nothing was received, don't start polling
            return;
        }

        long[] queue = isLongPoll ? LONG_POLL_DELAYS : BACKOFF_DELAYS;

        // Running past the end of the chosen table stops polling. The long-poll flag is cleared so
        // the next series starts on the short table. pollIteration is not reset here.
        if (iteration >= queue.length) {
            if (isLongPoll) {
                account.getSyncState().longPoll.set(false);
            }

            // max delay iteration
            return;
        }

        // The iteration is saved before scheduling, so the next polling sync continues from this
        // step.
        account.getSyncState().pollIteration.set(iteration);

        // The table values are in seconds and are converted to milliseconds for the job window.
        long syncDelay = queue[iteration];
        long delay = TimeUnit.SECONDS.toMillis(syncDelay);

        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessagePollSyncJob");

        AccountManager accountManager = AppServiceLocator.accountManager();
        AccountQuery bundle = new AccountQuery();
        accountManager.addAccountExtraToParams(bundle, account);
        jobBuilder.setExtras(bundle);

        // run between half the delay and the full delay
        jobBuilder.setExecutionWindow(delay / 2, delay);

        jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        jobBuilder.build().schedule();
    }

    public static long queueMessageForAccount(@NonNull BaseAccount account, Message2 message, long draftId) {
        return queueMessage(account, message, null, draftId);
    }

    public static long queueMessageForRequest(BaseAccount account, Message2 message, CreateThreadRequest2 threadRequest) {
        // -1 is passed as the draft id when the message belongs to a new-thread request.
        return queueMessage(account, message, threadRequest, -1);
    }

    private static class ChangeSet {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> messageIds = new HashSet<>();
        public boolean dirty = false;

        /**
         * dirty is not part of this check. Only thread or message ids count as changes.
         */
        public boolean hasChanges() {
            return threadIds.size() > 0 || messageIds.size() > 0;
        }
    }

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }


}
