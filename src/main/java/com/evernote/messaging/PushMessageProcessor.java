/*
 * Work arrives through enqueue, which holds a partial wake lock and hands each bundle to a
 * one-thread executor, so bundles are processed one at a time, in arrival order, away from the
 * caller's thread. processMessage turns each bundle into a pending notification plus a
 * MessageSyncService job carrying its local id. When the payload cannot be used, it either starts
 * a plain message sync or drops the bundle. The lock object guards the wake lock between enqueue
 * and the end of processMessage, which releases the wake lock once no task is waiting.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.ByteArrayInputTransport;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.AppComponents;
import app.tsd.MessageNotification;
import app.tsd.RealTimeNotification;
import logging.Logger2;
import encoding.Base642;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
* The PushMessageProcessor will take a push notification bundle, decrypt it if needed and parse it into a thrift
* MessageNotification object. If successful it will enqueue work in the MessageSyncService and will store the
* message in a map until it is taken by its local id.
*/

public class PushMessageProcessor {


    protected static final Logger2 log = new Logger2(PushMessageProcessor.class.getSimpleName(), null);
    
    private static PushMessageProcessor instance;

    private final Object lock = new Object();
    /**
     * Written on the executor thread and read through takeNotification from whatever thread calls
     * it; the concurrent map allows both.
     */
    private Map<Integer, MessageNotification> pendingNotifications = new ConcurrentHashMap<>();
    private Context context;
    private PowerManager.WakeLock wakeLock;
    private ThreadPoolExecutor executor;
    /**
     * Source of local ids: 0, 1, 2 and so on, incremented only inside processMessage.
     */
    private int requestCount;


    private PushMessageProcessor() {
        context = Evernote.getAppContext();
        // Core size 0, at most 1 thread and an unbounded queue: the queue never fills, so a single
        // worker runs tasks in order and exits after 10 seconds idle. Daemon threads do not keep
        // the JVM from exiting.
        executor = new ThreadPoolExecutor(0, 1, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread th = new Thread(r);
                th.setDaemon(true);
                th.setName("PushMessageProcessor");
                return th;
            }
        });
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls build only one.
     */
    public synchronized static PushMessageProcessor getInstance(){
        if(instance == null){
            instance = new PushMessageProcessor();
        }

        return instance;
    }

    /**
     * Removes and returns the notification; a second call with the same id, or an unknown id,
     * returns null.
     */
    public MessageNotification takeNotification(int localId) {
        return pendingNotifications.remove(localId);
    }

    protected void processMessage(final Bundle bundle) {
        try {
            BaseAccount account;
            try {
                // A missing or non-numeric "u" value makes parseInt throw, so the bundle is
                // dropped.
                int userId = Integer.parseInt(bundle.getString("u"));
                account = AppComponents.accountManager().getAccount(userId);
            } catch (Exception e) {
                log.error("Couldn't even parse user id for message, dropping [][][][][][][][][][][][][][][][][][][][][[][]", e);
                return;
            }

            if (account == null) {
                log.error("Message received for an account not on device, dropping it [][][][][][][][][][][][][][][][][][][][][[][]", null);
                return;
            }

            // Cleared before the payload is examined, so it is reset even when the bundle is
            // dropped later.
            account.getSyncState().messageSyncing.set(Boolean.FALSE);

            try {
                boolean encrypted;

                // An "e" payload is encrypted and takes precedence over the plain "p" payload
                String rawBytesBase64 = bundle.getString("p");
                String encrypedBytesBase64 = bundle.getString("e");

                // With both "p" and "e" set, "e" is used and decrypted; with "e" empty or absent,
                // "p" is decoded as is.
                if (!TextUtils.isEmpty(encrypedBytesBase64)) {
                    rawBytesBase64 = encrypedBytesBase64;
                    encrypted = true;
                } else {
                    encrypted = false;
                }

                byte[] booleanData;
                booleanData = Base642.decode(rawBytesBase64, 0);

                if (encrypted) {
                    byte[] key = null;
                    try {
                        key = account.getInfo().getGcmSharedSecret();
                        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

                        // A null secret makes SecretKeySpec throw, and the catch below tells that
                        // case apart from a decryption failure by checking key.
                        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                        booleanData = c.doFinal(booleanData);
                    } catch (Exception ex) {
                        // A missing secret falls back to a full message sync; any other decryption
                        // error drops the push with no sync.
                        if (key == null) {
                            log.error("Couldn't parse push message because of missing secret, just sync", ex);
                            MessageSyncService.startSync(account);
                        } else {
                            log.error("Couldn't parse push message so dropping", ex);
                        }
                        return;
                    }
                }

                ByteArrayInputTransport ttransport = new ByteArrayInputTransport(booleanData);
                TProtocol binaryProtocol = new TBinaryProtocol.Factory().getProtocol(ttransport);
                RealTimeNotification message = new RealTimeNotification();
                // Parse errors from a malformed payload reach the outer Throwable handler, which
                // starts a sync.
                message.read(binaryProtocol);

                // A notification without a message part is dropped with no sync.
                if (!message.isSetMessageNotification()) {
                    log.error("RealTimeNotification didn't have a message notification, dropping [][][][][][][][][][][][][][][][][][][][][[][]", null);
                    return;
                }

                MessageNotification msgNotification = message.getMessageNotification();
                if (msgNotification.isSetSyncChunk() || msgNotification.isSetPreviousEventId()) {
                    // The notification is stored before the job is enqueued, so the sync service
                    // can find it with takeNotification as soon as the job runs.
                    int localId = requestCount++;
                    pendingNotifications.put(localId, msgNotification);

                    Intent i = new Intent();
                    AppComponents.accountManager().putAccountExtra(i, account);
                    i.setAction("com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION");
                    i.putExtra("EXTRA_LOCAL_NOTIFICATION_ID", localId);
                    EvernoteJobIntentService.enqueueWork(MessageSyncService.class, i);

                    log.info("Successfully processed message", null);
                } else {
                    // For some reason we don't have a sync chunk or previousEventId
                    log.warn("empty MessageNotification received, will just sync !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                    MessageSyncService.startSync(account);
                }
            } catch (Throwable e) {
                log.error("Error Processing message so will sync messages [][][][][][][][][][][][][][][][][][][][][[][]", e);
                MessageSyncService.startSync(account);
            }
        }
        finally {
            // Runs on every return path above. Releasing only when no other task is waiting keeps
            // the lock held for queued bundles. enqueue acquires under the same lock before
            // executing, so a bundle queued during this check is seen. The lock is not reference
            // counted, so one release frees it however many times it was acquired.
            synchronized (lock) {
                if (executor.getQueue().isEmpty()) {
                    wakeLock.release();
                }
            }
        }
    }


    public void enqueue(final Bundle extras){
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake: pushMessageProcessor");
                wakeLock.setReferenceCounted(false);
                // The 30 second timeout ends the hold even if processing never reaches its
                // release.
                wakeLock.acquire(30000);  //Keep the lock for up to 30 seconds
            } else if (!wakeLock.isHeld()) {
                wakeLock.acquire(30000);
            }

            // Submitted while holding lock, so the task is already queued before any running
            // task's final queue check can see an empty queue.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    processMessage(extras);
                }
            });
        }
    }

}
