package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.RemoteInput;
import app.broadcast.ContextDeviceKt;
import app.tsd.MessageNotification;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import logging.Logger2;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AppServiceLocator;
import messagestore.Attachment2;
import messagestore.CreateThreadRequest2;
import messagestore.Message2;
import messagestore.MessageChunk;
import messagestore.MessageClient;
import lookup.ContactSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    public static final int JOB_ID;
    protected static final Logger2 logger;
    private static final long[] LONG_POLL_DELAYS;
    private static final long[] BACKOFF_DELAYS;
    protected static long lastMessageId;
    long earliestRetry;
    private boolean businessMode;

    private void syncPendingMessages(@NonNull Account account, EvernoteSession session, MessageClient client, ChangeSet changedSet)
            throws Exception {
        Cursor cursor = null;
        try {
            // Selects thread ids whose fail_type equals ContactSource.NONE's value, ordered by id
            // so threads are sent in a stable order.
            cursor = account.getProvider().query(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI,
                    new String[]{"id"},
                    "fail_type=?",
                    new String[]{Integer.toString(ContactSource.NONE.getValue())},
                    "id");
            if (cursor == null) {
                logger.warn("Null cursor returned from query of " + ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, null);
            }

            // A null cursor is already logged; the guard skips the loop so the unthreaded send
            // below still runs.
            while ((cursor != null) && cursor.moveToNext()) {
                sendOutboundMessages(account, session, client, cursor.getLong(0), changedSet);
            }
        } finally {
            // Close errors are swallowed so they cannot hide an exception thrown while sending.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // send any messages without a thread
        sendOutboundMessages(account, session, client, -1, changedSet);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        AccountManager accountManager = AppServiceLocator.accountManager();
        Account account = accountManager.getAccountFromIntent(intent);
        if (account == null) {
            account = accountManager.getCurrentAccount();
        }

        // Reset on every work item, since the service instance serves many intents; only the sync
        // paths set it back to true.
        businessMode = false;
        if (action != null) {
            EvernoteSession session;
            HttpRequests connection;
            //如果不是 null 则按 Intent 指定的动作执行
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION":
                    // Zero is the fallback id when the extra is absent; takeNotification may then
                    // return null, which is logged below.
                    int itemId = intent.getIntExtra("EXTRA_LOCAL_NOTIFICATION_ID", 0);

                    // Every failure while handling a push chunk is logged and dropped, so one bad
                    // notification does not stop the worker.
                    try {
                        MessageNotification notification = PushMessageProcessor.getInstance().takeNotification(itemId);
                        if (notification != null) {
                            MessageChunk chunk = notification.getSyncChunk();
                            if (chunk != null) {
                                if (chunk.isSetMessages()) {
                                    List<Message2> messages = chunk.getMessages();
                                    if (messages != null && !messages.isEmpty()) {
                                        // Only the first message's id is compared, so
                                        // lastMessageId rises only when that message beats the
                                        // current value; it never goes down.
                                        long id = messages.get(0).getId();
                                        if (id > lastMessageId) {
                                            lastMessageId = id;
                                        }
                                    }
                                }

                                long msgMaxEventId = SyncUsnStore.getMsgMaxEventId(account);
                                // Apply the chunk only when it is newer than the stored event id;
                                // a chunk at or below it is already applied and is only logged.
                                if (msgMaxEventId < chunk.getChunkMaxEventId()) {
                                    // The chunk continues the stored state only when its previous
                                    // event id equals the stored max. Any gap means events were
                                    // missed, so a full sync runs instead of applying the chunk.
                                    if (msgMaxEventId == notification.getPreviousEventId()) {
                                        ArrayList<Pair<Long, Long>> chunkMessageIdThreadId = new ArrayList<>();
                                        SyncResult result = processSyncChunk(account, chunk, chunkMessageIdThreadId);
                                        logger.info("Processed push sync chunk successfully - hadChanges: " + result.changed + " hadNewMessages: " + result.hadNewMessages, null);
                                        // The broadcast goes out only when the chunk changed local
                                        // data, so listeners are not woken for no-op chunks.
                                        if (result.changed) {
                                            Intent broadcastIntent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
                                            broadcastIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.hasNewAttachments);
                                            broadcastIntent.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hasNewIdentities);
                                            putThreadAndMessageIds(broadcastIntent, account, chunkMessageIdThreadId);
                                            ContextDeviceKt.sendEvernoteBroadcast(this, broadcastIntent);
                                        }
                                    } else {
                                        logger.warn("processPushSyncNotification - have missed changes, should just sync", null);
                                        startSync(account);
                                    }
                                } else {
                                    logger.warn("processPushSyncNotification - Already had changes", null);
                                }
                            } else {
                                logger.warn("processPushSyncNotification - MessageNotification had no sync chunk", null);
                            }
                        } else {
                            logger.warn("processPushSyncNotification - MessageNotification was null", null);
                        }
                    } catch (Exception e) {
                        logger.warn("Error processing sync chunk", e);
                    }

                    break;
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                    businessMode = true;
                    syncMessages(account, intent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION":
                    businessMode = true;
                    syncMessages(account, intent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION":
                    businessMode = true;
                    syncMessages(account, intent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION":
                    Bundle reply = RemoteInput.getResultsFromIntent(intent);
                    // No RemoteInput results means the intent did not come from an inline
                    // notification reply, so there is nothing to send.
                    if (reply == null) {
                        return;
                    }

                    CharSequence replyText = reply.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
                    long messageThreadId = intent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1L);
                    // -1 is the default when the extra is missing; a reply needs both a thread and
                    // non-empty text.
                    if (messageThreadId != -1L && replyText != null && replyText.length() != 0) {
                        Message2 message = new Message2();
                        // The reply text is wrapped in msg tags as it stands, with no escaping.
                        message.setBody("<msg>" + replyText + "</msg>");
                        CreateThreadRequest2 request = new CreateThreadRequest2();
                        request.setMessageThreadId(messageThreadId);
                        resolveMessageTimeFrom(account, message, request);
                    }
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    connection = null;
                    try {
                        // A logged-out account skips the upload; connection stays null so the
                        // finally block has nothing to shut down.
                        if (account.isLoggedIn()) {
                            session = EvernoteService.getSession2(getApplicationContext(), account.getInfo());
                            connection = session.getMessageStoreSyncConnection();
                            MessageClient client = (MessageClient) connection.getClient();
                            if (client == null) {
                                logger.warn("Cannot get message store client", null);
                            } else {
                                // Deleted messages are synced before read state for the same
                                // thread.
                                syncDeletedMessages(account, session, client);
                                syncReadMessages(account, session, client);
                            }
                        }
                    } catch (ServiceException e) {
                        logger.warn("", e);
                    } catch (AuthException e) {
                        logger.warn("", e);
                    } catch (ThriftException e) {
                        logger.warn("", e);
                    } catch (AlreadyLinkedException e) {
                        logger.warn("", e);
                    } catch (Exception e) {
                        logger.warn("Unexpected error syncing messages", e);
                    } finally {
                        // The connection is shut down whatever the outcome, and shutdown errors
                        // are ignored so they cannot replace the real one.
                        if (connection != null) {
                            try {
                                connection.shutdown();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                default:
                    androidx.appcompat.app.a_2.u("Unknown action: ", action, logger, null);
            }
        } else {//默认的 IntentService 触发的消息
            businessMode = true;
            syncMessages(account, intent);
        }
    }

    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {

        public static final int startFlags = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The broadcast carries the real service intent in EXTRA_INTENT; without it there is
            // no work to queue.
            Intent serviceIntent = intent.getParcelableExtra("EXTRA_INTENT");

            if (serviceIntent == null) {
                logger.warn("Intent didn't contain the service intent", null);
                return;
            }

            int jobId = MessageSyncService.JOB_ID;
            EvernoteJobIntentService.enqueueWork(MessageSyncService.class, serviceIntent);
        }
    }

    public static class MessageException extends Exception {

        public MessageException(String string) {
            super(string);
        }
    }

    public static class PrivilegeException extends Attachment2 {
        public int privilege = -1;
    }

    /**
     * Flags from processing one sync chunk. changed decides whether a done broadcast is sent, and
     * the others travel with it as extras.
     */
    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }

    /**
     * Ids of threads and messages touched during one pass. hasChanges looks only at the two sets,
     * never at dirty.
     */
    private static class ChangeSet {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> messageIds = new HashSet<>();
        public boolean dirty = false;

        private ChangeSet() {
        }

        public boolean hasChanges() {
            return this.threadIds.size() > 0 || this.messageIds.size() > 0;
        }
    }

    /**
     * Reads events from eventId up to toUsn and returns a long; callers go by that value, and
     * failures surface as service, auth, link or Thrift exceptions.
     */
    protected interface EventRangeFetcher {
        long readEventRange(long eventId, long toUsn) throws
                ServiceException, AuthException, AlreadyLinkedException, ThriftException;
    }

}
