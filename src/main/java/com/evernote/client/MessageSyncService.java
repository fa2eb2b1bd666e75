/*
 * Runs as a queued job service for one account at a time. It sends locally queued outbound
 * messages, pushes read and delete markers, sends blocked-user changes, and pulls message chunks
 * from the server into the account's provider tables. Callers enqueue intents through
 * startServiceAction or the nested receiver, and onHandleWork routes each one by its action. The
 * sync actions run syncMessages, which sends pending outbound threads first, then fetches chunks
 * past the stored max event id and stores them through processSyncChunk, saveIdentity and
 * saveMessage. earliestRetry and businessMode are instance fields that one job sets and the
 * methods it calls read. Retry and poll jobs are scheduled from fixed delay tables.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import com.evernote.util.AppComponents;
import com.obnevio.profile.db.ProfileDbHelper;
import messages.MessageSyncState;
import java.util.concurrent.TimeUnit;
import android.util.Pair;
import app.broadcast.ContextDeviceKt;
import com.evernote.AppPreferences;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.RealTimeSocketClient;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.thrift.ThriftException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import messages.MessageChunkRequest;
import notestore.NoteStoreClient;
import android.net.Uri;
import android.text.TextUtils;
import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract.MessageThreadsUris;
import com.evernote.publicinterface.ProviderContract.OutboundMessagesUris;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.CrashReporter;
import errors.ContactsException;
import lookup.ContactKind;
import messages.Attachment2;
import messages.AttachmentType;
import messages.CreateThreadRequest;
import messages.CreateThreadRequest2;
import messages.CreateThreadResult;
import messages.Message2;
import messages.MessageClient;
import sharing.BitmapTransformer2;
import app.auth.Contact2;
import app.auth.NotePrivilege;
import types.NoteShare;
import app.auth.SharePrivilege;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import app.auth.ContactType;
import app.auth.UserInfo2;
import messages.MessageChunk;
import messages.MessageThread;
import messages.MessageThreadInfo;
import messages.ThreadChange;
import messages.ThreadChangeType;
import app.syvotro.NoteSyncHelper;
import query.ProviderQuery;
import com.evernote.provider.ProviderQueries;
import query.StringConverter;
import com.evernote.thrift.d_2;
import lookup.ContactSource;
import com.evernote.android.job.JobRequest;
import params.AccountQuery;
import app.space.LinkUtils;
import broadcast.BroadcastSender;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.ParticipantInfo;
import com.evernote.messaging.WorkChatTracker;
import org.json.JSONArray;
import android.content.Context;
import java.util.ListIterator;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import androidx.core.app.RemoteInput;
import app.tsd.MessageNotification;
import com.evernote.messaging.PushMessageProcessor;
/**
 * Synchronizes message thread state with the server.
 */

public class MessageSyncService extends EvernoteJobIntentService {


    public static final int JOB_ID = 0;


    /**
     * Shared static logger. LOGGER further down is an alias for this same instance, so both names
     * write under the same tag.
     */
    protected static final Logger2 logger = new Logger2("MessageSyncService", null);


    // Delay sequences, in seconds.
    private static final long[] BACKOFF_DELAYS = new long[]{15, 15, 15, 15, 30, 30, 60, 60, 60};


    /**
     * Poll delays in seconds, used instead of BACKOFF_DELAYS once scheduleMessagePoll has chosen
     * long polling. Both tables are indexed by the stored poll iteration, and polling stops when
     * the iteration reaches a table's length. Example: iteration 12 here gives 600 s, so the job
     * runs between 300 s and 600 s later.
     */
    private static final long[] LONG_POLL_DELAYS = new long[]{15, 15, 15, 15, 30, 30, 60, 60, 120, 120, 120, 120, 600, 600, 600, 600, 600, 600, 600, 600};


    /**
     * Send retry delays in seconds, indexed by a message's current send_attempt_count: 15, 30, 60,
     * 600 and 1200. getNextSendDelay only selects rows whose count is below the table's length of
     * five. sendOutboundMessages checks the same bound before indexing, so lookups stay in range.
     */
    private static final long[] retryDelays = new long[]{15, 30, TimeUnit.MINUTES.toSeconds(1), TimeUnit.MINUTES.toSeconds(10), TimeUnit.MINUTES.toSeconds(20)};


    /**
     * One minute in milliseconds. An outbound message that fails again after at least this long
     * since its sent_at is added to the MESSAGE_SENDING_FAILED broadcast. Younger failures retry
     * without being reported.
     */
    public static final long intervalMillis = 1000 * 60;


    /**
     * Holds the highest first-message id seen in a push chunk handled by onHandleWork. It starts
     * at 0, and the shown code only raises it. Because it is static, every service instance shares
     * it.
     */
    protected static long lastMessageId = 0L;


    /**
     * Held by onOutboundThreadCreated. The existence check, the insert or update of the thread
     * row, and the moves that follow then run as one unit per caller.
     */
    private static final Object LOCK = new Object();

    /**
     * Held by queueMessage while it resolves a destination and inserts the outbound thread,
     * message, participant and attachment rows. Concurrent queue calls therefore perform those
     * steps one at a time.
     */
    private static final Object STATE_LOCK = new Object();


