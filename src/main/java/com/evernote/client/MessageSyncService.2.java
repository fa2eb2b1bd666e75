package com.evernote.client;

import android.content.Intent;
import android.os.Handler;
import android.util.Pair;
import app.broadcast.ContextDeviceKt;
import com.evernote.AppPreferences;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AppServiceLocator;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import logging.Logger2;
import messagestore.MessageChunk;
import messagestore.MessageChunkRequest;
import messagestore.MessageClient;
import app.thrift.messages.NoteStoreClient;

/** Service that syncs messages. */
public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 logger;

    private static final long[] retryDelays;
    private static final long[] LONG_POLL_DELAYS;

    private static final Handler handler;

    long earliestRetry;

    /** Class that represents the result of synchronizing one message chunk.
     */
    public static class SyncResult {
        /**
         * Flags from one chunk, combined by syncMessages into the done broadcast.
         */
        boolean changed, hadNewMessages, hasNewIdentities, hasNewAttachments;
    }
    
    /**
     * Ids collected while syncing pending messages; dirty marks new attachments and does not count
     * toward hasChanges.
     */
    private static class ChangeSet {
        public final Set<Long> threadIds = new HashSet<Long>();
        public final Set<Long> messageIds = new HashSet<Long>();
        public boolean dirty = false;


        public boolean hasChanges() {
            return threadIds.size() > 0 || messageIds.size() > 0;
        }
    }

    /**
     * Always returns true, including after caught exceptions; failures are only logged here.
     */
    private boolean syncMessages(BaseAccount account, Intent originalIntent) {
        AppServiceLocator.features().setTimeout(
                AppPreferences.TestPreferences.syncTimeOut.getValue(), 10000);

        logger.info("sync starting account: " + account.getUserId(), null);
        Intent intent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");

        ChangeSet changes = new ChangeSet();
        // Integer.MAX_VALUE is the "no retry requested" sentinel, compared against in two later
        // places; a retry scheduled while syncing pending messages lowers it.
        earliestRetry = Integer.MAX_VALUE;
        ClientHolder syncConnection = null;
        ClientHolder blockedConnection = null;
        boolean busIsDown = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION".equals(originalIntent.getAction());

        try {
            LayoutHelper lh = EvernoteService.getSession2(this.getApplicationContext(), account.getInfo());
            blockedConnection = lh.getMessageStoreSyncConnection();
            // Returns true without retry when a connection or client is missing; the finally block
            // still broadcasts completion.
            if(blockedConnection == null) {
                logger.error("Cannot get messageSyncConnection", null);
                return true;
            }
            MessageClient blockedListService = (MessageClient) blockedConnection.getClient();
            syncConnection = lh.getSyncConnection();
            NoteStoreClient noteService = (NoteStoreClient) syncConnection.getClient(); 
            ArrayList<Pair<Long, Long>> threadAndMessageIds;

            if(blockedListService == null || noteService == null) {
                logger.error("Cannot get message store client", null);
                return true;
            }

            boolean didChange = updateBlockedUsers(account, lh, blockedListService) > 0;

            syncPendingMessages(account, lh, blockedListService, changes);

            if (changes.dirty) {
                intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
            }

            didChange |= changes.hasChanges();

            // A retry was requested while syncing pending messages
            if(earliestRetry != Integer.MAX_VALUE) {
                scheduleMessageSyncJob(account, earliestRetry);
            }
            // Now get messages, if we can and we want to
            boolean hadNewMessages = false;
            threadAndMessageIds = new ArrayList<Pair<Long, Long>>();
            long lastEventId = SyncUsnStore.getBusinessUsn(account);
            


            long maxEventIdLong = -1;
            // -1 means "not supplied"; the server sync state is asked only when the intent did not
            // carry the max event id.
            if(originalIntent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                maxEventIdLong = originalIntent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1);
            }

            if(maxEventIdLong == -1) {
                maxEventIdLong = noteService.getSyncState(lh.getAuthenticationToken()).getUserMaxMessageEventId();
            }

            // Any positive server max turns on both fetch flags unless the account info is
            // yielded, even if no chunk is fetched below.
            if(maxEventIdLong > 0 && !account.getInfo().isYielded()) {
                account.getInfo().setFetchFlags(true, true);
            }
            // Chunks are fetched only when the server is ahead of the stored USN; equal or lower
            // skips fetching entirely.
            if (maxEventIdLong > lastEventId) {
                MessageChunkRequest request = new MessageChunkRequest();
                boolean moreChunks = false;
                do {
                    request.setAfterEventId(lastEventId);
                    MessageChunk messageChunk = blockedListService.getMessageChunk(lh.getAuthenticationToken(), request);
                    SyncResult subResult = processSyncChunk(account, messageChunk, threadAndMessageIds);
                    didChange |= subResult.changed;
                    // Plain assignment, not |=, so only the last chunk's flag reaches
                    // scheduleMessagePoll; the attachment and identity extras below are likewise
                    // overwritten per chunk.
                    hadNewMessages = subResult.hadNewMessages;
                    intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", subResult.hasNewAttachments);
                    intent.putExtra("EXTRA_HAS_NEW_IDENTITIES", subResult.hasNewIdentities);
                    // A chunk with no user max event id, or a chunk max of zero or less, ends the
                    // loop; otherwise lastEventId advances so the next request starts after this
                    // chunk. For example, chunk max 500 with user max 800 requests again after
                    // 500.
                    if (messageChunk.isSetUserMaxEventId() && messageChunk.getChunkMaxEventId() > 0) {
                        moreChunks = messageChunk.getChunkMaxEventId() < messageChunk.getUserMaxEventId();
                        lastEventId = messageChunk.getChunkMaxEventId();
                    } else {
                        moreChunks = false;
                    }
                } while (moreChunks);
            }
            
            // Uses non-short-circuit '|' so syncOutstandingChanges and syncDeletedMessages both
            // always run, even when an earlier operand is already true; '||' would skip them.
            if(syncOutstandingChanges(account, lh, blockedListService) | didChange | syncDeletedMessages(account, lh, blockedListService)) {
                putThreadAndMessageIds(intent, account, threadAndMessageIds);
            }

            if(!account.getWebSocketHolder().connection.isHealthy()) {
                EvernoteWebSocketService.start(this, account);
            }

            scheduleMessagePoll(account, originalIntent, changes, hadNewMessages);
            
            MiscUpgrade.upgradeAfterMessageSyncSuccessful();

            return true;
        } catch (ServiceException e) {
            logger.error("", e);
        } catch (AuthException e) {
            logger.error("", e);
        } catch (ThriftException e) {
            logger.error("", e);
        } catch (AlreadyLinkedException e) {
            logger.error("", e);
        } catch (Exception e) {
            logger.error("Unexpected error syncing messages", e);
        } finally {
            if(blockedConnection != null) {
                try {
                    blockedConnection.shutdown();
                } catch (Exception e) {
                }
            }
            if(syncConnection != null) {
                try {
                    syncConnection.shutdown();
                } catch (Exception e) {
                }
            }
            AppServiceLocator.accountManager().notifySyncFinished(intent, account);       
            intent.putExtra("time_finished", System.currentTimeMillis());
            ContextDeviceKt.sendEvernoteBroadcast(this, intent);
            // Only for a send-message intent, and only when no retry was already scheduled, so one
            // run schedules at most one follow-up from here.
            if(busIsDown && earliestRetry == Integer.MAX_VALUE) {
                long delay = getNextSendDelay(account);
                if(delay > 0) {
                    scheduleMessageSyncJob(account, delay);
                }
            }
        }
        
        return true;
    }

}
