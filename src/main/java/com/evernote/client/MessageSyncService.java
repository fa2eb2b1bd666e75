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
import com.evernote.util.AppServiceLocator;
import com.obnevio.profile.db.ProfileDbHelper;
import messagestore.MessageClient;
import messages.MessageSyncState;
import java.util.concurrent.TimeUnit;

/**
 * Synchronizes message thread state with the server.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    public static final int JOB_ID = 0;

    protected static final Logger2 logger = new Logger2("MessageSyncService", null);

    // Delay sequences, in seconds.
    private static final long[] BACKOFF_DELAYS = new long[]{15, 15, 15, 15, 30, 30, 60, 60, 60};

    private static final long[] LONG_POLL_DELAYS = new long[]{15, 15, 15, 15, 30, 30, 60, 60, 120, 120, 120, 120, 600, 600, 600, 600, 600, 600, 600, 600};

    /**
     * Values in seconds: 15, 30, 60, 600 and 1200.
     */
    private static final long[] retryDelays = new long[]{15, 30, TimeUnit.MINUTES.toSeconds(1), TimeUnit.MINUTES.toSeconds(10), TimeUnit.MINUTES.toSeconds(20)};

    /**
     * Sixty thousand milliseconds, one minute.
     */
    public static final long intervalMillis = 1000 * 60; // 1 minute
    protected static long lastMessageId;

    private static final Object LOCK = new Object();
    private static final Object STATE_LOCK = new Object();

    // what 1: send pending thread updates; what 2: delayed message sync
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!(msg.obj instanceof BaseAccount)) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // Collapses any other queued update messages into this one start.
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

    private boolean syncDeletedMessages(@NonNull final BaseAccount account,
                                        final EvernoteSession session,
                                        final MessageClient client) {

        // Reports deleted-message positions per thread; see updateMessageThreads for the result
        // and error rules.
        return updateMessageThreads(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id",
                (threadId, messageid) -> client.sendUpdateDeleteStatus(session.getAuthenticationToken(), threadId, messageid)
        );
    }

    private boolean syncReadMessages(@NonNull final BaseAccount account,
                                     final EvernoteSession session,
                                     final MessageClient client) {

        // Reports read positions per thread; see updateMessageThreads for the result and error
        // rules.
        return updateMessageThreads(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id",
                (threadId, messageId) -> client.sendUpdateReadStatus(session.getAuthenticationToken(), threadId, messageId));
    }

    /**
     * Sends each thread's pending value through rangeFetcher and writes the result back to
     * serverColumn. Returns true only if at least one call succeeded; returns false when the query
     * gives no cursor or no rows.
     */
    private boolean updateMessageThreads(@NonNull final BaseAccount account, final String serviceName,
                                         String serverColumn, String localColumn,
                                         EventRangeFetcher rangeFetcher) {
        boolean changed = false;

        Cursor cursor = null;
        try {
            cursor = account.getSyncDatabase().query(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                    new String[]{"message_thread_id", serverColumn, localColumn},
                    localColumn + " is not null",
                    null,
                    null);
            // The content provider may return null instead of an empty cursor.
            if (cursor == null) {
                logger.info("Cannot get message thread cursor", null);
                return changed;
            }

            // Each row is a thread with a pending local value; the row's pending column is cleared
            // once written back, so a thread is retried only while the write is skipped.
            while (cursor.moveToNext()) {
                boolean canUpdate = true;
                final long threadId = cursor.getLong(0);
                long localMax = cursor.getLong(1);
                final long serverMax = cursor.getLong(2);

                // Equal or lower values mean nothing newer is pending, so no call and no write are
                // made.
                if (serverMax > localMax) {
                    try {
                        localMax = rangeFetcher.readEventRange(threadId, serverMax);
                        changed = true;
                    } catch (AlreadyLinkedException e) {
                        logger.error("" + serviceName + " EDAMNotFoundException for thread " + threadId + " and message " + serverMax, e);
                    } catch (TException e) {
                        canUpdate = false;
                        logger.error("" + serviceName + " TException message: " + e.getMessage(), e.getCause());
                    } catch (ServiceException e) {
                        logger.error("" + serviceName + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                        // A permission error on the authentication token records the target value
                        // as done, so the thread stops being resent with a token the server
                        // refuses.
                        if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() && "authenticationToken".equals(e.getParameter())) {
                            localMax = serverMax;
                        }
                    } catch (AuthException e) {
                        canUpdate = false;
                        logger.error("" + serviceName + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                    }

                    // Only transport and system errors skip the write, leaving the pending value
                    // for a later pass. A not-found error still writes the unchanged value and
                    // clears the pending column, so that thread is not sent again.
                    if (canUpdate) {

                        final ContentValues updateValues = new ContentValues();
                        updateValues.put(serverColumn, localMax);
                        updateValues.putNull(localColumn);
                        // Matches by thread id, so exactly one row is expected; any other count is
                        // logged but does not change the return value.
                        final int count = account.getWritableDatabase().update(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI, updateValues,
                                "message_thread_id=?",
                                new String[]{Long.toString(threadId)});
                        if (count != 1) {
                            logger.error("" + serviceName + " update of " + threadId + " didn't update just one row: " + count, null);
                        }
                    }
                }
            }
        } finally {
            // Close errors are swallowed so they cannot replace an exception thrown from the loop
            // or hide the result.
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
        AppServiceLocator.accountManager().attachAccount(intent, account);
        if (info != null) {
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", info.getUserMaxMessageEventId());
        }

        // Work is queued and runs later on the job service, so this returns before any sync
        // happens.
        EvernoteJobIntentService.enqueueWork(MessageSyncService.class, intent);

        // Runs on every start request, whatever the action.
        ProfileDbHelper.INSTANCE.cleanMessages();
    }

    /**
     * Returns the value to store as the thread's server position after sending up to endMessageId.
     */
    protected interface EventRangeFetcher {
        long readEventRange(long threadId, long endMessageId) throws ServiceException, AuthException, AlreadyLinkedException, TException;

    }
}