    // what 1: send pending thread updates; what 2: delayed message sync
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Messages whose obj is not an account are dropped before the
        // switch.
        @Override
        public void handleMessage(Message msg) {
            if (!(msg.obj instanceof BaseAccount)) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // Removing every other pending what-1 message, including ones queued with the
                    // 20-second delay, collapses a burst of read updates into a single
                    // SEND_THREAD_UPDATES_ACTION job.
                    removeMessages(msg.what);
                    MessageSyncService.startServiceAction((BaseAccount) msg.obj, "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                    break;
                }
                case 2:
                    if ((Long) msg.obj > lastMessageId) {
                        setSyncFlag((BaseAccount) msg.obj, true);
                        syncMessages(((BaseAccount) msg.obj));
                    }
                    break;
            }
        }
    };


    long syncTime;

    private boolean syncRunning;


    /**
     * Sends each thread's pending delete marker through updateMessageThreads. The lambda performs
     * the server call, and the long it returns is stored as the thread's new
     * max_deleted_message_id.
     */
    private boolean syncDeletedMessages(@NonNull final BaseAccount account,
                                        final EvernoteSession session,
                                        final MessageClient client) {

        return updateMessageThreads(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id",
                (threadId, messageid) -> client.sendUpdateDeleteStatus(session.getAuthenticationToken(), threadId, messageid)
        );
    }


    /**
     * Read-marker counterpart of syncDeletedMessages. The pending local_last_read_message_id is
     * sent, and the returned id becomes last_read_message_id.
     */
    private boolean syncReadMessages(@NonNull final BaseAccount account,
                                     final EvernoteSession session,
                                     final MessageClient client) {

        return updateMessageThreads(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id",
                (threadId, messageId) -> client.sendUpdateReadStatus(session.getAuthenticationToken(), threadId, messageId));
    }


    /**
     * For every thread row with a non-null localColumn, sends the pending value through
     * rangeFetcher when it is above the value in serverColumn. On success it writes the returned
     * value into serverColumn and clears localColumn. Returns true if any send returned without an
     * exception. Example: last_read_message_id 40 and local_last_read_message_id 55 sends 55, and
     * the row then holds the returned id with a null local column.
     */
    private boolean updateMessageThreads(@NonNull final BaseAccount account, final String serviceName,
                                         String serverColumn, String localColumn,
                                         EventRangeFetcher rangeFetcher) {
        boolean changed = false;

        Cursor cursor = null;
        try {
            // The is-not-null filter limits the pass to rows with a pending local value. Rows
            // cleared by an earlier pass are not read again.
            cursor = account.getSyncDatabase().query(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                    new String[]{"message_thread_id", serverColumn, localColumn},
                    localColumn + " is not null",
                    null,
                    null);
            // A null cursor ends the pass and returns false without touching any row.
            if (cursor == null) {
                logger.info("Cannot get message thread cursor", null);
                return changed;
            }

            while (cursor.moveToNext()) {
                boolean canUpdate = true;
                final long threadId = cursor.getLong(0);
                // The projection order means localMax is read from serverColumn and serverMax from
                // localColumn. The comparison below therefore asks whether the pending local value
                // is greater than the stored server value.
                long localMax = cursor.getLong(1);
                final long serverMax = cursor.getLong(2);

                // When the pending value is not above the stored one, nothing is sent or written.
                // The row keeps its non-null local column and is read again on the next pass.
                if (serverMax > localMax) {
                    try {
                        localMax = rangeFetcher.readEventRange(threadId, serverMax);
                        changed = true;
                    } catch (AlreadyLinkedException e) {
                        // canUpdate stays true on this exception while localMax still holds the
                        // stored server value. The row is rewritten with that value and its
                        // pending local value is cleared rather than retried.
                        logger.error("" + serviceName + " EDAMNotFoundException for thread " + threadId + " and message " + serverMax, e);
                    } catch (ThriftException e) {
                        // Transport failures set canUpdate to false, so the pending value stays in
                        // localColumn and a later pass retries it.
                        canUpdate = false;
                        logger.error("" + serviceName + " TException message: " + e.getMessage(), e.getCause());
                    } catch (ServiceException e) {
                        logger.error("" + serviceName + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                        // A permission-denied error on the authentication token stores the pending
                        // value as if it had been sent. Any other user error keeps the old server
                        // value. In both cases the local column is then cleared, so the value is
                        // not retried.
                        if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() && "authenticationToken".equals(e.getParameter())) {
                            localMax = serverMax;
                        }
                    } catch (AuthException e) {
                        // System errors also set canUpdate to false, so the pending value is kept
                        // for a later pass, the same as transport failures.
                        canUpdate = false;
                        logger.error("" + serviceName + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                    }

                    if (canUpdate) {

                        // One update writes the result and clears the pending column together. The
                        // row therefore leaves the is-not-null query as soon as its value has been
                        // handled.
                        final ContentValues updateValues = new ContentValues();
                        updateValues.put(serverColumn, localMax);
                        updateValues.putNull(localColumn);
                        final int count = account.getWritableDatabase().update(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI, updateValues,
                                "message_thread_id=?",
                                new String[]{Long.toString(threadId)});
                        // The id-based where clause should match exactly one row. Other counts are
                        // only logged and do not change the returned flag.
                        if (count != 1) {
                            logger.error("" + serviceName + " update of " + threadId + " didn't update just one row: " + count, null);
                        }
                    }
                }
            }
        } finally {
            // Close errors are swallowed so they cannot replace an exception already thrown from
            // the loop.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        return changed;
    }


    /**
     * Sets the pending sync flag.
     *
     * @param value sets the sync flag
     */
    @SuppressLint("CommitPrefEdits")
    public static void setSyncFlag(BaseAccount account, boolean value) {
        account.getSyncPreferences().pendingSyncFlag.setValue(value);
    }


    /**
     * Starts a message sync.
     *
     * @param account Account.
     */
    public static void startSync(BaseAccount account) {
        startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
    }


    /**
     * Starts an action
     *
     * @param account Account
     * @param action Action
     * @param info Optional sync state whose max message event id is passed along
     */
    public static void startServiceAction(BaseAccount account, String action, MessageSyncState info) {
        logger.info("Starting MessageSyncService action: " + action, null);
        final Intent intent = new Intent();
        intent.setAction(action);
        // Attaching the account lets onHandleWork find it. Without it, onHandleWork falls back to
        // the current account.
        AppComponents.accountManager().attachAccount(intent, account);
        if (info != null) {
            // Passing the server's max event id lets syncMessages skip its own getSyncState call.
            // syncMessages treats a missing extra or -1 as absent.
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", info.getUserMaxMessageEventId());
        }

        // The intent is only queued here, and onHandleWork handles it later. The caller does not
        // wait for the action to run.
        EvernoteJobIntentService.enqueueWork(MessageSyncService.class, intent);

        // Runs on every enqueue, not just for sync actions. It therefore also runs before send,
        // reply, blocked-update and thread-update jobs.
        ProfileDbHelper.INSTANCE.cleanMessages();
    }


    /**
     * Callback for one server update of a thread. updateMessageThreads passes the thread id and
     * the pending value and stores the long that comes back. The declared exceptions are exactly
     * the ones updateMessageThreads catches per row.
     */
    protected interface EventRangeFetcher {
        long readEventRange(long eventId, long toUsn) throws
                ServiceException, AuthException, AlreadyLinkedException, ThriftException;
    }


    /**
     * Smallest retry delay in seconds that failed sends asked for during the current syncMessages
     * run. Integer.MAX_VALUE means no retry was asked for. syncMessages resets it at the start and
     * sendOutboundMessages lowers it.
     */
    long earliestRetry;


    /**
     * Flags returned by processSyncChunk and saveMessage. syncMessages and the push branch of
     * onHandleWork copy them into MESSAGE_SYNC_DONE extras.
     */
    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }


    /**
     * Collects the thread and message ids touched while sending outbound messages during one sync.
     * scheduleMessagePoll uses it to decide whether to restart polling and whether to switch to
     * long delays. dirty records that a sent message stored attachments.
     */
    private static class ChangeSet {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> messageIds = new HashSet<>();
        public boolean dirty = false;

        private ChangeSet() {
        }

        /**
         * Only the two id sets count here. A ChangeSet with only dirty set reports no changes.
         */
        public boolean hasChanges() {
            return this.threadIds.size() > 0 || this.messageIds.size() > 0;
        }
    }


    /**
     * Runs one full sync for an account. It sends blocked-user updates, sends pending outbound
     * messages, fetches new message chunks, pushes read and delete markers, and schedules the next
     * poll. Every path returns true. Errors are logged, and the finally block still closes both
     * connections and broadcasts MESSAGE_SYNC_DONE with the account and a finish time.
     */
    private boolean syncMessages(BaseAccount account, Intent originalIntent) {
        AppComponents.features().setTimeout(
                AppPreferences.TestPreferences.syncTimeOut.getValue(), 10000);

        logger.info("sync starting account: " + account.getUserId(), null);
        Intent intent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");

        ChangeSet changes = new ChangeSet();
        // Reset before sending so a retry requested in an earlier run is not rescheduled by this
        // one.
        earliestRetry = Integer.MAX_VALUE;
        ClientHolder syncConnection = null;
        ClientHolder blockedConnection = null;
        // True only for SEND_MESSAGE_ACTION. In that case the finally block schedules a send retry
        // from getNextSendDelay, unless sending already requested one through earliestRetry.
        boolean busIsDown = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION".equals(originalIntent.getAction());

        try {
            EvernoteSession lh = EvernoteService.getSession2(this.getApplicationContext(), account.getInfo());
            blockedConnection = lh.getMessageStoreSyncConnection();
            // A missing message-store connection ends the sync early. The finally block still
            // runs, so listeners get MESSAGE_SYNC_DONE without any thread or message ids.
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

            // updateBlockedUsers returns the number of users sent, and any positive count marks
            // the sync as changed.
            boolean didChange = updateBlockedUsers(account, lh, blockedListService) > 0;

            // Sending runs before fetching. It fills changes and may lower earliestRetry, and both
            // are read right after it returns.
            syncPendingMessages(account, lh, blockedListService, changes);

            // Each fetched chunk below overwrites this extra with its own value. The value set
            // here therefore survives only when no chunk is fetched.
            if (changes.dirty) {
                intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
            }

            didChange |= changes.hasChanges();

            // A retry was requested while syncing pending messages
            if(earliestRetry != Integer.MAX_VALUE) {
                // Uses the shortest delay any failed send asked for. Example: failures at attempt
                // counts 0 and 2 leave earliestRetry at 15, so the job runs between 7.5 s and 15 s
                // later.
                scheduleMessageSyncJob(account, earliestRetry);
            }
            // Now get messages, if we can and we want to
            boolean hadNewMessages = false;
            threadAndMessageIds = new ArrayList<Pair<Long, Long>>();
            // The local high-water mark of message events. Chunks are requested after this id, and
            // processSyncChunk moves it forward as chunks are stored.
            long lastEventId = SyncUsnStore.getMsgMaxEventId(account);
            


            long maxEventIdLong = -1;
            // An event id carried in the intent is used first, and the note store's sync state is
            // queried only without one. Example: an intent carrying 500 with a stored mark of 480
            // fetches chunks after 480 without calling getSyncState.
            if(originalIntent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                maxEventIdLong = originalIntent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1);
            }

            if(maxEventIdLong == -1) {
                maxEventIdLong = noteService.getSyncState(lh.getAuthenticationToken()).getUserMaxMessageEventId();
            }

            // Any server event id above zero sets both fetch flags on the account info, unless the
            // info reports isYielded.
            if(maxEventIdLong > 0 && !account.getInfo().isYielded()) {
                account.getInfo().setFetchFlags(true, true);
            }
            // Chunks are fetched until a chunk's max event id reaches the user's max event id, and
            // each request resumes after the previous chunk. Example: stored 100, chunk max 150
            // and user max 300 give another request after 150. A later chunk max of 300 ends the
            // loop.
            if (maxEventIdLong > lastEventId) {
                MessageChunkRequest request = new MessageChunkRequest();
                boolean moreChunks = false;
                do {
                    request.setAfterEventId(lastEventId);
                    MessageChunk messageChunk = blockedListService.getMessageChunk(lh.getAuthenticationToken(), request);
                    // One transaction: ProfileDbHelper.cleanMessages (run as each sync starts) drops a
                    // thread with no messages, so it must not see a thread stored before its messages.
                    SQLiteDatabase db = account.databaseHelper().getWritableDatabase();
                    db.beginTransaction();
                    SyncResult subResult;
                    try {
                        subResult = processSyncChunk(account, messageChunk, threadAndMessageIds);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    didChange |= subResult.changed;
                    // didChange accumulates over all chunks, but hadNewMessages and the two extras
                    // keep only the last chunk's values.
                    hadNewMessages = subResult.hadNewMessages;
                    intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", subResult.hasNewAttachments);
                    intent.putExtra("EXTRA_HAS_NEW_IDENTITIES", subResult.hasNewIdentities);
                    // A chunk without a user max event id, or with a chunk max of 0, ends the
                    // loop. lastEventId then stays where it was.
                    if (messageChunk.isSetUserMaxEventId() && messageChunk.getChunkMaxEventId() > 0) {
                        moreChunks = messageChunk.getChunkMaxEventId() < messageChunk.getUserMaxEventId();
                        lastEventId = messageChunk.getChunkMaxEventId();
                    } else {
                        moreChunks = false;
                    }
                } while (moreChunks);
            }
            
            // Uses non-short-circuit '|' so syncReadMessages and syncDeletedMessages both
            // always run, even when an earlier operand is already true; '||' would skip them.
            if(syncReadMessages(account, lh, blockedListService) | didChange | syncDeletedMessages(account, lh, blockedListService)) {
                // The ids collected from every chunk are attached only when something changed.
                // Otherwise the broadcast carries no thread or message id arrays.
                putThreadAndMessageIds(intent, account, threadAndMessageIds);
            }

            // The realtime socket service is started only when this user's socket client is not
            // connected, so repeated syncs do not restart a live connection.
            if(!RealTimeSocketClient.getInstance(account.getUserId()).isConnected()) {
                EvernoteWebSocketService.start(this, account);
            }

            // hadNewMessages fills scheduleMessagePoll's reset parameter. A fetch whose last chunk
            // stored new messages therefore restarts polling from the first delay.
            scheduleMessagePoll(account, originalIntent, changes, hadNewMessages);
            
            MiscUpgrade.upgradeAfterMessageSyncSuccessful();

            return true;
        } catch (ServiceException e) {
            // Each failure type is logged and then falls through to the final return true. The
            // caller and the job system see no error, and the finally block still runs.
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
            // Both connections are shut down independently, and failures are swallowed so the
            // broadcast below still goes out.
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
            // The broadcast goes out on every path, including early returns and exceptions, with
            // the time the sync finished.
            AppComponents.accountManager().addAccountExtraToIntent(intent, account);       
            intent.putExtra("time_finished", System.currentTimeMillis());
            ContextDeviceKt.sendEvernoteBroadcast(this, intent);
            // The send retry here is only a fallback. It runs for send jobs in which no failed
            // send set earliestRetry.
            if(busIsDown && earliestRetry == Integer.MAX_VALUE) {
                // getNextSendDelay returns -1 when no queued message is eligible or its query
                // fails, and no job is scheduled then.
                long delay = getNextSendDelay(account);
                if(delay > 0) {
                    scheduleMessageSyncJob(account, delay);
                }
            }
        }
        
        return true;
    }


    protected static final Logger2 LOGGER = logger;


    /**
     * Serializes the lookups in findThreadForOutboundThread.
     */
    private static final Object threadLock = new Object();


    private static final Object syncLock = new Object();

    private boolean stopped;


    /**
     * Same as the five-argument form with resetSendTime false, so sent_at keeps its stored value.
     */
    public static void setMessageFailedState(@NonNull BaseAccount account,
                                             long outboundMessageId,
                                             int numAttempts,
                                             @NonNull ContactKind failType) {
        setMessageFailedState(account, outboundMessageId, numAttempts, failType, false);
    }


    /**
     * Records an attempt on one outbound message: the attempt count, the time of the attempt and
     * the fail type. With resetSendTime it also moves sent_at to now. The id is appended to the
     * URI, so exactly one row is expected, and any other count is only logged.
     */
    public static void setMessageFailedState(@NonNull BaseAccount account,
                                             long outboundMessageId,
                                             int numAttempts,
                                             @NonNull ContactKind failType,
                                             boolean resetSendTime) {
        final ContentValues values = new ContentValues();
        if (resetSendTime) {
            // Moving sent_at to now also restarts the one-minute window that sendOutboundMessages
            // waits before it reports the message as failed.
            values.put("sent_at", System.currentTimeMillis());
        }
        values.put("send_attempt_count", numAttempts);
        values.put("last_send_attempt", System.currentTimeMillis());
        values.put("fail_type", failType.getValue());

        final Uri contentUri = Uri.withAppendedPath(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
                                                    Long.toString(outboundMessageId));
        int rows = account.writer().update(contentUri, values, null, null);
        if (rows != 1) {
            LOGGER.error("updateOutboundMessageFailedState updated unexpected number of rows: " + rows, null);
        }
    }


    /**
     * Points every queued message of an outbound thread at the server thread and clears its
     * outbound thread id. Later sends of those rows then go through destination_message_thread_id
     * instead of creating another thread.
     */
    private void moveOutboundThread(@NonNull BaseAccount account,
                                    long originalOutbountThreadId,
                                    long newMessageThreadId) {
        final ContentValues values = new ContentValues();
        values.put("destination_message_thread_id", newMessageThreadId);
        values.putNull("outbound_message_thread_id");

        final Uri uri = OutboundMessagesUris.OUTBOUND_MESSAGES_URI;
        final String where = "outbound_message_thread_id=?";
        final String[] args = {"" + originalOutbountThreadId};
        account.writer().update(uri, values, where, args);
    }


    /** Whether the user is marked blocked in the account's identities table. */
    static boolean isUserBlocked(@NonNull BaseAccount account, int userId) {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(ProviderContract.IdentitiesUris.IDENTITIES_URI,
                    new String[] {"blocked"}, "user_id=?", new String[] {Integer.toString(userId)}, null);
            // A null cursor, a missing row and a zero value all read as not blocked.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Whether a contact identity is the account's own user (by user id or by e-mail address). */
    static boolean isSelfContact(@NonNull BaseAccount account, String contactId, ContactType contactType) {
        if (contactId == null || contactType == null) {
            return false;
        }
        // Evernote-type ids are compared as decimal user-id strings, and email ids are matched
        // against the account email ignoring case. Example: id "1234" matches account user 1234.
        // Any other contact type never counts as self.
        if (contactType == ContactType.EVERNOTE) {
            return contactId.equals(Integer.toString(account.getUserId()));
        }
        if (contactType == ContactType.EMAIL) {
            return contactId.equalsIgnoreCase(account.getInfo().getEmail());
        }
        return false;
    }

    /**
     * Stores a read marker locally in local_last_read_message_id. When a row matches, it may ask
     * the main-thread handler to push the marker and broadcasts THREAD_STATE_UPDATED. The where
     * clause accepts the marker only if it moves the read position forward and does not pass the
     * thread's max_message_id. Example: last read 10 and max 30 accept 20, but reject 8 and 35.
     */
    public static void updateReadStatus(@NonNull BaseAccount account, long threadId, long messageId, int type) {
        boolean fired = false;

        try {
            final ContentValues values = new ContentValues();
            // The message id is bound twice, once for the forward check and once for the upper
            // bound against max_message_id.
            final String where = "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR "
                                 + "(last_read_message_id<?)) AND (?<=max_message_id)";
            final String[] whereValues = {
                Long.toString(threadId), Long.toString(messageId), Long.toString(messageId)};
            values.put("local_last_read_message_id", messageId);
            int count =
                    account.writer().update(MessageThreadsUris.MESSAGE_THREADS_URI, values, where, whereValues);
            // A count of 0 means the marker was stale or beyond the thread. Nothing is queued and
            // no broadcast is sent.
            if (count > 0) {
                // type is looked up one-based in UpdateTypeMap.ordinals. A mapped value of 2 sends
                // the update at once, 3 sends it after 20 seconds, and any other value queues
                // nothing.
                int[] ordinals = UpdateTypeMap.ordinals;
                if (type == 0) {
                    throw null;
                }
                switch (ordinals[type - 1]) {
                    case 2: {
                        handler.sendMessage(handler.obtainMessage(1, account));
                        break;
                    }
                    case 3: {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(1, account),
                                20000L);
                        break;
                    }
                    default:
                        break;
                }
                if (count > 1) {
                    LOGGER.error("updateReadStatus updated more than one row ... "
                             + count
                             + " for "
                             + where
                             + " "
                             + messageId, null);
                }
                fired = true;
            }
        } catch (Exception e) {
            // Any exception leaves fired false, so no broadcast goes out for a marker that may not
            // have been written.
            LOGGER.error("Error queuing message for updateReadStatus", e);
        }

        if (fired) {
            final Intent intent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            intent.putExtra("EXTRA_THREAD_ID", threadId);
            AppComponents.accountManager().putAccountInIntent(intent, account);
            ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
        }
    }


    /**
     * Links an existing server thread row to the outbound thread it came from.
     * findThreadForOutboundThread can then map that outbound id to the server thread.
     */
    private void setOriginalOutboundThread(@NonNull BaseAccount account,
                                           long destinationMessageThreadId,
                                           long originalOutboundThreadId) {
        final ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        final String where = "message_thread_id=?";
        final String[] args = {"" + destinationMessageThreadId};
        int count =
                account.writer().update(MessageThreadsUris.MESSAGE_THREADS_URI, values, where, args);
        if (count != 1) {
            LOGGER.error("Wrong update count when updating message thread "
                     + destinationMessageThreadId
                     + " to use original "
                     + originalOutboundThreadId, null);
        }
    }


    /**
     * Maps a local outbound thread id to the server thread created from it through the
     * original_outbound_thread_id column. Returns -1 for an input of -1, a null cursor or no
     * match. With several matches, the first row the provider returns wins.
     */
    private static long findThreadForOutboundThread(@NonNull BaseAccount account, long outboundThreadId) {
        if (outboundThreadId == -1) {
            return -1;
        }

        synchronized (MessageSyncService.threadLock) {
            Cursor cursor = null;
            String[] whereArgs = {"" + outboundThreadId};
            try {
                cursor = account.reader().query(
                        MessageThreadsUris.MESSAGE_THREADS_URI, new String[]{
                                "message_thread_id"}, "original_outbound_thread_id=?",
                        whereArgs, null);
                if (cursor == null) {
                    LOGGER.error("Can't get cursor for checkForThreadForOutboundThread", null);
                    return -1;
                }
                long rtn = -1;
                if (cursor.moveToNext()) {
                    rtn = cursor.getLong(0);
                }
                return rtn;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }


    /**
     * Sends msg into an existing thread when destination has a thread id. Otherwise it creates a
     * new thread with the destination's recipients. For an existing thread it returns the server's
     * reply. For a new thread it fills ids, sender and time into msg and returns msg itself.
     */
    private Message2 sendMessageToThread(@NonNull BaseAccount account,
                                         EvernoteSession session,
                                         MessageClient client,
                                         Message2 msg,
                                         CreateThreadRequest2 destination)
            throws ServiceException,
                   AuthException,
                   AlreadyLinkedException,
                   ThriftException,
                   ContactsException {
        // Rejects a null session or client, a destination with neither a thread id nor recipients,
        // and an empty recipient list. The IllegalArgumentException reaches the caller's generic
        // handler.
        if (session == null || client == null ||
            ((!destination.isSetMessageThreadId()) && (!destination.isSetRecipients()))
            || (destination.isSetRecipients() && (destination.getRecipients().size() < 1))) {
            throw new IllegalArgumentException(
                    "invalid parameters : session = " + session + ", client = " + client + ", destination = "
                    + destination);
        }
        if (msg.isSetAttachments()) {
            // Need to share any notebook attachments
            for (Attachment2 next : msg.getAttachments()) {
                // Notebook attachments have their cached entry evicted by guid before the message
                // goes out.
                if (next.getType() == AttachmentType.NOTEBOOK) {
                    account.notebooks().evictCache(next.getGuid());
                }
            }
        }
        if (destination.isSetMessageThreadId()) {
            msg.setMessageThreadId(destination.getMessageThreadId());
            return client.sendMessage(session.getAuthenticationToken(), msg);
        }
        CreateThreadRequest req = new CreateThreadRequest();
        req.setMessage(msg);
        req.setParticipants(destination.getRecipients());
        // More than one recipient makes a group thread. A single recipient makes a private thread.
        req.setGroupThread(destination.getRecipients().size() > 1);
        CreateThreadResult res = client.createMessageThread(session.getAuthenticationToken(), req);

        // Only the two ids are taken from the result. The remaining fields are filled locally so
        // the caller can store this object with saveMessage.
        msg.setMessageThreadId(res.getMessageThreadId());
        msg.setId(res.getMessageId());
        msg.setReshareMessage(false);
        msg.setSenderId(account.getUserId());
        msg.setSentAt(System.currentTimeMillis());
        return msg;
    }


    private boolean doesThreadExist(@NonNull BaseAccount account,
                                    long originalOutboundThreadId,
                                    long destinationMessageThreadId) {
        Cursor cursor = null;
        try {
            final String where = null;
            final String[] args = null;
            Uri uri = Uri.withAppendedPath(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                                           originalOutboundThreadId + "");
            cursor = account.reader().query(
                    uri, new String[]{
                            "original_outbound_thread_id"}, where, args, null);
            if (cursor == null) {
                LOGGER.error("Can't get cursor for doesThreadExist", null);
                return false;
            }
            if (cursor.moveToNext()) {
                // The third argument is only compared with the row's original_outbound_thread_id
                // to log a mismatch. A mismatch still returns true.
                if (!cursor.isNull(0) && cursor.getLong(0) != destinationMessageThreadId) {
                    LOGGER.error("doesThreadExist found thread "
                             + originalOutboundThreadId
                             + " but with the an existing  outbound thread id "
                             + cursor.getLong(0)
                             + " and we have "
                             + destinationMessageThreadId, null);
                }
                return true;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
        return false;
    }


    /**
     * Rebuilds one outbound message's stored attachment rows into msg. The id passed as
     * outboundThreadId is the outbound message id. Rows that still carry a privilege are shared
     * with the thread's participants first. Notes that cannot be prepared are left out of msg.
     * Transport, system and unexpected errors propagate, so the whole send fails and is retried.
     */
    private void shareAttachments(@NonNull BaseAccount account, Message2 msg, long outboundThreadId,
                                  CreateThreadRequest2 to) throws Exception {
        Cursor cursor = null;
        try {
            Uri.Builder uriBuilder = OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon();
            uriBuilder.appendPath(Long.toString(outboundThreadId));
            uriBuilder.appendPath("attachments");

            String[] projection = {
                    "guid", "shard_id",
                    "type", "title",
                    "snippet", "privilege",
                    "id", "user_id"};
            cursor = account.reader().query(
                    uriBuilder.build(), projection, null, null, null);
            if (cursor != null) {
                boolean foundDeleted;
                while (cursor.moveToNext()) {
                    foundDeleted = false;
                    // whether the stored privilege should be cleared after this attempt
                    boolean clearPrivilege = false;
                    Attachment2 att = new Attachment2();
                    att.setGuid(cursor.getString(0));
                    att.setShardId(cursor.getString(1));
                    att.setType(AttachmentType.findByValue(cursor.getInt(2)));
                    att.setUserId(cursor.getInt(7));
                    if (!cursor.isNull(3)) {
                        att.setTitle(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        att.setSnippet(cursor.getString(4));
                    }
                    // Only rows with a stored privilege are shared. The others are added to msg
                    // exactly as stored.
                    if (!cursor.isNull(5)) {
                        try {
                            Set<Contact2> participants;
                            // Explicit recipients are used when the request has them. Otherwise
                            // the destination thread's current participants are read, without the
                            // user.
                            if (to.getRecipients() != null && !to.getRecipients().isEmpty()) {
                                participants = new HashSet<>(to.getRecipients());
                            } else {
                                participants = getParticipants(account, to.getMessageThreadId());
                            }
                            // getParticipants returns null when the thread has no participant
                            // rows. The privilege is then cleared so this share is not tried
                            // again, and the attachment is still sent.
                            if (participants == null) {
                                LOGGER.warn(
                                        "Couldn't share attachment, recipients were null");
                                clearPrivilege = true;
                            } else if (att.getType() == AttachmentType.NOTE) {
                                // A note that cannot be prepared gets one retry after looking up a
                                // possibly changed guid. The guid is replaced only when the lookup
                                // returns a different non-null value.
                                boolean processed = processNoteAttachment(account, att);
                                if (!processed) {
                                    // Look up an updated guid and retry
                                    String newGuid =
                                            EvernoteService.getUpdatedGuid(account, att.getGuid(), 0);
                                    if (newGuid != null && !newGuid.equals(att.getGuid())) {
                                        // We have a new guid, reset the attachment
                                        att.setGuid(newGuid);
                                    }
                                    processed = processNoteAttachment(account, att);
                                }
                                // If the second try also fails, the attachment is dropped from the
                                // message rather than blocking the send, and a crash report is
                                // filed.
                                if (!processed) {
                                    LOGGER.info("Removing attachment because of error");
                                    foundDeleted = true;
                                    CrashReporter.reportException(
                                            new Exception("Had to strip attachment"));
                                } else {
                                    SingleNoteShareClient sharer = account.getSingleNoteShareClient();
                                    List<NoteShare> shares;
                                    if (to.isSetMessageThreadId()) {
                                        LOGGER.debug("Sharing note to thread id: " + to.getMessageThreadId());
                                        shares = sharer.shareNoteToThread(att.getGuid(), participants,
                                                NotePrivilege.findByValue(cursor.getInt(5)),
                                                to.getMessageThreadId());
                                    } else {
                                        LOGGER.debug("Sharing note to recipients");
                                        shares = sharer.shareNote(att.getGuid(), participants,
                                                NotePrivilege.findByValue(cursor.getInt(5)));
                                    }
                                    LOGGER.debug("Successfully shared note: "
                                            + (shares != null && !shares.isEmpty()));
                                    // Failure to store the returned shares locally is ignored. It
                                    // neither undoes the share nor stops the send.
                                    try {
                                        account.notes().storeNoteShares(att.getGuid(), shares);
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                                // The privilege is cleared whether the note was shared or dropped,
                                // so neither outcome is attempted again.
                                clearPrivilege = true;
                            } else if (att.getType() == AttachmentType.NOTEBOOK) {
                                // The share session is named after the notebook when a local name
                                // exists, otherwise after its guid. The boolean tells the session
                                // which of the two it received.
                                boolean useName = false;
                                String nbName = account.notebooks().getNotebookName(att.getGuid(), false);
                                if (!TextUtils.isEmpty(nbName)) {
                                    useName = true;
                                }
                                NotebookShareSession session =
                                        new NotebookShareSession(
                                                getApplicationContext(), account, (useName ? nbName : att.getGuid()), useName);
                                try {
                                    BitmapTransformer2 request =
                                            new BitmapTransformer2();
                                    request.setNotebookGuid(att.getGuid());
                                    request.setPrivilege(
                                            SharePrivilege.findByValue(cursor.getInt(5)));
                                    if (to.isSetMessageThreadId()) {
                                        LOGGER.debug(
                                                "Sharing notebook to thread id: " + to.getMessageThreadId());
                                        request.setRecipientThreadId(to.getMessageThreadId());
                                    } else {
                                        LOGGER.debug("Sharing notebook to recipients");
                                        request.setRecipientContacts(
                                                new ArrayList<>(participants));
                                    }
                                    session.share(request);
                                    // fire a background sync after the share
                                    SyncService.SyncType syncType = SyncService.SyncType.MANUAL;
                                    SyncService.startSync(this,
                                                                        new SyncService.SyncOptions(
                                                                                false, syncType),
                                                                        "auto sync after share invite,"
                                                                        + getClass().getName());
                                } finally {
                                    // Runs in the finally block, so the session is cancelled even
                                    // when share throws.
                                    session.cancelSync();
                                }
                                clearPrivilege = true;
                            }
                        } catch (ServiceException e) {
                            LOGGER.error("Error setting share permissions on attachment code="
                                     + e.getErrorCode()
                                     + " param="
                                     + e.getParameter()
                                     + ".  Will not try again.", e);
                            // Service errors are not rethrown: the attachment is still added and
                            // the send continues. Only PERMISSION_DENIED also clears the stored
                            // privilege.
                            clearPrivilege = (e.getErrorCode() == ErrorCode.PERMISSION_DENIED);
                        } catch (TException e) {
                            LOGGER.error("Error setting share permissions on attachment, will try again", e);
                            // Rethrowing fails this message's send. sendOutboundMessages then
                            // records the attempt and keeps the row for a later retry.
                            throw e;
                        } catch (AuthException e) {
                            LOGGER.error("Error setting share permissions on attachment "
                                     + "EDAMSystemException ErrorCode: "
                                     + e.getErrorCode()
                                     + "  message: "
                                     + e.getMessage(), e);
                            throw e;
                        } catch (Exception e) {
                            LOGGER.error("Error setting share permissions on attachment, will try again", e);
                            throw e;
                        }
                        // The privilege is cleared for this one attachment row, matched by its id
                        // from column 6. A failure here is only logged.
                        if (clearPrivilege) {
                            try {
                                // Null out the privilege value so in the future
                                // we won't try this
                                Uri.Builder uri = OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon();
                                uri.appendPath(Long.toString(outboundThreadId));
                                uri.appendPath("attachments");
                                ContentValues values = new ContentValues();
                                values.putNull("privilege");
                                account.writer().update(uri.build(), values, "id=?",
                                                           new String[]{Long.toString(cursor.getLong(6))});
                            } catch (Exception e) {
                                LOGGER.error("Error wiping the value from the db", e);
                            }
                        }
                    }
                    // Rows flagged as deleted are skipped, so msg carries only attachments that
                    // were prepared or needed no sharing.
                    if (!foundDeleted) {
                        msg.addToAttachments(att);
                    }
                }
            } else {
                LOGGER.warn("Cannot get attachments cursor");
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
    }


  /**
   * Starts polling for the account as if new messages had arrived. With an empty change set and no
   * intent, it schedules BACKOFF_DELAYS[0], which gives a window of 7.5 s to 15 s.
   */
  protected static void syncMessages(@NonNull BaseAccount account) {
    scheduleMessagePoll(account, null, new ChangeSet(), true);
  }


  /**
   * Adds the participants of an outbound thread as recipients of the request.
   */
  private void addOutboundRecipients(@NonNull BaseAccount account, CreateThreadRequest2 request, long threadId) {
    Uri uri = ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId))
        .appendPath("participants").build();
    String[] projection = {"name", "contact_id", "contact_type", "photo_url"};
    Cursor cursor = null;
    try {
      cursor = account.queryHelper().query(uri, projection, null, null, null);
      // A null cursor leaves the request without recipients. sendMessageToThread then rejects it,
      // and the attempt is counted as failed.
      if (cursor == null) {
        logger.error("Cannot get outbound message destination cursor", null);
        return;
      }
      while (cursor.moveToNext()) {
        Contact2 contact = new Contact2();
        if (!cursor.isNull(0)) {
          contact.setName(cursor.getString(0));
        }
        contact.setId(cursor.getString(1));
        contact.setType(ContactType.findByValue(cursor.getInt(2)));
        if (!cursor.isNull(3)) {
          contact.setPhotoUrl(cursor.getString(3));
        }
        request.addToRecipients(contact);
      }
    }
    finally {
      if (cursor != null) {
        try {
          cursor.close();
        }
        catch (Exception e) {
        }
      }
    }
  }


  /**
   * Returns the participants of a thread, leaving out the current user; null when the thread
   * has no participant rows.
   */
  private Set<Contact2> getParticipants(@NonNull BaseAccount account, long threadId) {
    Set<Contact2> set = null;
    Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon().appendPath("" + threadId).appendPath("participants")
        .build();
    Cursor cursor = null;
    try {
      cursor = account.queryHelper().query(uri, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        int identityIdCol = cursor.getColumnIndex("identity_id");
        int contactIdCol = cursor.getColumnIndex("contact_id");
        int nameCol = cursor.getColumnIndex("name");
        int typeCol = cursor.getColumnIndex("contact_type");
        String contactId;
        ContactType type;
        int photoCol = cursor.getColumnIndex("photo_url");
        int userIdCol = cursor.getColumnIndex("user_id");
        int userId;
        Contact2 contact;
        int deactivatedCol = cursor.getColumnIndex("deactivated");
        int sameBusinessCol = cursor.getColumnIndex("same_business");
        set = new HashSet<>();
        do {
            contactId = cursor.getString(contactIdCol);
            type = ContactType.findByValue((int) cursor.getLong(typeCol));
            userId = (int) cursor.getLong(userIdCol);
            // Rows are filtered by user_id. The result can be an empty set when the user is the
            // only participant, but it never contains the user.
            if (userId != account.getUserId()) {
                contact = new Contact2();
                contact.setId(contactId);
                contact.setType(type);
                contact.setName(cursor.getString(nameCol));
                contact.setPhotoUrl(cursor.getString(photoCol));
                set.add(contact);
            }
        } while (cursor.moveToNext());
      }
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return set;
  }


  /**
   * Returns the retry delay in seconds for the least-tried queued message and counts one more
   * attempt on every selected message. Only unfailed messages with fewer than five attempts are
   * selected. Returns -1 when none qualify or the query throws. Example: rows with counts 1 and 3
   * return retryDelays[1] = 30 and leave the counts at 2 and 4.
   */
  private long getNextSendDelay(BaseAccount account) {
    Cursor cursor = null;
    try {
      // Outbound messages that have not failed, fewest send attempts first
      cursor = account.queryHelper().query(
        ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
        new String[]{
          "send_attempt_count",
          "id"
        },
        "send_attempt_count<? AND fail_type=0",
        new String[]{Integer.toString(retryDelays.length)},
        "send_attempt_count ASC");
      if (cursor != null && cursor.moveToFirst()) {
        // Sorting by ascending count puts the least-tried message first, so its delay is the
        // shortest one that applies.
        long ret = retryDelays[cursor.getInt(0)];
        do {
          setMessageFailedState(account, cursor.getInt(1), cursor.getInt(0) + 1, ContactKind.NONE);
        }
        while (cursor.moveToNext());

        return ret;
      }
    }
    catch (Exception e) {
      logger.error("Couldn't query for send attempts", e);
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return -1;
  }


  /**
   * Sets the fail type of a whole outbound thread. syncPendingMessages only picks threads whose
   * fail_type equals ContactSource.NONE, so a thread marked with any other value is not sent again
   * by it.
   */
  private void setFailType(@NonNull BaseAccount account, final long threadId, final ContactSource type) {
    ContentValues values = new ContentValues();
    values.put("fail_type", type.getValue());
    Uri uri = ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
    // The thread id is in the URI, so one row is expected. Any other count is only logged.
    int rowsUpdated = account.writeHelper().update(uri, values, null, null);
    if (rowsUpdated != 1) {
      logger.error(
        "markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
    }
  }


  /**
   * Makes sure the attached note is uploaded before the thread is shared, updating the
   * attachment's guid where needed.
   */
  private boolean processNoteAttachment(@NonNull BaseAccount account, Attachment2 attachment) throws d_2 {
    logger.info("processNoteAttachment guid=" + attachment.getGuid(), null);
    boolean result = true;

    // A USN of -1 for the current guid triggers a lookup of an updated guid before the upload
    // check below.
    if (account.noteHelper().getUsn(attachment.getGuid()) == -1) {
      attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
    }

    // A USN of 0 uploads the note with updateServerNote and then looks up the guid again, so the
    // attachment carries the guid returned after the upload.
    if (account.noteHelper().getUsn(attachment.getGuid()) == 0) {
      try {
        NoteSyncHelper.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
      }
      catch (Exception e) {
        logger.error("couldn't share attachment, failed to upload new note", e);
        // Exceptions of the type this method declares are rethrown to the caller. Any other
        // exception is reported and makes the method return false.
        if (e instanceof d_2) {
          throw (d_2) e;
        }
        CrashReporter.reportException(new Exception(e));
        return false;
      }

      attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
    }

    // result is set once and not changed, so any path that neither throws nor returns false
    // returns true.
    return result;
  }


  /**
   * Splits the pairs into two parallel arrays, so index i of EXTRA_THREAD_IDS and of
   * EXTRA_MESSAGE_IDS describe the same message. An empty list gives two empty arrays.
   */
  private void putThreadAndMessageIds(Intent intent, @NonNull BaseAccount account, ArrayList<Pair<Long, Long>> messageAndThreadIds) {
    final long[] threadIds = new long[messageAndThreadIds.size()];
    final long[] messageIds = new long[messageAndThreadIds.size()];
    for (int i = 0; i < messageAndThreadIds.size(); i++) {
      threadIds[i] = messageAndThreadIds.get(i).first;
      messageIds[i] = messageAndThreadIds.get(i).second;
    }

    AppComponents.accountManager().putAccount(intent, account);
    intent.putExtra("EXTRA_THREAD_IDS", threadIds);
    intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
  }


  /**
   * Stores the threads, identities, messages and thread changes of a sync chunk.
   */
  private SyncResult processSyncChunk(@NonNull BaseAccount account, MessageChunk chunk, ArrayList<Pair<Long,Long>> messageAndThreadIds) throws Exception {
    SyncResult result = new SyncResult();
    boolean changed;
    result.changed = false;

    changed = false;

    // Threads are handled in two passes. This pass upserts thread rows and participants. A later
    // pass deletes messages and changes up to each thread's max deleted id, after this chunk's
    // messages and thread changes are stored.
    List<MessageThread> threads = chunk.isSetThreads() ? chunk.getThreads() : null;
    if (threads != null && threads.size() != 0) {
      ContentValues values;
      changed = true;
      for (MessageThread userThread : threads) {
        MessageThreadInfo messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
        if (messageThread == null) {
          logger.error("No message thread on user thread", null);
        } else {
          long threadId = messageThread.getId();
          Cursor cursor = null;
          try {
            cursor =
              account.queryHelper().query(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon().appendPath(Long.toString(threadId)).build(),
                null, null, null, null);
            // A null cursor stops the remaining threads and clears changed, even if earlier
            // threads in this chunk were already written.
            if (cursor == null) {
              logger.error("Cannot get message threads cursor", null);
              // The remaining threads are skipped
              changed = false;
              break;
            }

            // Only existence matters here. The cursor is closed at once and set to null so the
            // outer finally does not close it again.
            boolean exists = cursor.moveToNext();
            try {
              cursor.close();
            }
            catch (Exception e) {
            }
            cursor = null;
            values = new ContentValues();
            // Fields the server did not set are left out. An update therefore keeps their stored
            // values, while group_thread is written every time.
            if (messageThread.isSetSnippet()) {
              values.put("snippet", messageThread.getSnippet());
            }
            if (messageThread.isSetThreadMaxMessageId()) {
              values.put("max_message_id", messageThread.getThreadMaxMessageId());
            }
            values.put("group_thread", messageThread.isGroupThread());
            if (messageThread.isSetName()) {
              values.put("name", messageThread.getName());
            }
            if (userThread.isSetLastReadMessageId()) {
              values.put("last_read_message_id", userThread.getLastReadMessageId());
            }
            if (userThread.isSetMaxDeletedMessageId()) {
              values.put("max_deleted_message_id", userThread.getMaxDeletedMessageId());
            }
            if (userThread.isSetEventId()) {
              values.put("event_id", userThread.getEventId());
            }
            // Existing rows are updated by thread id. New rows get the id added before the insert.
            if (exists) {
              int numRows = 0;
              Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI;
              String where = "message_thread_id=?";
              String[] selectionArgs = new String[]{Long.toString(threadId)};
              numRows = account.writeHelper().update(uri, values, where, selectionArgs);
              if (numRows != 1) {
                logger.error("Update of message thread didn't go as expected.  RowsUpdated is " + numRows, null);
              }
            }
            else {
              values.put("message_thread_id", threadId);
              Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI;
              account.writeHelper().insert(uri, values);
            }

            List<Long> participantIds = messageThread.isSetParticipantIds() ? messageThread.getParticipantIds() : null;
            // An unset or empty participant list leaves the stored participants untouched instead
            // of deleting them all.
            if (participantIds != null && participantIds.size() != 0) {
              long thisThreadId = messageThread.getId();
              // Delete the participants that are no longer in the list
              String where = "message_thread_id=? AND participant_id NOT IN (?";
              // Builds one placeholder per participant id for the NOT IN list. Example: ids [7, 9]
              // give 'participant_id NOT IN (?,?)' with arguments [thread id, "7", "9"].
              int ii = 1;
              for (; ii < participantIds.size(); ++ii) {
                where += ",?";
              }
              where += ")";
              String selectByThread[] = new String[participantIds.size() + 1];
              selectByThread[0] = Long.toString(thisThreadId);
              for (int jj = 0; jj < participantIds.size(); ++jj) {
                selectByThread[jj + 1] = Long.toString(participantIds.get(jj));
              }
              SQLiteDatabase db = null;
              try {
                db = account.databaseHelper().getWritableDatabase();
                // The delete and the inserts run inside one transaction on the account database.
                // Only a successful pass reaches setTransactionSuccessful.
                db.beginTransaction();
                account.deleteHelper().delete(
                    ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREADS_PARTICIPANTS_URI,
                    where, selectByThread);
                Set<Long> existingParticipants;
                try {
                  existingParticipants = ProviderQueries.query("message_thread_participants")
                      .columns("participant_id")
                      .whereEquals("message_thread_id", Long.toString(thisThreadId))
                      .toFetcher(account.databaseHelper().getReadableDatabase())
                      .toSet(StringConverter.LONG);
                }
                catch (Exception e) {
                  logger.error(e, null);
                  // Rethrown without setTransactionSuccessful, so endTransaction in the finally
                  // block rolls back the delete and the whole chunk fails.
                  throw e;
                }
                ContentValues contentValues = new ContentValues(2);
                // Only ids not already stored are inserted, so replaying a chunk does not
                // duplicate participant rows. One ContentValues is reused and cleared for each
                // insert.
                for (Long participant : participantIds) {
                  if (!existingParticipants.contains(participant)) {
                    // add it
                    contentValues.clear();
                    contentValues.put("message_thread_id", thisThreadId);
                    contentValues.put("participant_id", participant);
                    account.writeHelper().insert(
                        ProviderContract.MessageThreadParticipantsUris.MESSAGE_THREADS_PARTICIPANTS_URI,
                        contentValues);
                  }
                }
                db.setTransactionSuccessful();
              }
              catch (Exception e) {
                logger.error("Error adding identities to thread", e);
                throw e;
              }
              finally {
                if (db != null) {
                  db.endTransaction();
                }
              }
            }
          }
          finally {
            if (cursor != null) {
              try {
                cursor.close();
              }
              catch (Exception e) {
              }
            }
          }
        }
      }
    }

    result.changed |= changed;

    // changed starts from result.hasNewIdentities, which is still false on a fresh SyncResult.
    // Only a non-empty identity list sets it here.
    changed = result.hasNewIdentities;
    List<UserInfo2> identities = chunk.isSetIdentities() ? chunk.getIdentities() : null;
    if (identities != null && identities.size() != 0) {
      for (UserInfo2 identity : identities) {
        saveIdentity(account, identity);
      }
      changed = true;
    }
    result.hasNewIdentities = changed;

    result.changed |= result.hasNewIdentities;

    List<Message2> messages = chunk.isSetMessages() ? chunk.getMessages() : null;
    if (messages != null && messages.size() != 0) {
      for (Message2 message : messages) {
        SyncResult messageResult = saveMessage(account, message);
        result.hadNewMessages = result.hadNewMessages || messageResult.hadNewMessages;
        result.hasNewAttachments = result.hasNewAttachments || messageResult.hasNewAttachments;
        if (messageResult.hadNewMessages) {
          // Ids are recorded only for messages whose rows were written, as thread id first and
          // message id second, which is the order putThreadAndMessageIds expects.
          messageAndThreadIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
        }
      }
    }
    else {
      result.hadNewMessages = result.hasNewAttachments = false;
    }

    result.changed = result.hadNewMessages || result.hasNewAttachments;

    changed = false;
    List<ThreadChange> threadChanges = chunk.isSetThreadChanges() ? chunk.getThreadChanges() : null;
    if (threadChanges != null && !threadChanges.isEmpty()) {
      for (ThreadChange threadChange : threadChanges) {
        ContentValues changeValues = new ContentValues();
        // Changes missing an id, a thread id or a change type are reported and skipped. The
        // remaining fields are optional and stored when present.
        if (threadChange.isSetId()) {
          changeValues.put("id", threadChange.getId());
        }
        else {
          logger.error("Received messageThreadChange with no ID ...", null);
          CrashReporter.reportException(new IllegalArgumentException("Received messageThreadChange with no ID ..."));
          continue;
        }

        if (threadChange.isSetMessageThreadId()) {
          changeValues.put("message_thread_id", threadChange.getMessageThreadId());
        }
        else {
          logger.error("Received messageThreadChange with no MESSAGE_THREAD_ID ...", null);
          CrashReporter.reportException(new IllegalArgumentException("Received messageThreadChange with no MESSAGE_THREAD_ID ..."));
          continue;
        }

        if (threadChange.isSetChangeType()) {
          changeValues.put("change_type", threadChange.getChangeType().getValue());
        }
        else {
          logger.error("Received messageThreadChange with no CHANGE_TYPE ...", null);
          CrashReporter.reportException(new IllegalArgumentException("Received messageThreadChange with no CHANGE_TYPE ..."));
          continue;
        }

        if (threadChange.isSetChangedByUserId()) {
          changeValues.put("changed_by_user_id", threadChange.getChangedByUserId());
        }

        if (threadChange.isSetChangedAt()) {
          changeValues.put("changed_at", threadChange.getChangedAt());
        }

        if (threadChange.isSetEventId()) {
          changeValues.put("event_id", threadChange.getEventId());
        }

        if (threadChange.isSetStringValue()) {
          changeValues.put("string_value", threadChange.getStringValue());
        }

        // An identity value marks identities as changed. Only PARTICIPANT_ADDED also stores the
        // identity itself through saveIdentity.
        if (threadChange.isSetIdentityValue()) {
          changeValues.put("identity_id", threadChange.getIdentityValue().getId());
          result.hasNewIdentities = true;
          if (threadChange.getChangeType() == ThreadChangeType.PARTICIPANT_ADDED) {
            saveIdentity(account, threadChange.getIdentityValue());
          }
        }

        changed = true;

        account.writeHelper().insert(
            ProviderContract.MessageThreadChangesUris.MESSAGE_THREAD_CHANGES_URI,
                changeValues);
      }
    }
    result.changed = result.changed || changed;

    changed = false;
    threads = chunk.isSetThreads() ? chunk.getThreads() : null;
    if (threads != null && threads.size() != 0) {
      for (MessageThread userThread : threads) {
        MessageThreadInfo messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
        if (messageThread == null) {
          logger.error("No message thread on user thread", null);
        } else {
          // Everything up to the max deleted id is removed from both tables. Example: max deleted
          // 120 removes this thread's messages with message_id up to 120 and its thread changes
          // with id up to 120.
          if (userThread.isSetMaxDeletedMessageId()) {
            long threadId = messageThread.getId();
            long maxDeletedMessageId = userThread.getMaxDeletedMessageId();
            int deleted = account.deleteHelper().delete(
                    ProviderContract.MessagesUris.MESSAGES_URI,
                    "message_thread_id=? and message_id<= ?",
                    new String[]{"" + threadId, "" + maxDeletedMessageId});

            deleted +=  account.deleteHelper().delete(
                    ProviderContract.MessageThreadChangesUris.MESSAGE_THREAD_CHANGES_URI,
                    "message_thread_id=? and id<= ?",
                    new String[]{"" + threadId, "" + maxDeletedMessageId});

            result.changed = result.changed || (deleted > 0);
          }
        }
      }
    }
    result.changed = result.changed || changed;

    // Listeners are notified once per chunk, after all identities and identity-carrying changes
    // are stored.
    if (result.hasNewIdentities) {
      account.contactsHelper().notifyIdentitiesChanged();
    }

    // The stored msg_max_event_id only moves forward, so an older chunk cannot lower the mark.
    // Example: stored 200 and chunk max 180 leave 200. A chunk max of 250 writes 250 and records
    // when the change happened.
    if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
      long fixedEventId = chunk.getChunkMaxEventId();
      long maxEventId = SyncUsnStore.getMsgMaxEventId(account);
      if (fixedEventId > maxEventId) {
        SyncUsnStore.LOG.debug("Setting max message event id to " + fixedEventId, null);
        ContentValues usnValues = new ContentValues();
        usnValues.put("msg_max_event_id", fixedEventId);
        account.writeHelper().update(ProviderContract.SyncStateUris.SYNC_STATE_URI, usnValues, null, null);
        account.getInfo().setLastUsnChange(System.currentTimeMillis());
      }
    }
    return result;
  }


  /**
   * Deletes the outbound message with the given id and its attachments.
   */
  public static int deleteOutboundMessage(@NonNull BaseAccount account, final long messageId) {
    Uri uri = ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon().appendPath(Long.toString(messageId)).build();
    // Only the count of deleted message rows is returned. The attachment delete runs regardless,
    // and its count is ignored.
    int deleteResult = account.deleteHelper().delete(uri, null, null);
    uri = ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI.buildUpon().appendPath(Long.toString(messageId)).appendPath("attachments").build();
    account.deleteHelper().delete(uri, null, null);

    return deleteResult;
  }


  /**
   * Removes the outbound thread and its participants.
   */
  public static void removeOutboundThread(@NonNull BaseAccount account, final long threadId) {
    Uri uri = Uri.withAppendedPath(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, "" + threadId);
    int deleteResult = account.deleteHelper().delete(uri, null, null);
    // The thread id is in the URI, so one row is expected. Another count is logged, and the
    // participant rows are deleted anyway.
    if (deleteResult != 1) {
      logger.error("Removing outbound thread found not 1 thread for " + uri + " :" + deleteResult, null);
    }
    uri = Uri.withAppendedPath(uri, "participants");
    account.deleteHelper().delete(uri, null, null);
  }


    /**
     * Set for each job in onHandleWork: false before routing, then true for the sync, send and
     * blocked-update actions and for intents without an action. saveMessage uses it to choose the
     * type it passes to updateReadStatus.
     */
    private boolean businessMode;


    /**
     * Upserts one identity row, keyed by identity id, from a server UserInfo2. It invalidates the
     * cached avatar when the photo timestamp moves forward and copies the blocked flag into the
     * contact-name cache. Identities without an id are skipped with a log.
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
            // A null cursor aborts the save, because it cannot tell whether to update or insert.
            if (cursor == null) {
                logger.error("Cannot get identities cursor", null);
                return;
            }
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
                // The stored timestamp is read before the new one is written further down.
                // Example: stored 1000 and incoming 2000 invalidate the cached photo, while an
                // equal or older value keeps it. A new identity has no row, so nothing is
                // invalidated.
                if (contact.isSetPhotoLastUpdated()) {
                    long newPhotoLastUpdated = contact.getPhotoLastUpdated();
                    long oldPhotoLastUpdated;
                    final Cursor photoLastUpdatedCursor = account.getNoteQueryHelper().query(uri, new String[]{"photo_last_updated"},
                            null, null, null
                    );
                    try {
                        if (photoLastUpdatedCursor != null && photoLastUpdatedCursor.moveToFirst()) {
                            oldPhotoLastUpdated = photoLastUpdatedCursor.getLong(0);
                            logger.debug("Deciding whether or not to invalidate cache: old:" + oldPhotoLastUpdated + " new:" + newPhotoLastUpdated, null);
                            if (oldPhotoLastUpdated < newPhotoLastUpdated) {
                                logger.debug("Invalidating: " + contact.getPhotoUrl(), null);
                                account.getAvatarImageFetcher().invalidate(contact.getPhotoUrl());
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
            // photo_last_updated is written even when the contact has no photo URL.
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
        // blocked_timestamp is set to the current time on every save, whether or not the blocked
        // flag changed.
        values.put("blocked_timestamp", System.currentTimeMillis());
        if (userInfo.isSetEventId()) {
            values.put("event_id", userInfo.getEventId());
        }
        if (userInfo.isSetUserId()) {
            values.put("user_id", userInfo.getUserId());
            // The contact-name cache is updated only when the server sent a user id, because it is
            // keyed by that id.
            account.contactNameUtil().setUserBlocked(userInfo.getUserId(), userInfo.isBlocked());
        }
        // Existing identities are updated by identity id and a wrong row count is also
        // crash-reported. New ones are inserted with the id added.
        if (exists) {
            int rowsUpdated = account.getContentWriter().update(
                    ProviderContract.IdentitiesUris.IDENTITIES_URI, values,
                    "identity_id=?", new String[]{Long.toString(userInfo.getId())});
            if (rowsUpdated != 1) {
                String msg = "Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated;
                logger.error(msg, null);
                CrashReporter.reportException(new Exception(msg));
            }
        } else {
            values.put("identity_id", userInfo.getId());
            account.getContentWriter().insert(ProviderContract.IdentitiesUris.IDENTITIES_URI, values);
        }
    }


    /**
     * Stores one server message and its attachments and raises the thread's max_message_id. A
     * message already stored locally is normally left alone. A message sent by this user may first
     * advance the thread's read marker. A stored row with event id 0 is rewritten when the server
     * copy has a positive event id. The flags report whether a message row and attachments were
     * written.
     */
    private SyncResult saveMessage(@NonNull BaseAccount account, Message2 message) throws Exception {
        final ContentValues values = new ContentValues();
        SyncResult syncResult = new SyncResult();

        long threadId = message.getMessageThreadId();

        long existingMessageEventId = -1;

        final long messageId = message.getId();

        // Make sure the message id and thread id got set
        Cursor cursor = null;

        // existingMessageEventId stays -1 when the message lacks either id or has no local row.
        if (message.isSetId() && message.isSetMessageThreadId()) {
            try {
                final Uri messageQueryUri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon()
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

        // True whenever a local row for this message was found, whatever created it.
        boolean messageCreatedInThisApp = existingMessageEventId != -1;
        // True only for a stored row with event id 0 that the server now reports with a positive
        // event id. Such a row is rewritten instead of skipped. Example: stored 0 and server 812
        // rewrite the row, while stored 812 skips it.
        boolean updatedExistingMessage =
                messageCreatedInThisApp && message.isSetEventId() && message.getEventId() > 0 && existingMessageEventId == 0;
        if (messageCreatedInThisApp) {
            boolean shouldUpdate = false;
            long senderId = message.getSenderId();
            // For the user's own message, the read marker moves to it only when the messages after
            // the current read position, up to this one, all came from the user. Example: last
            // read 10, and 11 and 12 both from the user, so saving 12 marks 12 read.
            if (senderId == account.getUserId()) {
                cursor = null;
                try {
                    long maxReadId = account.getMessageStore().getMessageThread(threadId).getLastReadMessageId();
                    //query DB to check and shouldUpdate
                    if (maxReadId < messageId) {
                        final String[] fields = {"message_id", "sender_id"};
                        final Uri threadUri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon()
                                .appendPath("" + threadId).appendPath("messages").build();
                        // Rows after the read position are scanned in the order the provider
                        // returns them. The first row from another sender stops the scan without
                        // an update.
                        cursor = account.getNoteQueryHelper().query(threadUri, fields, "message_id>?",
                                new String[]{Long.toString(maxReadId)}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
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
                    // Any failure while checking is logged and treated as no update. The message
                    // itself is still handled below.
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

            // Existing rows that are not being rewritten stop here, so their attachments and the
            // thread's max_message_id are left untouched.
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
                // reshare_message is written on every insert or rewrite, with false when the
                // server did not set it.
                values.put("reshare_message", message.isReshareMessage());
                if (message.isSetEventId()) {
                    values.put("event_id", message.getEventId());
                }

                // A rewrite targets the stored row by message and thread id. Anything else is
                // inserted as a new row.
                if (updatedExistingMessage) {
                    account.getContentWriter().update(ProviderContract.MessagesUris.MESSAGES_URI, values,
                            "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(message.getId()),
                                    String.valueOf(message.getMessageThreadId())});
                } else {
                    account.getContentWriter().insert(ProviderContract.MessagesUris.MESSAGES_URI, values);
                }

                // Update the thread to have the max message id
                values.clear();
                values.put("max_message_id", messageId);
                String[] args = {threadId + "", messageId + ""};
                // The condition lets max_message_id only grow. Example: a stored max of 50 stays
                // 50 for message 45 and becomes 60 for message 60.
                account.getContentWriter().update(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI, values, "message_thread_id=? and (max_message_id is null or max_message_id<?)", args);

                // Set for both inserts and rewrites, so a rewritten message is also reported as
                // new.
                syncResult.hadNewMessages = true;

                if (message.getAttachments() != null && !message.getAttachments().isEmpty() && updatedExistingMessage) {
                    // replace the stored attachments of an updated message
                    account.getContentDeleter().delete(ProviderContract.MessageAttachmentsUris.MESSAGE_ATTACHMENTS_URI, "message_id=? AND message_thread_id=?",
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
                    // ordering records each attachment's position in the server list, starting at
                    // 0, so they can be read back in the same order.
                    int i = 0;
                    ContentValues v = new ContentValues();
                    for (Attachment2 attachment2 : attachment2s) {
                        v.clear();
                        v.put("message_id", message.getId());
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

                        account.getContentWriter().insert(ProviderContract.MessageAttachmentsUris.MESSAGE_ATTACHMENTS_URI, v);

                        // Incoming note attachments from other senders are downloaded right away.
                        // Rewritten rows are skipped, and so is everything when the quickSync test
                        // preference is on.
                        if (!AppPreferences.TestPreferences.quickSync.isEnabled() && !updatedExistingMessage) {
                            if (attachment2.getType() == AttachmentType.NOTE && message.isSetSenderId()
                                    && message.getSenderId() != account.getUserId()) {
                                SingleNoteShareClient shareClient = account.getSingleNoteShareClient();

                                try {
                                    final LinkUtils.NoteLocator noteLocator = new LinkUtils.NoteLocator(attachment2.getGuid(),
                                            attachment2.getShardId(),
                                            attachment2.getNoteStoreUrl(), attachment2.getUserId());
                                    shareClient.downloadSharedNote(noteLocator, false);
                                } catch (Exception e) {
                                    // Access-denied errors, and errors that
                                    // SyncService.handleSyncException returns true for, are
                                    // swallowed. Any other error aborts this message and
                                    // propagates out of processSyncChunk.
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


    /**
     * Turns a local outbound thread into the server thread created for it. It links or creates the
     * message-thread row, re-points queued messages, then deletes the outbound thread and its
     * participants. All steps run under LOCK.
     */
    private void onOutboundThreadCreated(@NonNull BaseAccount account, long threadId, long outboundThreadId,
                                         boolean groupThread) {
        synchronized (LOCK) {
            // doesThreadExist looks up the row by the server thread id passed first. The outbound
            // id only feeds its mismatch log.
            if (doesThreadExist(account, threadId, outboundThreadId)) {
                setOriginalOutboundThread(account, threadId, outboundThreadId);
            } else {
                // With no row yet, one is inserted that holds only the link and the group flag. A
                // later chunk for this thread then takes processSyncChunk's update path.
                ContentValues values = new ContentValues();
                values.put("original_outbound_thread_id", outboundThreadId);
                values.put("message_thread_id", threadId);
                values.put("group_thread", groupThread);
                account.getContentWriter().insert(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI, values);
            }
            // Queued messages are moved before the outbound thread is removed, so none of them are
            // left pointing at a deleted outbound thread.
            moveOutboundThread(account, outboundThreadId, threadId);
            removeOutboundThread(account, outboundThreadId);
        }
    }


    /**
     * Schedules a one-off MessageSyncJob for the account that needs a connected network. The
     * account goes into the job extras.
     */
    private void scheduleMessageSyncJob(BaseAccount account, long delaySeconds) {
        long delay = TimeUnit.SECONDS.toMillis(delaySeconds);

        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessageSyncJob");
        // The window runs from half the delay to the full delay. Example: 30 s gives 15000 to
        // 30000 ms.
        jobBuilder.setExecutionWindow(delay / 2, delay);

        AccountManager accountManager = AppComponents.accountManager();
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
        // -1 means no polling. It stays -1 unless this is a polling sync with a stored iteration,
        // or a reset is triggered.
        int iteration = -1;

        boolean isLongPoll = false;

        // Use long poll if messages changed or a changed thread received nothing in the last 20 minutes
        if (changeSet.hasChanges()) {
            if (changeSet.messageIds.size() > 0) {
                isLongPoll = true;
            } else {
                if (changeSet.threadIds.size() > 0) {
                    for (final Long threadId : changeSet.threadIds) {

                        final Uri uri = ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI.buildUpon()
                                .appendPath("" + threadId).appendPath("messages").build();
                        Cursor cursor = null;
                        // received_at is converted to epoch milliseconds in SQL. Only the first
                        // row the provider returns for the thread is checked.
                        final String[] projection = {"(strftime('%s', received_at) * 1000)"};
                        boolean recentlyReceived = false;
                        try {
                            cursor = account.getNoteQueryHelper().query(uri, projection, null, null, null);
                            if (cursor == null) {
                                logger.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
                            } else if (!cursor.moveToNext()) {
                                logger.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
                            } else if (cursor.isNull(0)) {
                                logger.error("No received_at", null);
                            } else {
                                // A thread counts as recent when that row arrived within the last
                                // 20 minutes. Example: received 5 minutes ago counts as recent,
                                // while 30 minutes ago switches to long polling.
                                recentlyReceived = cursor.getLong(0) > System.currentTimeMillis() - (20 * 60 * 1000);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The first changed thread without a recent message switches to long
                        // polling. A null cursor, no rows or a null time also count as not recent.
                        if (!recentlyReceived) {
                            isLongPoll = true;
                            break;
                        }
                    }
                }
            }

            if (isLongPoll) {
                logger.debug("Using long delay polling", null);
                // The choice is stored so later polling syncs keep using the long table.
                account.getSyncState().longPoll.set(true);
            }
        }

        // Only a POLLING_SYNC_ACTION continues the stored sequence. For any other action the
        // iteration stays -1, and isLongPoll reflects only this run's changes.
        if (syncIntent != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(syncIntent.getAction())) {
            iteration = account.getSyncState().pollIteration.get();

            if (iteration != -1) {
                isLongPoll = account.getSyncState().longPoll.get();
                logger.debug("This is a polling sync action, previous iteration is " + iteration
                        + " and long sync polling is " + isLongPoll, null);
            }
        }

        // restart if something was received, or if forced to
        if (changeSet.hasChanges() || businessMode) {
            iteration = 0;
        } else if (iteration != -1) {
            // Example: stored iteration 3 with no changes becomes 4, which selects
            // BACKOFF_DELAYS[4] = 30 s.
            iteration++;
        }

        if (iteration == -1) {
            // not a polling sync and nothing was received, don't start polling
            return;
        }

        long[] queue = isLongPoll ? LONG_POLL_DELAYS : BACKOFF_DELAYS;

        // Past the last entry, polling stops and the long-poll flag is cleared. pollIteration is
        // not written, so it keeps the last scheduled index.
        if (iteration >= queue.length) {
            if (isLongPoll) {
                account.getSyncState().longPoll.set(false);
            }

            // max delay iteration
            return;
        }

        // Stored before scheduling so the next polling sync continues from this index.
        account.getSyncState().pollIteration.set(iteration);

        long syncDelay = queue[iteration];
        long delay = TimeUnit.SECONDS.toMillis(syncDelay);

        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessagePollSyncJob");

        AccountManager accountManager = AppComponents.accountManager();
        AccountQuery bundle = new AccountQuery();
        accountManager.addAccountExtraToParams(bundle, account);
        jobBuilder.setExtras(bundle);

        // run between half the delay and the full delay
        jobBuilder.setExecutionWindow(delay / 2, delay);

        jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        jobBuilder.build().schedule();
    }


    /**
     * draftId is passed as queueMessage's outbound thread id, with no request. -1 means no
     * outbound thread is given.
     */
    public static long queueMessageForAccount(@NonNull BaseAccount account, Message2 message, long draftId) {
        return queueMessage(account, message, null, draftId);
    }


    /**
     * Queues a message for the server thread or the recipient list in threadRequest, without an
     * outbound thread.
     */
    public static long queueMessageForRequest(BaseAccount account, Message2 message, CreateThreadRequest2 threadRequest) {
        return queueMessage(account, message, threadRequest, -1);
    }


    /**
     * Attachment subtype that carries a share privilege. queueMessage stores privilege in the
     * attachment row unless it is -1, and shareAttachments later shares only rows that have one.
     */
    public static class PrivilegeException extends Attachment2 {
        public int privilege = -1;
    }


    /**
     * Stores a message in the outbound tables and starts a SEND_MESSAGE_ACTION job. The
     * destination is chosen in this order: a server thread created from the given outbound thread;
     * an existing thread or outbound thread with a single recipient; the request's thread id;
     * otherwise a new or given outbound thread that gets the request's recipients as participants.
     * Returns the new outbound message id, or -1 on any failure.
     */
    private static long queueMessage(@NonNull BaseAccount account,
                                     Message2 message, CreateThreadRequest2 request,
                                     long threadId) {
        final ContentValues values = new ContentValues();
        long outboundMessageId;
        try {
			Uri outboundMessageThreadUri = null;

            // Runs before STATE_LOCK is taken, because findThreadForOutboundThread holds its own
            // lock.
            long destThreadId = findThreadForOutboundThread(account, threadId);
            
            synchronized(STATE_LOCK) {
                boolean reusedOutboundThread = false;

                // Only a one-recipient request with no thread id looks for an existing
                // conversation with that contact. If only an outbound thread exists, the message
                // joins it, and its participants are not added again.
                if (destThreadId == -1 && threadId == -1 && request != null
                        && !request.isSetMessageThreadId() && request.isSetRecipients()
                        && request.getRecipients().size() == 1) {
                    Contact2 contact = request.getRecipients().get(0);
                    MessageUtil.IdPair pair = account.messageStore().findThreadIdsForContact(contact);
                    destThreadId = pair.threadId;
                    if (destThreadId == -1 && pair.end != -1) {
                        threadId = pair.end;
                        reusedOutboundThread = true;
                        outboundMessageThreadUri = ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI
                                .buildUpon().appendPath(String.valueOf(threadId))
                                .build();
                    }
                }

                int recipientsCount = 0;
                // A known server thread replaces the request, so the message is sent straight to
                // it and the outbound thread id is dropped.
                if (destThreadId != -1) {
                    request = new CreateThreadRequest2();
                    request.setMessageThreadId(destThreadId);
                    threadId = -1;
                    // how many participants are in this thread?
                    List<ParticipantInfo> participants = account.messageStore().getParticipants(destThreadId);
                    if (participants != null && participants.size() > 0) {
                        recipientsCount = participants.size();
                    }
                }

                if (request != null && request.isSetMessageThreadId()) {
                    logger.debug("queuing send to " + request.getMessageThreadId(), null);
                    values.put("destination_message_thread_id",
                            request.getMessageThreadId());
                    if (message.isReshareMessage()) {
                        values.put("reshare_message", 1);
                    }
                    // The count from getThreadRecipients replaces the participant count taken
                    // above, and it is what trackSend receives for thread sends.
                    recipientsCount = account.messageStore().getThreadRecipients(Evernote.getAppContext(), request.getMessageThreadId()).size();
                } else {
                    if (threadId == -1) {
                        // create a new thread
                        boolean isGroupThread = request != null && request.isSetRecipients() && request.getRecipients().size() > 1;
                        ContentValues userThreadValues = new ContentValues();
                        userThreadValues.put("group_thread", isGroupThread);
                        outboundMessageThreadUri = account.provider().insert(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, userThreadValues);
                        // The new outbound thread's id is taken from path segment 1 of the URI the
                        // provider returns.
                        threadId = Long.parseLong(outboundMessageThreadUri.getPathSegments().get(1));
                    }
                    values.put("outbound_message_thread_id", threadId);
                }
                // The message's own sent time is kept when set. Otherwise the current time is
                // used, and the one-minute failure window starts there.
                long sentAt = message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis();
                values.put("sent_at", sentAt);
                if (message.isSetBody()) {
                    values.put("message_body", message.getBody());
                }
                values.put("send_attempt_count", 0);
                values.put("last_send_attempt", 0);
                Uri uri = account.provider().insert(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI, values);

                boolean isNewThread = false;
                // Participant rows are written only for recipient-based requests. A request with
                // neither a thread id nor recipients throws here, and the outer handler turns that
                // into -1.
                if (request != null && !request.isSetMessageThreadId()) {
                    if (!request.isSetRecipients() || request.getRecipients().size() == 0) {
                        throw new IllegalArgumentException("You" +
                                " can't have no destination message thread id and no recipients");
                    }
                    // No URI exists when an outbound thread id was passed in and no reuse
                    // happened, so a recipient request is refused here.
                    if (outboundMessageThreadUri == null) {
                        logger.error("No dest thread id and no outboundMessageThreadUri", null);
                        return -1;
                    }
                    isNewThread = destThreadId < 0;
                    recipientsCount = request.getRecipients().size();
                    Uri participantsUri = outboundMessageThreadUri.buildUpon().appendPath("participants").build();
                    for (Contact2 recipient : request.getRecipients()) {
                        // A reused outbound thread already has its participant rows.
                        if (reusedOutboundThread) {
                            break;
                        }
                        values.clear();
                        if (recipient.isSetName()) {
                            values.put("name",
                                    recipient.getName());
                        }
                        values.put("contact_id", recipient.getId());
                        values.put("contact_type", recipient.getType().getValue());
                        if (recipient.isSetPhotoUrl()) {
                            values.put("photo_url", recipient.getPhotoUrl());
                        }
                        account.provider().insert(participantsUri, values);
                    }
                }
                // Attachments are stored under the new message's URI in list order, and privileges
                // are kept only for PrivilegeException instances.
                boolean isUpload = message.isSetAttachments();
                if (isUpload) {
                    Uri attachmentUri = uri.buildUpon().appendPath("attachments").build();
                    int j = 0;
                    for (Attachment2 thriftAttachment : message.getAttachments()) {
                        values.clear();
                        values.put("guid", thriftAttachment.getGuid());
                        values.put("ordering", j++);
                        values.put("shard_id", thriftAttachment.getShardId());
                        values.put("type", thriftAttachment.getType().getValue());
                        if (thriftAttachment.isSetTitle()) {
                            values.put("title", thriftAttachment.getTitle());
                        }
                        if (thriftAttachment.isSetSnippet()) {
                            values.put("snippet", thriftAttachment.getSnippet());
                        }
                        if (thriftAttachment instanceof PrivilegeException) {
                            PrivilegeException exception = (PrivilegeException) thriftAttachment;
                            if (exception.privilege != -1) {
                                values.put("privilege", exception.privilege);
                            }
                        }
                        values.put("user_id", thriftAttachment.getUserId());
                        account.provider().insert(attachmentUri, values);
                    }
                }

                // The started broadcast and the send job are issued while STATE_LOCK is still
                // held, after all rows are in place.
                WorkChatTracker.trackSend(account, message, isNewThread, recipientsCount);
                Intent sendIntent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
                sendIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", isUpload);
                AppComponents.accountManager().putAccountInfo(sendIntent, account);
                BroadcastSender.send(Evernote.getAppContext(), sendIntent);
                startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
                // The outbound message id is taken from path segment 1 of the inserted message
                // URI.
                outboundMessageId = Long.parseLong(uri.getPathSegments().get(1), 10);
            }
            return outboundMessageId;
        } catch (Exception e) {
            logger.error("Error queuing message", e);
        }
        return -1;
    }


    /**
     * Sends the blocked state of each user id queued in the blockedUsersToSync setting, reading
     * each state from the identities table. Ids that fail are kept in the setting for the next
     * sync. Returns the number of ids sent. A setting that does not parse as a JSON array returns
     * 0 and leaves the setting as it was.
     */
    @SuppressLint("CommitPrefEdits")
    private int updateBlockedUsers(BaseAccount account, EvernoteSession session, MessageClient client) {
        if (!account.isLoggedIn()) {
            return 0;
        }

        JSONArray blockedUsers;
        try {
            blockedUsers = new JSONArray(account.settings().blockedUsersToSync.get());
        } catch (Exception e) {
            logger.error("Unable to get JSONArray", e);
            return 0;
        }
        int usersUpdated = 0;
        JSONArray updatedBlockedUsers = new JSONArray();
        for (int i = 0; i < blockedUsers.length(); i++) {
            boolean finished = false;
            boolean hasUserId = false;
            int userId = 0;
            try {
                userId = blockedUsers.getInt(i);
                hasUserId = true;
                // A zero id is marked finished without being sent or counted, so it is dropped
                // from the setting.
                if(userId != 0) {
                    boolean block = isUserBlocked(account, userId);
                    client.updateBlockStatus(session.getAuthenticationToken(), userId, block);
                    logger.debug("Setting block status to " + block + " for user " + userId, null);
                    usersUpdated++;
                }
                finished = true;
            } catch (ServiceException e) {
                logger.error("", e);
                // handle below if needed
            } catch (AuthException e) {
                logger.error("", e);
                // handle below if needed
            } catch (com.evernote.thrift.ThriftException e) {
                logger.error("", e);
                // handle below if needed
            } catch (AlreadyLinkedException e) {
                logger.error("", e);
                // handle below if needed
            } catch (Exception e) {
                logger.error("Unexpected error syncing messages", e);
                // handle below if needed
            } finally {
                // failed entries are kept for the next attempt
                if (!finished) {
                    // An entry that is not an int cannot be queued again, so it is dropped with a
                    // log.
                    if (hasUserId) {
                        updatedBlockedUsers.put(userId);
                    } else {
                        logger.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
                    }
                }
            }
        }

        // Any shortfall rewrites the setting with just the failed ids. Example: [5, 0, 8] with
        // both sends succeeding counts 2 of 3, so the setting becomes an empty array. A full count
        // clears the setting instead.
        if (usersUpdated != blockedUsers.length()) {
            logger.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", usersUpdated, blockedUsers.length()), null);
            account.settings().blockedUsersToSync.set(updatedBlockedUsers.toString());
        } else {
            account.settings().blockedUsersToSync.clear();
        }
        return usersUpdated;
    }


    /**
     * Carries a description of a bad destination. sendOutboundMessages passes it to CrashReporter
     * and does not throw it.
     */
    public static class MessageException extends Exception {
        public MessageException(String message) {
            super(message);
        }
    }


    /**
     * Sends queued messages in id order. With currentThreadId set it sends one outbound thread's
     * messages, and with -1 it sends messages already aimed at a server thread. A success stores
     * the server copy and deletes the queued row. A failure raises the attempt count, may lower
     * earliestRetry, and is broadcast as failed once the message is a minute old.
     */
    private void sendOutboundMessages(@NonNull BaseAccount account, EvernoteSession session, MessageClient client, long currentThreadId, ChangeSet changes) throws Exception {
        Cursor cursor = null;
        String selection = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
        // Rows with 20 or more attempts, or with a non-zero fail_type, are not selected again.
        String[] selectionArgs = new String[] {Long.toString(20L)};
        if (currentThreadId != -1L) {
            selection = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[] {currentThreadId + "", Long.toString(20L)};
        }
        List<Pair<Long, Long>> failedMessages = new ArrayList<>();

        try {
            String[] projections = new String[]{
                    "id",
                    "destination_message_thread_id",
                    "sent_at",
                    "message_body",
                    "send_attempt_count",
                    "fail_type",
                    "reshare_message"
            };
            cursor = account.getProvider().query(ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI, projections, selection,
                    selectionArgs, "id");

            if (cursor != null) {
                long currThreadId = -1;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    final Message2 message = new Message2();
                    final CreateThreadRequest2 request = new CreateThreadRequest2();

                    // Rows without a destination thread reuse the thread id learned from an
                    // earlier row in this cursor, so only the first such row resolves a
                    // destination through addOutboundRecipients; later rows go to the same thread once
                    // it is known.
                    if (cursor.isNull(1)) {
                        if(currThreadId == -1) {
                            addOutboundRecipients(account, request, currentThreadId);
                        } else {
                            request.setMessageThreadId(currThreadId);
                        }
                    } else {
                        currThreadId = cursor.getLong(1);
                        request.setMessageThreadId(currThreadId);
                    }
                    message.setBody(cursor.getString(3));
                    int sendAttemptCount = cursor.getInt(4);
                    ContactKind contactsKindUsed = ContactKind.NONE;
                    Context context = getApplicationContext();

                    if (currThreadId != -1) {
                        // Thread ids go into changes as soon as a destination is known, whether or
                        // not the send then succeeds.
                        changes.threadIds.add(currThreadId);
                    }
                    if (currentThreadId != -1) {
                        changes.messageIds.add(currentThreadId);
                    }
                    boolean sendSuccess = false;
                    try {
                        // Attachments are rebuilt and shared before the recipient checks, so
                        // shares happen even for a send refused below.
                        shareAttachments(account, message, id, request);
                        // With testing enabled, the testFailAllMessageSends preference sends every
                        // message into the BAD_DATA_FORMAT handling below.
                        if(AppComponents.features().isTestingEnabled()) {
                            if(AppPreferences.TestPreferences.testFailAllMessageSends.value()) {
                                throw new ServiceException(ErrorCode.BAD_DATA_FORMAT);
                            }
                        }

                        //check message recipients
                        if(request.isSetRecipients()) {
                            boolean sendValidated = true;
                            boolean hasContact = false;
                            // The user's own entries are removed from the request in place.
                            // Example: [self, alice] becomes [alice], while [self] alone leaves no
                            // contact and fails validation.
                            ListIterator<Contact2> contactIter = request.getRecipients().listIterator();
                            while (contactIter.hasNext()) {
                                final Contact2 contact = contactIter.next();
                                final ContactType contactType = contact.getType();
                                final String contactId = contact.getId();

                                if (!isSelfContact(account, contactId, contactType)) {
                                    hasContact = true;
                                } else {
                                    contactIter.remove();
                                }
                            }

                            if (!hasContact) {
                                sendValidated = false;
                                logger.warn("You can't start a thread with yourself");
                            } else if (request.getRecipients().size() > 49) {
                                sendValidated = false;
                                logger.error("Had " + request.getRecipients().size() + " recipients which is too many");
                            }
                            if(!sendValidated) {
                                // Thrown with parameter "destination.recipients" so the
                                // ServiceException handler below takes its recipient-reporting path
                                // for this row.
                                ServiceException validationEx = new ServiceException(ErrorCode.BAD_DATA_FORMAT);
                                validationEx.setParameter("destination.recipients");
                                CrashReporter.reportException(validationEx);
                                throw validationEx;
                            }
                        }

                        message.setReshareMessage(cursor.getInt(6) == 1);
                        // A reshare into a known thread sends no body and carries the thread's
                        // attachments and identity ids instead. prepareReshare runs before the
                        // send, and finishReshare runs only after it succeeds.
                        if (message.isReshareMessage() && currThreadId != -1) {
                            message.setBody(null);
                            account.getMessageThreads().prepareReshare(context, currThreadId);
                            message.setAttachments(account.getMessageThreads().getAttachments(currThreadId));
                            message.setDestinationIdentityIds(account.getMessageThreads().getIdentityIds(currThreadId));
                        }

                        Message2 serverMessage = sendMessageToThread(account, session, client, message, request);

                        if (message.isReshareMessage() && currThreadId != -1) {
                            account.getMessageThreads().finishReshare(currThreadId);
                        }

                        // a new thread was created for this outbound thread
                        if (currentThreadId != -1 && currThreadId == -1) {
                            // The server thread id from the reply becomes currThreadId. Later rows
                            // of this outbound thread then go straight to it instead of creating
                            // another thread.
                            currThreadId = serverMessage.getMessageThreadId();
                            if (request.isSetRecipients() && request.getRecipients().size() > 1)
                                onOutboundThreadCreated(account, currThreadId, currentThreadId, true);
                            else
                                onOutboundThreadCreated(account, currThreadId, currentThreadId, false);
                        }

                        // The server copy is stored right away. New attachments set changes.dirty,
                        // which syncMessages turns into the attachments extra.
                        if (saveMessage(account, serverMessage).hasNewAttachments) {
                            changes.dirty = true;
                        }
                        sendSuccess = true;

                        account.getSettings().pendingSyncFlag.value();
                        // The queued row is deleted only after the server copy is stored, so a
                        // failure before this point leaves it queued.
                        deleteOutboundMessage(account, id);
                    } catch (ContactsException ex) {
                        // Invalid contacts mark the whole outbound thread with
                        // ContactSource.CONTACTS, so syncPendingMessages skips it from then on,
                        // and the message gets ContactKind.CONTACT.
                        logger.exception("Error sending message to new thread because of invalid contacts: " + ex.getParameter(), ex);
                        try {
                            setFailType(account, currentThreadId, ContactSource.CONTACTS);
                        } catch (Exception e) {
                            logger.exception("Error updating thread as failed", e);
                        }
                        contactsKindUsed = ContactKind.CONTACT;
                    } catch (AuthException ex) {
                        // System errors leave contactsKindUsed at NONE. The finally block below
                        // only counts the attempt.
                        logger.error("EDAMSystemException: " + (ex.getErrorCode() == null ? null : ex.getErrorCode().name()));
                    } catch (ServiceException ex) {
                        String parameter = ex.getParameter();
                        ErrorCode errorCode = ex.getErrorCode();
                        // Only BAD_DATA_FORMAT takes this path. With the destination.recipients
                        // parameter, a thread send is reported by id, and a recipient send is
                        // reported with its reason and marks the outbound thread as failed.
                        if (errorCode == ErrorCode.BAD_DATA_FORMAT) {

                            logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                            if ("destination.recipients".equalsIgnoreCase(parameter)) {

                                if (request.isSetMessageThreadId()) {
                                    CrashReporter.reportException(new MessageException("Destination thread id: " + request.getMessageThreadId()));
                                } else {
                                    final List<Contact2> recipients = request.getRecipients();
                                    String errorText = null;
                                    if (recipients == null) {
                                        errorText = "Recipients is null";
                                    } else if (recipients.size() == 0) {
                                        errorText = "Has no recipients";
                                    } else if (recipients.size() > 49) {
                                        errorText = "Too many recipients: " + recipients.size();
                                    }

                                    CrashReporter.reportException(new MessageException(errorText));
                                    setFailType(account, currentThreadId, ContactSource.CONTACTS);
                                }
                            } else {
                                logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                            }
                        }
                        // TOO_MANY with PRIVATE_THREAD_ALREADY_EXISTS keeps NONE. Every other
                        // service error stores UNKNOWN as the message's fail type.
                        contactsKindUsed = errorCode == ErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(parameter) ? ContactKind.NONE : ContactKind.UNKNOWN;
                    } catch (Exception ex) {
                        logger.exception("Error sending message: ", ex);
                    } finally {
                        if (!sendSuccess) {
                            // Each failed try adds one attempt. Example: a message at count 2
                            // fails, becomes 3, and earliestRetry drops to at most retryDelays[2]
                            // = 60 s.
                            int nextSendAttemptCount = sendAttemptCount + 1;
                            setMessageFailedState(account, id, nextSendAttemptCount, contactsKindUsed);
                            if (sendAttemptCount < retryDelays.length && retryDelays[sendAttemptCount] < earliestRetry) {
                                earliestRetry = retryDelays[sendAttemptCount];
                            }
                            // Failures are reported only once the message is at least
                            // intervalMillis past its sent_at. Younger messages retry without a
                            // broadcast.
                            if ((System.currentTimeMillis() - cursor.getLong(2) >= intervalMillis) ||
                                    sendAttemptCount >= 20) {
                                // Pairs the request's thread id with the message id for the
                                // broadcast; a request with no thread id is sent as -1.
                                Long existingThreadIdNonNull = request.isSetMessageThreadId() ? request.getMessageThreadId() : -1L;
                                failedMessages.add(new Pair<>(existingThreadIdNonNull, id));
                            }
                        }
                    }
                }
            } else {
                logger.error("Cannot get outbound messages cursor");
            }
        } finally {
            if (cursor != null) {
                try {cursor.close();} catch (Exception ignore) {}
            }
            // Built in the finally block, so failures collected before an exception escapes the
            // loop are still broadcast.
            if (!failedMessages.isEmpty()) {
                long[] threadIds = new long[failedMessages.size()];
                long[] messageIds = new long[failedMessages.size()];

                int counter = 0;
                for (final Pair<Long, Long> mt : failedMessages) {
                    threadIds[counter] = mt.first;
                    messageIds[counter] = mt.second;
                    ++counter;
                }

                final Intent intent = new Intent("com.obnevio.action.MESSAGE_SENDING_FAILED");
                intent.putExtra("EXTRA_THREAD_IDS", threadIds);
                intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
                AppComponents.accountManager().putAccountInIntent(intent, account);
                ContextDeviceKt.sendEvernoteBroadcast(this, intent);
            }
        }
    }


    /**
     * Sends each outbound thread whose fail_type equals ContactSource.NONE, in id order, then the
     * messages that already have a server thread. A null cursor skips the first step but still
     * runs the second.
     */
    private void syncPendingMessages(@NonNull BaseAccount account, EvernoteSession session, MessageClient client, ChangeSet changedSet)
            throws Exception {
        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI,
                    new String[]{"id"},
                    "fail_type=?",
                    new String[]{Integer.toString(ContactSource.NONE.getValue())},
                    "id");
            // The warning is the only effect of a null cursor. The loop condition guards against
            // it.
            if (cursor == null) {
                logger.warn("Null cursor returned from query of " + ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI, null);
            }

            while ((cursor != null) && cursor.moveToNext()) {
                sendOutboundMessages(account, session, client, cursor.getLong(0), changedSet);
            }
        } finally {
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


    /**
     * Routes one queued intent by its action. The account comes from the intent, or else the
     * current account. businessMode is cleared first and set only by the sync-like actions before
     * syncMessages runs. The push, reply and thread-update actions leave it false.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        AccountManager accountManager = AppComponents.accountManager();
        BaseAccount account = accountManager.getAccountFromIntent(intent);
        if (account == null) {
            account = accountManager.getCurrentAccount();
        }

        // Cleared for every job, because the instance field would otherwise carry a value over
        // from the previous job.
        businessMode = false;
        if (action != null) {
            EvernoteSession session;
            ClientHolder<MessageClient> connection;
            //如果不是 null 则按 Intent 指定的动作执行
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION":
                    int itemId = intent.getIntExtra("EXTRA_LOCAL_NOTIFICATION_ID", 0);

                    try {
                        MessageNotification notification = PushMessageProcessor.getInstance().takeNotification(itemId);
                        if (notification != null) {
                            MessageChunk chunk = notification.getSyncChunk();
                            if (chunk != null) {
                                if (chunk.isSetMessages()) {
                                    List<Message2> messages = chunk.getMessages();
                                    if (messages != null && !messages.isEmpty()) {
                                        // Only the first message of the chunk is compared with
                                        // lastMessageId.
                                        long id = messages.get(0).getId();
                                        if (id > lastMessageId) {
                                            lastMessageId = id;
                                        }
                                    }
                                }

                                long msgMaxEventId = SyncUsnStore.getMsgMaxEventId(account);
                                // A push chunk is applied only when it is newer than the stored
                                // mark and starts exactly where the stored mark ends. A gap starts
                                // a full sync instead, and an older chunk is ignored. Example:
                                // stored 100, previous 100 and chunk max 110 are applied, while
                                // previous 95 triggers startSync.
                                if (msgMaxEventId < chunk.getChunkMaxEventId()) {
                                    if (msgMaxEventId == notification.getPreviousEventId()) {
                                        ArrayList<Pair<Long, Long>> chunkMessageIdThreadId = new ArrayList<>();
                                        SyncResult result = processSyncChunk(account, chunk, chunkMessageIdThreadId);
                                        logger.info("Processed push sync chunk successfully - hadChanges: " + result.changed + " hadNewMessages: " + result.hadNewMessages, null);
                                        // The broadcast goes out only when the chunk changed
                                        // something, with the ids of the messages it stored.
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
                // Both actions run the same sync. scheduleMessagePoll tells them apart through the
                // intent action, and only the polling one continues the stored iteration.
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
                    // The reply comes from a notification's inline reply. Without results there is
                    // nothing to send, so the job ends.
                    Bundle reply = RemoteInput.getResultsFromIntent(intent);
                    if (reply == null) {
                        return;
                    }

                    CharSequence replyText = reply.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
                    long messageThreadId = intent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1L);
                    // A missing thread id or empty text sends nothing.
                    if (messageThreadId != -1L && replyText != null && replyText.length() != 0) {
                        Message2 message = new Message2();
                        // The reply text is escaped and then wrapped in msg tags.
                        message.setBody("<msg>" + TextUtils.htmlEncode(replyText.toString()) + "</msg>");
                        CreateThreadRequest2 request = new CreateThreadRequest2();
                        request.setMessageThreadId(messageThreadId);
                        // Queued like any other message. The send itself happens in the
                        // SEND_MESSAGE_ACTION job that queueMessage starts.
                        queueMessageForRequest(account, message, request);
                    }
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    connection = null;
                    try {
                        // Pushes pending delete and read markers without a full sync, and only for
                        // a logged-in account. The connection is shut down in the finally block.
                        if (account.isLoggedIn()) {
                            session = EvernoteService.getSession2(getApplicationContext(), account.getInfo());
                            connection = session.getMessageStoreSyncConnection();
                            MessageClient client = (MessageClient) connection.getClient();
                            if (client == null) {
                                logger.warn("Cannot get message store client", null);
                            } else {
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


    /**
     * Broadcast receiver that takes the service intent from EXTRA_INTENT and queues it on
     * MessageSyncService. A null intent is ignored, and a missing extra is ignored with a warning.
     */
    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {

        public static final int startFlags = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The wrapped intent is queued as is, so its action and account extras decide how
            // onHandleWork handles it.
            Intent serviceIntent = intent.getParcelableExtra("EXTRA_INTENT");

            if (serviceIntent == null) {
                logger.warn("Intent didn't contain the service intent", null);
                return;
            }

            int jobId = MessageSyncService.JOB_ID;
            EvernoteJobIntentService.enqueueWork(MessageSyncService.class, serviceIntent);
        }
    }
}
