/*
 * Serializes work per note guid with one reentrant lock per guid, kept in a map created on demand.
 * A lock stays in the map only while it is held or awaited. The map and the guid-update calls
 * share the instance monitor, but a thread waits for a guid lock outside that monitor. Callers
 * pair lockGuid with unlockGuid on the same thread.
 */
package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteSyncHelper;


import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateGuidLocks {

    protected static final Logger2 LOGGER = new Logger2(UpdateGuidLocks.class.getSimpleName(), null);

    /**
     * Read and changed only while holding the instance monitor.
     */
    private HashMap<String, ReentrantLock> guidLocks = new HashMap<>();

    private static class InstanceHolder {
        /**
         * The holder class builds the singleton on first getInstance call, and class loading makes
         * that thread-safe.
         */
        protected static final UpdateGuidLocks INSTANCE = new UpdateGuidLocks();
    }

    public static UpdateGuidLocks getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Emits the updated guid for the given guid on the io scheduler, or an empty string on error.
     */
    public Single<String> getUpdateGuidObservable2(@NonNull final BaseAccount account, @NonNull final String guid) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getUpdateGuid(account, guid);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                LOGGER.warn("getUpdateGuidObservable() error: ", throwable);
                // Callers receive an empty string on any failure, so they must treat "" as no
                // result.
                return "";
            }
        });
    }

    /**
     * Shares the instance monitor with storeUpdateGuid and the lock-map bookkeeping, so these
     * calls run one at a time.
     */
    public synchronized String getUpdateGuid(@Nullable BaseAccount account, String guid) {
        return EvernoteService.getUpdatedGuid(account, guid, 0);
    }

    public void lockGuid(String guid) {
        ReentrantLock guidLock = null;
        synchronized (this) {
            guidLock = guidLocks.get(guid);
            if (guidLock == null) {
                guidLock = new ReentrantLock();
                guidLocks.put(guid, guidLock);
            }
        }
        // The lock is taken outside the monitor. A thread blocked here while holding the monitor
        // would stop the owner from reaching unlockGuid.
        guidLock.lock();
        synchronized (this) {
            // A thread that looked up the lock but had not yet queued on it can get a lock that
            // unlockGuid has already removed, because unlockGuid saw no queued threads. The
            // identity check catches this case.
            if (guidLocks.get(guid) == guidLock) {
                return;
            }
        }
        // The entry was removed before this thread acquired it; retry with the current lock.
        guidLock.unlock();
        // Each retry adds a stack frame. Every retry looks up or creates the lock that is now in
        // the map.
        lockGuid(guid);
    }

    /** Same as {@link #lockGuid(String)}. */
    public void lock(String guid) {
        lockGuid(guid);
    }

    /** Same as {@link #unlockGuid(String)}. */
    public void unlock(String guid) throws IOException {
        unlockGuid(guid);
    }

    /** Same as {@link #getUpdateGuid(BaseAccount, String)}: the guid after any server-side guid update. */
    public String getCurrentGuid(@Nullable BaseAccount account, String guid) {
        return getUpdateGuid(account, guid);
    }

    /** Same as {@link #getUpdateGuid(BaseAccount, String)}. */
    public String resolveGuid(@Nullable BaseAccount account, String guid) {
        return getUpdateGuid(account, guid);
    }

    public synchronized void storeUpdateGuid(@NonNull BaseAccount account, String guid, String newGuid) {
        NoteSyncHelper.addGuidUpdate2(account, guid, newGuid, 0);
    }

    public synchronized void unlockGuid(String guid) throws IOException {
        ReentrantLock guidLock = guidLocks.get(guid);
        if (guidLock == null) {
            // Unlocking a guid that has no map entry is reported as an IOException.
            throw new IOException("trying to unlock which was not locked");
        }
        boolean hasQueuedThread = guidLock.hasQueuedThreads();
        guidLock.unlock();

        // After a reentrant double lock, one unlock leaves isLocked true, so the entry stays. The
        // entry is removed only when the lock is free and no thread was waiting before the unlock.
        if (!guidLock.isLocked() && !hasQueuedThread) {
            guidLocks.remove(guid);
        }
    }
}
