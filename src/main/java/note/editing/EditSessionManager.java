/*
 * Process-wide singleton that serializes note editing per guid with one ReentrantLock each, and
 * keeps a registry of open Draft objects by guid. Both maps are guarded by the instance monitor,
 * but lockEditing and tryLockEditing wait on a note lock outside it, so one blocked editor does
 * not stall the registry. getLock creates lock entries on demand, and unlockEditing2 drops them
 * once nobody holds or waits. After each acquisition, keepLock checks that the lock taken is still
 * the registered one. Each successful lock call must be matched by an unlock from the same thread.
 */
package note.editing;

import com.evernote.note.composer.draft.Draft;
import com.evernote.ui.helper.AppLoggerHolder;
import com.evernote.util.CrashReporter;

import logging.Logger2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class EditSessionManager {

    protected static final Logger2 LOG = new Logger2(EditSessionManager.class.getSimpleName(), null);

    private static EditSessionManager instance = null;

    /**
     * One lock per guid in use; getLock and keepLock add entries, and only unlockEditing2 removes
     * them.
     */
    private final Map<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();

    private final Map<String, Draft> drafts = new HashMap<String, Draft>();

    private EditSessionManager() {
    }

    private static final String className = EditSessionManager.class.getName();

    // Describes the first stack frame outside this class, for logging.
    private String callerLocation() {
        for (StackTraceElement elem : (new Exception().getStackTrace())) {
            String callerClassName = elem.getClassName();
            if (!className.equals(callerClassName)) {
                return callerClassName + "." + elem.getMethodName() + " at line "
                        + Integer.toString(elem.getLineNumber());
            }
        }
        return "";
    }

    public static synchronized EditSessionManager getInstance() {
        if (instance == null) {
            instance = new EditSessionManager();
        }
        return instance;
    }

    /**
     * The monitor makes lookup and creation atomic, so concurrent callers for one guid share a
     * single lock.
     */
    private synchronized ReentrantLock getLock(String guid) {
        ReentrantLock lock = locks.get(guid);
        if (lock == null) {
            LOG.debug("Creating lock", null);
            lock = new ReentrantLock();
            locks.put(guid, lock);
        }
        return lock;
    }

    /**
     * Called with the lock held: true when it is still the lock kept for guid, keeping it again
     * if the entry was removed meanwhile; otherwise releases it and returns false.
     */
    private synchronized boolean keepLock(String guid, ReentrantLock lock) {
        // A missing entry means unlockEditing2 removed it after the previous holder released it
        // and before this thread queued. Putting the held lock back lets later callers find it and
        // wait on it.
        ReentrantLock current = locks.get(guid);
        if (current == null) {
            locks.put(guid, lock);
            return true;
        }
        if (current == lock) {
            return true;
        }
        // A newer lock is registered for this guid, so holding this stale one would exclude
        // nobody; it is released and the caller retries.
        lock.unlock();
        return false;
    }

    /**
     * <p>Attempts to get the <code>Draft</code> for the provided guid or <code>null</code> if no
     * draft with the provided guid exists.
     */
    public synchronized Draft getDraft(String guid) {
        return drafts.get(guid);
    }

    public synchronized boolean hasLocks() {
        return !locks.isEmpty();
    }

    public synchronized boolean hasDrafts() {
        return !drafts.isEmpty();
    }

    public synchronized boolean hasDraft(String guid) {
        return drafts.containsKey(guid);
    }

    /**
     * Reports no result: a timeout or interrupt is only logged, and any exception is printed and
     * swallowed.
     */
    public void lockEditing(String guid) {
        try {
            ReentrantLock lock = getLock(guid);
            String location = callerLocation();
            LOG.debug("lockEditing - acquiring lock for: " + guid + " count: " + lock.getHoldCount() +
                    ", caller: " + location, null);

            // The timed wait stays bounded (see AppLoggerHolder.useTimedLock): after 3000 ms, or
            // when interrupted, the method returns without the lock and logs that it did.
            boolean acquired = waitForLock(lock);
            // Retries with the registered lock until keepLock accepts the one taken or a wait
            // fails.
            while (acquired && !keepLock(guid, lock)) {
                lock = getLock(guid);
                acquired = waitForLock(lock);
            }
            if (!acquired) {
                LOG.debug("lockEditing - NOT acquired lock for: " + guid + ", caller: " + location, null);
                return;
            }

            LOG.debug("lockEditing - ACQUIRED lock for: " + guid + " count: " + lock.getHoldCount() +
                    ", caller: " + location, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Waits at most 3000 ms with the timed lock; false on timeout or interrupt (flag kept). */
    private static boolean waitForLock(ReentrantLock lock) {
        if (!AppLoggerHolder.useTimedLock()) {
            lock.lock();
            return true;
        }
        try {
            return lock.tryLock(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Lock in a predictable sequence to avoid deadlock
     */
    public void lockBoth(String guid1, String guid2) {
        // The larger guid is locked first, so "a" and "b" lock "b" then "a" in either argument
        // order. Equal guids take the same reentrant lock twice, which then needs two unlocks.
        if (guid1.compareTo(guid2) <= 0) {
            String tmp = guid1;
            guid1 = guid2;
            guid2 = tmp;
        }
        lockEditing(guid1);
        lockEditing(guid2);
    }

    /**
     * The check runs before the put, so at 500 drafts even re-registering an existing guid throws.
     * Below that limit, an existing entry is replaced.
     */
    public synchronized void registerDraft(Draft draft, String guid) throws Exception {
        final int TOTAL_LOCKS_DRAFTS_MAX = 500;
        if (drafts.size() >= TOTAL_LOCKS_DRAFTS_MAX) {
            throw new Exception("Max editing session limit reached");
        }
        drafts.put(guid, draft);
    }

    public synchronized void rekeyDraft(String oldGuid, String newGuid) throws Exception {
        // An existing draft under newGuid is overwritten; equal guids leave the map unchanged.
        Draft draft = drafts.remove(oldGuid);
        if (draft == null) {
            throw new Exception("Guid not found");
        }
        drafts.put(newGuid, draft);
    }

    /**
     * Always uses a timed wait and returns the outcome. The timeout applies to each attempt, so
     * retries after a stale lock can wait longer in total. A timeout of zero or less does not
     * wait, and an interrupt returns false.
     */
    public boolean tryLockEditing(String guid, long timeOutMS) {
        try {
            ReentrantLock lock = getLock(guid);
            boolean acquired = lock.tryLock(timeOutMS, TimeUnit.MILLISECONDS);
            while (acquired && !keepLock(guid, lock)) {
                lock = getLock(guid);
                acquired = lock.tryLock(timeOutMS, TimeUnit.MILLISECONDS);
            }
            String location = callerLocation();
            if (acquired) {
                LOG.debug("tryLockEditing - successfully acquired lock for: " +
                        guid + " count: " + lock.getHoldCount() +
                        ", caller: " + location, null);
            } else {
                LOG.debug("tryLockEditing - failed to acquire lock for: " +
                        guid + " count: " + lock.getHoldCount() +
                        ", caller: " + location, null);
            }
            return acquired;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Also returns true when guid has no lock, since unlockEditing2 only reports that case to
     * CrashReporter. It returns false when unlockEditing2 throws, e.g. when ReentrantLock.unlock
     * is called from a thread that does not hold the lock.
     */
    public synchronized boolean tryUnlockEditing2(String guid) {
        boolean success;
        try {
            unlockEditing2(guid);
            success = true;
        } catch (Exception e) {
            LOG.error("tryUnlockEditing(): " + guid + " failed", e);
            success = false;
        }
        return success;
    }

    public synchronized void unlockEditing2(String guid) throws IOException {

        ReentrantLock lock = locks.get(guid);
        if (lock == null) {
            CrashReporter.reportRuntimeException(new IllegalStateException("trying to unlock which was not locked"));
            return;
        }

        // Releases one hold; at a hold count of 2 the lock stays held and stays registered.
        lock.unlock();
        LOG.debug("unlockEditing() - for: " +
                guid + ", hold count: " + lock.getHoldCount() +
                ", caller: " + callerLocation(), null);
        // Drops the entry only when nobody holds or waits on it. A thread that fetched this lock
        // but has not queued yet is handled by keepLock re-registering it.
        if (!lock.isLocked() && lock.getHoldCount() <= 0 && !lock.hasQueuedThreads()) {
            locks.remove(guid);
        }
    }

    public synchronized void removeDraft(String guid) {
        drafts.remove(guid);
    }

    /**
     * Looks the draft up with resourceGuid as the key and returns whether one was found; an
     * IOException from updateNote3 propagates.
     */
    public synchronized boolean updateDraftResource(int reason, String resourceGuid, String resourceHash)
            throws IOException {
        Draft draft = drafts.get(resourceGuid);
        if (draft != null) {
            draft.updateNote3(reason, resourceGuid, resourceHash);
        }
        return draft != null;
    }

    // ---- the names callers use for the same operations ----

    /** Same as {@link #unlockEditing2}, with failures logged instead of thrown. */
    public void unlockEditing(String guid) {
        try {
            unlockEditing2(guid);
        } catch (Exception e) {
            LOG.error("unlockEditing(): " + guid + " failed", e);
        }
    }

    /** Same as {@link #tryUnlockEditing2}. */
    public boolean tryUnlockEditing(String guid) {
        return tryUnlockEditing2(guid);
    }

    /**
     * lock, lockNote and acquire all forward to lockEditing; unlock, unlockNote and release
     * forward to unlockEditing.
     */
    public void lock(String guid) {
        lockEditing(guid);
    }

    public void unlock(String guid) {
        unlockEditing(guid);
    }

    public void lockNote(String guid) {
        lockEditing(guid);
    }

    public void unlockNote(String guid) {
        unlockEditing(guid);
    }

    public void acquire(String guid) {
        lockEditing(guid);
    }

    public void release(String guid) {
        unlockEditing(guid);
    }

    /** True while some thread holds the edit lock of this guid. */
    public synchronized boolean isLocked(String guid) {
        ReentrantLock lock = locks.get(guid);
        return lock != null && lock.isLocked();
    }

    /**
     * Moves the draft held under oldGuid to newGuid and tells it its new guid and update sequence
     * number. Returns false when no draft is held under oldGuid.
     */
    public synchronized boolean renameDraft(int usn, String oldGuid, String newGuid) {
        Draft draft = drafts.get(oldGuid);
        if (draft == null) {
            return false;
        }
        // Equal guids leave the map alone, but updateNote3 still runs and true is returned.
        if (!oldGuid.equals(newGuid)) {
            drafts.remove(oldGuid);
            drafts.put(newGuid, draft);
        }
        try {
            draft.updateNote3(usn, oldGuid, newGuid);
        } catch (IOException e) {
            LOG.error("renameDraft(): " + oldGuid + " -> " + newGuid + " failed", e);
        }
        return true;
    }

    /** Moves the draft held under oldGuid to newGuid; false when there is none. */
    public synchronized boolean renameDraft(String oldGuid, String newGuid) {
        // Works like rekeyDraft but returns false for a missing draft instead of throwing; a draft
        // already under newGuid is overwritten.
        Draft draft = drafts.remove(oldGuid);
        if (draft == null) {
            return false;
        }
        drafts.put(newGuid, draft);
        return true;
    }
}
