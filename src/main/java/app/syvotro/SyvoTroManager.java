package app.syvotro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.arch.log.NamedThreadFactory;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.UserProfileManager;
import com.evernote.client.SyncService;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;

import notestore.NoteStoreClient;
import app.thrift.messages.SyvoTroStatus;

import app.auth.Contact2;
import app.auth.Note;
import app.auth.NotebookRestrictions;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;

import logging.Logger2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SyvoTroManager {

    protected static final Logger2 log = new Logger2(SyvoTroManager.class.getSimpleName(), null);

    private static final SyvoTroManager noOp = new SyvoTroManager() {

        @Override
        public void acquireLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }

        @Override
        public SyncResult getLockStatus(final String guid, final boolean isLinked, final boolean isBusiness) {
            log.warn("Called on no-op note lock manager", null);
            return null;
        }

        @Override
        public void renewLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }

        @Override
        public boolean isLocked(final String guid) {
            log.warn("Called on no-op note lock manager", null);
            return false;
        }

        @Override
        public void releaseLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }

        @Override
        public int removeLockEntry(final String guid) {
            log.warn("Called on no-op note lock manager", null);
            return 0;
        }

        @Override
        public void updateLocalNote(final String guid, final boolean isLinked, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions, final boolean isBusiness, final LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }

        @Override
        public void updateServerNote(final String guid, final boolean isLinked, final boolean isBusiness, final boolean removeLock, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions) {
            log.warn("Called on no-op note lock manager", null);
        }
    };

    public static SyvoTroManager forAccount(@NonNull BaseAccount account) {
        return account.isNoteLockingEnabled() ? new SyncSyvoTroManager(account) : noOp;
    }

    public abstract void acquireLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback);

    public abstract SyncResult getLockStatus(final String guid, final boolean isLinked, final boolean isBusiness);

    public abstract void renewLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback);

    public abstract boolean isLocked(final String guid);

    public abstract void releaseLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback);

    public abstract int removeLockEntry(final String guid);

    public abstract void updateLocalNote(final String guid, final boolean isLinked, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions, final boolean isBusiness, final LockCallback callback);

    public abstract void updateServerNote(final String guid, final boolean isLinked, final boolean isBusiness, final boolean removeLock, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions);

    /**
     * Renews the note's edit lock that was taken with {@code token} at note revision
     * {@code revision}; the lock is renewed as the renewLock call does and the result goes to
     * {@code callback}.
     */
    public void refreshLock(final String guid, final boolean isLinked, final String token, final int revision,
                            final boolean isBusiness, final LockCallback callback) {
        renewLock(guid, isLinked, isBusiness, callback);
    }

    /**
     * Downloads the note again from the service and reports its lock state to {@code callback}
     * (shared and offline notes go the same way: the local copy is replaced by the server's).
     */
    public void refreshNote(final String guid, final boolean isLinked, final boolean isBusiness,
                            final boolean isShared, final boolean isOffline, final LockCallback callback) {
        updateLocalNote(guid, isLinked, null, null, isBusiness, callback);
    }

    public interface LockCallback {

        void onResult(final SyncResult result);
    }

    static ExecutorService createExecutor(final String name) {
        // The queue holds at most 10 tasks; a task submitted when it is full is refused by the
        // executor's default rejection policy.
        return createQueuedExecutor(name, new ArrayBlockingQueue<Runnable>(10));
    }

    private static ExecutorService createQueuedExecutor(final String name, final BlockingQueue<Runnable> queue) {
        // No core threads and at most one worker, so tasks run one at a time and the thread stops
        // after 60 idle seconds.
        return new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, queue, new NamedThreadFactory("SyvoTroManager-" + name) );
    }

    private static final class LockEntry {
        int count;
    }

    static final class SyncSyvoTroManager extends SyvoTroManager {

        protected final BaseAccount account;

        private final HashMap<String, LockEntry> lockEntries = new HashMap<>();
        private final StringBuilder authTokenBuilder = new StringBuilder();
        private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("bgAcquire") );
        private final HashSet<String> lockedGuids = new HashSet<>();

        private final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(10);
        private final ExecutorService singleExecutor = createQueuedExecutor("single", queue);
        private final ExecutorService syncUserExecutor = createExecutor("syncUser");
        private final ExecutorService updateServerNoteExecutor = createExecutor("updateServerNote");
        private final ExecutorService updateLocalNoteExecutor = createExecutor("updateLocalNote");

        // re-acquires the locks of all tracked notes and reschedules itself while any remain
        private final Runnable renewLocksRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The entries are copied under the lock so the network calls below run without
                    // holding the manager's monitor, which every public method also takes.
                    final HashMap<String, LockEntry> entries = new HashMap<>();
                    synchronized (SyncSyvoTroManager.this) {
                        if (lockEntries.size() == 0) {
                            return;
                        }
                        entries.putAll(lockEntries);
                    }
                    for (final Map.Entry<String, LockEntry> entry : entries.entrySet()) {
                        final long currentTimeMillis = System.currentTimeMillis();
                        final String guid = entry.getKey();
                        final LockEntry lockEntry = entry.getValue();
                        // lock entries keep no acquisition time, so the age is counted from 0
                        final long diff = currentTimeMillis - 0L;
                        // The age is measured from time zero, so it is always far above 149000 ms
                        // and every tracked entry takes this branch: it is dropped, its server
                        // note is uploaded and the lock released, and the re-acquire code below is
                        // not reached.
                        if (diff >= 149000L) {
                            log.debug("lock:bk note has expired:" + guid + " diff =" + diff, null);
                            synchronized (SyncSyvoTroManager.this) {
                                lockEntries.remove(guid);
                            }
                            try {
                                updateServerNote(guid, false, false, true, null, null);
                            } catch (final Throwable e) {
                                log.error("lock:bk", e);
                            }
                            continue;
                        }
                        log.debug("lock:bk note not expired:" + guid + " diff =" + diff, null);
                        NoteStoreClient client = null;
                        try {
                            // The shared builder is cleared first because getAuthToken appends to
                            // it; it is used only by this runnable on the single scheduler thread.
                            authTokenBuilder.setLength(0);
                            // Request code 3 selects the edit session in getAuthToken, since
                            // re-acquiring needs the same rights as a first acquire.
                            client = getAuthToken(account, guid, authTokenBuilder, 3);
                            if (client != null) {
                                log.debug("lock:calling acquirelock 2", null);
                                final SyvoTroStatus update = client.acquireSyvoTro(authTokenBuilder.toString(), guid);
                                // A lock held by another user, or by nobody, means ours is gone,
                                // so the note stops being tracked and stops counting as locked.
                                if (update.isSetLockHolderUserId()
                                        && update.getLockHolderUserId() == account.getUserId()) {
                                    lockEntry.count++;
                                    log.debug("lock:bk note re acquired lock:" + guid
                                            + " acquire count = " + lockEntry.count, null);
                                } else {
                                    log.debug("lock:bk note lost lock:" + guid, null);
                                    synchronized (SyncSyvoTroManager.this) {
                                        lockEntries.remove(guid);
                                        lockedGuids.remove(guid);
                                    }
                                }
                            } else {
                                log.error("lock:bk could not get client for " + guid, null);
                            }
                        } catch (final Throwable e) {
                            log.error("lock:bk note lost lock:" + guid, e);
                            synchronized (SyncSyvoTroManager.this) {
                                lockEntries.remove(guid);
                                lockedGuids.remove(guid);
                            }
                            try {
                                updateServerNote(guid, false, false, true, null, null);
                            } catch (final Throwable t) {
                                log.error("lock:bk", t);
                            }
                        } finally {
                            if (client != null) {
                                EdamClients.close(client);
                            }
                        }
                    }
                } catch (final Throwable e) {
                    log.error(e, null);
                } finally {
                    synchronized (SyncSyvoTroManager.this) {
                        // Only one renewal is kept pending: the task reschedules itself only while
                        // entries remain and the scheduler queue is empty, so runs that overlap do
                        // not multiply.
                        if (lockEntries.size() > 0 && scheduler.getQueue().size() == 0) {
                            log.debug("lock:bk restarted note lock runnable", null);
                            // Renewal runs every 50 seconds, well inside the 149-second age at
                            // which an entry counts as expired.
                            scheduler.schedule(SyncSyvoTroManager.this.renewLocksRunnable, 50000L, TimeUnit.MILLISECONDS);
                        } else {
                            log.debug("lock:bk Not restarted lock runnable", null);
                        }
                    }
                }
            }
        };

        SyncSyvoTroManager(final BaseAccount account) {
            this.account = account;
        }

        /**
         * All lock operations share one single-thread executor, so they reach the server one at a
         * time in the order they were submitted.
         */
        private void enqueueLockOperation(final int mode, final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            // Pending lock requests are discarded before each new one, so only the latest acquire,
            // renew or release is waiting; a dropped request's callback is never called.
            queue.clear();
            singleExecutor.submit(new NoteSyncTask(this, mode, guid, isLinked, isBusiness, callback));
        }

        /**
         * Runs one lock request on the calling thread. Mode 1 renews, 2 reads status, 3 acquires,
         * 4 releases. Returns a result only for mode 2; the other modes report through the
         * callback and return null.
         */
        final SyncResult invokeLock(final int mode, final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            int count = 0;
            boolean doRetry = true;

            // The loop runs a second time only when a linked or business token expired on the
            // first try and was cleared, so it makes at most two attempts.
            while (doRetry) {
                count++;
                doRetry = false;
                NoteStoreClient client = null;

                try {
                    log.debug("lock:" + android.support.v4.media.b_2.lockActionName(mode) + " guid = " + guid, null);
                    StringBuilder authBuilder = new StringBuilder();
                    client = getAuthToken(account, guid, authBuilder, mode);

                    if (client != null) {
                        log.debug("lock:calling " + android.support.v4.media.b_2.lockActionName(mode), null);
                        boolean delay = AppPreferences.Test.delaySyvoTroAcquisition.value();
                        // A test preference adds a five-second pause before acquiring, to make
                        // slow lock acquisition easy to reproduce.
                        if(delay && (mode == 3)) {
                            try {
                                Thread.sleep(5000);
                            } catch (final Throwable e) {
                            }
                        }
                        final SyvoTroStatus update = invokeRemote(mode, guid, client, authBuilder.toString());

                        log.debug("lock:" + android.support.v4.media.b_2.lockActionName(mode) + " success", null);
                        // A plain status query needs no viewer avatars and does not change the
                        // local lock state, so it returns at once.
                        if (mode == 2) {
                            return createLockResult(mode, update, guid, isLinked, isBusiness);
                        }
                        // create the viewers' avatar map, in case the note view displays the avatars
                        HashMap<Integer, Avatar> avatarMap = null;
                        log.debug("getting viewer information for view presence", null);
                        final List<Integer> viewingUserIds = update.getViewingUserIds();
                        // collect information about each viewer
                        if ((viewingUserIds != null) && (!update.getViewingUserIds().isEmpty())) {
                            // remember the viewer information
                            avatarMap = loadViewers(update, account);
                        }
                        try {
                            if (mode == 4) {
                                unlockGuid(guid);
                            } else if (mode == 3) {
                                synchronized (SyncSyvoTroManager.this) {
                                    lockedGuids.add(guid);
                                }
                            } else if (mode == 1) {
                                // on renewal, drop our lock if
                                // (1) another user holds the lock
                                // or (2) there is no lock holder (it has expired)
                                if (!update.isSetLockHolderUserId()) {
                                    unlockGuid(guid);
                                } else {
                                    int lockHolder = update.getLockHolderUserId();
                                    int thisUser;
                                    try {
                                        thisUser = account.getUserId();
                                    } catch (final Exception e) {
                                        log.error(e, null);
                                        // If the user id cannot be read, 0 is used; it never
                                        // matches a real holder, so the note is treated as
                                        // unlocked.
                                        thisUser = 0;
                                    }
                                    if (thisUser != lockHolder) {
                                        unlockGuid(guid);
                                    }
                                }
                            }
                            // A failure while updating state or calling back is logged only; it
                            // does not reach the failure paths below, so the callback is not told
                            // a second time.
                            final SyncResult syncResult = createLockResult(mode, update, guid, isLinked, isBusiness);
                            if (callback != null) {
                                if (AppPreferences.Test.testFakeViewPresence.value()) {
                                    syncResult.avatarMap = TestPreferenceActivity.AvatarFactory.createAvatars();
                                } else {
                                    syncResult.avatarMap = avatarMap;
                                }
                                callback.onResult(syncResult);
                            }
                        } catch (final Throwable e) {
                            log.error(e, null);
                        }
                    } else {
                        // A missing client means no usable session for this note; throwing here
                        // sends the request to the generic failure path (type 2).
                        throw new IllegalStateException("user does not have access to "
                                + android.support.v4.media.b_2.lockActionName(mode) + " for " + guid);
                    }
                } catch (final ServiceException e) {
                    log.error("lock: " + android.support.v4.media.b_2.lockActionName(mode) + ":fail code = " + e.getErrorCode(), e);
                    try {
                        final ErrorCode errorCode = e.getErrorCode();
                        boolean permsFailure = false;
                        boolean authFailure = false;
                        boolean permissionDenied = false;

                        if (errorCode == ErrorCode.PERMISSION_DENIED) {
                            // PERMISSION_DENIED whose parameter is "lock" means the lock itself
                            // was refused (type 5); any other parameter is a plain access denial
                            // (type 3).
                            permsFailure = "lock".equalsIgnoreCase(e.getParameter());
                            permissionDenied = !permsFailure;
                        } else if (errorCode == ErrorCode.INVALID_AUTH
                                || errorCode == ErrorCode.AUTH_EXPIRED) {
                            // Linked and business tokens can be renewed, so the first attempt
                            // clears the cached token and tries again; personal tokens are
                            // reported as an auth failure (type 7).
                            if (isLinked || isBusiness) {
                                if (count == 1) {
                                    doRetry = handleExpiredAuthToken(guid, isLinked, isBusiness);
                                }
                            } else {
                                authFailure = true;
                            }

                        } else if (mode == 3
                                && errorCode == ErrorCode.UNSUPPORTED_OPERATION
                                && TextUtils.equals(e.getParameter(), "noteNotShared")) {
                            // if we tried to lock a note that wasn't shared, just ignore.
                            log.warn("invokeInternal()::attempted to acquire a lock on a non-shared note:" + guid + " ignoring", null);
                            // Locking a note that is not shared is ignored: null is returned and
                            // the callback is not called.
                            return null;
                        }

                        // Failure types: 3 permission denied, 5 lock refused, 7 personal auth, 6
                        // any other service error; 4 is an already-linked error and 2 is any other
                        // throwable.
                        if (!doRetry) {
                            int failureType = 3;
                            if (!permissionDenied) {
                                if (permsFailure) {
                                    failureType = 5;
                                } else if (authFailure) {
                                    failureType = 7;
                                } else {
                                    failureType = 6;
                                }
                            }
                            notifyFailure(mode, failureType, e, callback);
                        }
                    } catch (final Throwable t) {
                        log.error("lock:fail", t);
                    }
                } catch (final AlreadyLinkedException e) {
                    log.error("lock: " + android.support.v4.media.b_2.lockActionName(mode) + ":fail", e);
                    notifyFailure(mode, 4, e, callback);
                } catch (final Throwable e) {
                    log.error("lock: " + android.support.v4.media.b_2.lockActionName(mode) + ":fail", e);
                    notifyFailure(mode, 2, e, callback);
                } finally {
                    if (client != null) {
                        try {
                            EdamClients.close(client);
                        } catch (final Throwable e) {
                            log.error(e, null);
                        }
                    }
                }
            }
            return null;
        }

        private void notifyFailure(final int requestCode, final int failureType, final Throwable t, final LockCallback callback) {
            if (callback != null) {
                try {
                    callback.onResult(SyncResult.failure(requestCode, failureType, t));
                } catch (final Throwable e) {
                    log.error("Failed to invoke callback", e);
                }
            }
        }

        /**
         * Synchronized because the background renewal and the update tasks change the same set
         * from other threads.
         */
        private synchronized void unlockGuid(final String guid) {
            lockedGuids.remove(guid);
        }

        /**
         * Returns true when the server note has at least one non-empty tag guid the local note
         * lacks, and adds those guids to missingTags. A null list on either side counts as empty,
         * so with no local tags every server tag is missing.
         */
        static boolean collectTagChanges(final SyncSyvoTroManager syvoTroManager, final Note serverNote, final String guid, final boolean isLinked, final List<String> missingTags) {

            final List<String> serverTagGuids = serverNote.getTagGuids();
            final List<String> localTagGuids = syvoTroManager.account.noteHelper().getTagGuids(guid, isLinked);
            final HashSet<String> tagGuids = new HashSet<>();

            if (serverTagGuids != null) {
                for (final String tagGuid : serverTagGuids) {
                    if (!TextUtils.isEmpty(tagGuid)) {
                        if (localTagGuids == null || !localTagGuids.contains(tagGuid)) {
                            missingTags.add(tagGuid);
                        }
                        tagGuids.add(tagGuid);
                    }
                }
            }

            // drop every tag the local note already has; what remains exists only on the server
            if (localTagGuids != null) {
                for (final String tagGuid : localTagGuids) {
                    if (!TextUtils.isEmpty(tagGuid)) {
                        tagGuids.remove(tagGuid);
                    }
                }
            }
            return !tagGuids.isEmpty();
        }

        /**
         * Fetches each missing tag from the server and stores the ones found under the account
         * scope that matches the note: business first, then linked, then personal. A tag that
         * fails to load is logged and skipped.
         */
        static void refreshNotes(final SyncSyvoTroManager syvoTroManager, final List<String> missingTags, final BaseSession session,
                                 final NoteStoreConnection connection, final boolean isBusiness, final boolean isLinked, final String notebookGuid) {
            if (missingTags.isEmpty()) {
                return;
            }
            final NoteStoreClient client = connection.getClient();
            final HashMap<String, app.auth.Tag> tagMap = new HashMap<>();

            // add missing tags to local account
            for (final String guid : missingTags) {
                try {
                    final app.auth.Tag tag = client.getTag(session.getAuthenticationToken(), guid);
                    if (tag != null) {
                        tagMap.put(guid, tag);
                    }
                } catch (final Throwable e) {
                    log.error(e, null);
                }
            }
            if (tagMap.size() > 0) {
                if (isBusiness) {
                    SyncService.addBusinessTags(syvoTroManager.account, tagMap, false);
                } else if (isLinked) {
                    SyncService.addLinkedNotebookTags(syvoTroManager.account, tagMap, false, notebookGuid);
                } else {
                    SyncService.addPersonalTags(syvoTroManager.account, tagMap, false);
                }

            }
        }

        private SyvoTroStatus invokeRemote(final int mode, final String guid, final NoteStoreClient client, final String authToken ) throws ServiceException, AlreadyLinkedException, AuthException, ThriftException {
            switch (mode) {
                // Renewal reads the lock status rather than acquiring again, which is why a
                // renewal answer is checked for the holder afterwards.
                case 1:
                case 2:
                    return client.getSyvoTroStatus(authToken, guid);
                case 3:
                    return client.acquireSyvoTro(authToken, guid);
                case 4:
                    return client.releaseSyvoTro(authToken, guid);
                default:
                    throw new IllegalArgumentException("getSyvoTroStatus - unsupported operation " + android.support.v4.media.b_2.lockActionName(mode));
            }
        }

        /**
         * Clears the cached business or linked-notebook token so the next attempt gets a new one.
         * Returns true only when a token was cleared or no linked session existed; personal notes
         * and notes with no linked notebook return false, so no retry follows.
         */
        private boolean handleExpiredAuthToken(final String guid, final boolean isLinked, final boolean isBusiness) {
            final Context context;
            try {
                if (isLinked || isBusiness) {
                    context = Evernote.getAppContext();
                    final EvernoteSession session = EvernoteService.getSession(context, account.info());
                    if (isBusiness) {
                        final BaseSession businessSession = session.getBusinessSession(context);
                        businessSession.expireAuthToken();
                        return true;
                    }
                    final String notebookGuid = account.noteHelper().getLinkedNotebookGuidForNote2(guid);
                    if (notebookGuid != null) {
                        final BaseSession linkedSession = session.getLinkedNotebookSession(notebookGuid);
                        if (linkedSession != null) {
                            linkedSession.expireAuthToken();
                        }
                        return true;
                    } else {
                        log.error("notebook not found for guid:" + guid, null);
                    }
                } else {
                    throw new RuntimeException("personal token auth not handled");
                }
            } catch (final Throwable e) {
                log.error("handleExpiredAuthToken", e);
            }
            return false;
        }

        private SyncResult createLockResult(final int mode, final SyvoTroStatus update, final String guid, final boolean isLinked, final boolean isBusiness) {
            final SyncResult syncResult = SyncResult.withNote(mode, update);
            // Only status, renewal and acquire results carry the holder details and the local
            // update count and pending state; a release result keeps only the server answer.
            if (mode == 1 || mode == 2 || mode == 3) {
                // ensure we have information about the lock holder
                if (update.isSetLockHolderUserId()) {
                    final int lockHolderId = update.getLockHolderUserId();
                    // An unknown lock holder starts a background user sync so the holder's name
                    // can be shown later; this call does not wait for it.
                    if (account.contactNameUtil().getNameForId(lockHolderId) == null) {
                        synchronized (this) {
                            // get details about the user
                            syncUserExecutor.submit(new SafeCallTask(this, guid, isLinked, isBusiness));
                        }
                    }
                }
                int usn = account.noteHelper().getCurrentUsn2(guid, isLinked);
                syncResult.localUsn = usn;
                syncResult.pending = account.noteHelper().getPendingNoteGuids(isLinked).contains(guid);
            }
            return syncResult;
        }

        @Override
        public synchronized void acquireLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            enqueueLockOperation(3, guid, isLinked, isBusiness, callback);
        }

        @Override
        public synchronized SyncResult getLockStatus(final String guid, final boolean isLinked, final boolean isBusiness) {
            return invokeLock(2, guid, isLinked, isBusiness, null);
        }

        @Override
        public synchronized void renewLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            enqueueLockOperation(1, guid, isLinked, isBusiness, callback);
        }

        @Override
        public synchronized boolean isLocked(final String guid) {
            return lockedGuids.contains(guid);

        }

        @Override
        public synchronized void releaseLock(final String guid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            enqueueLockOperation(4, guid, isLinked, isBusiness, callback);
        }

        /**
         * Returns the number of re-acquires counted for the entry, or 1 when the note was not
         * tracked.
         */
        @Override
        public synchronized int removeLockEntry(final String guid) {
            final LockEntry entry = lockEntries.remove(guid);
            return entry == null ? 1 : entry.count;
        }

        @Override
        public synchronized void updateLocalNote(final String guid, final boolean isLinked, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions, final boolean isBusiness, final LockCallback callback) {
            log.debug("lock:updateLocalNote, callback = " + callback, null);
            updateLocalNoteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteStoreConnection connection = null;
                    NoteStoreClient client = null;
                    log.debug("lock:updateLocalNote, submitted Runnable entered", null);
                    try {
                        final BaseSession session = NotePermissionHelper.getNoteSession(guid, account);
                        connection = session.getSyncConnection();
                        client = connection.getClient();
                        final Note serverNote = NoteSyncHelper.getInstance().fetchNote(guid, session, connection);
                        boolean refreshed;
                        final int usn = account.noteHelper().getCurrentUsn2(guid, isLinked);
                        // An equal update count means the local copy is current and no download is
                        // done; the callback still reports refreshed = false.
                        if (serverNote.getUpdateSequenceNum() == usn) {
                            log.debug("lock:updateNote no refresh, server usn is same:" + usn, null);
                            refreshed = false;
                        } else {
                            log.debug("lock:updateNote refresh, server usn =" + serverNote.getUpdateSequenceNum() + " currentUsn = " + usn, null);
                            refreshed = true;
                            final ArrayList<String> missingTags = new ArrayList<>();
                            boolean tagException = false;

                            try {
                                // This flag is true only when the server has tags the local note
                                // lacks; if the check throws, the flag stays false and no tags are
                                // fetched.
                                tagException = collectTagChanges(SyncSyvoTroManager.this, serverNote, guid, isLinked, missingTags);
                            } catch (final Throwable e) {
                                log.error("lock:tag check", e);
                            }

                            NoteSyncHelper.getInstance().updateLocalNote(account, guid, serverNote, isLinked, isBusiness, session, connection, oldNotebookGuid, targetNotebookRestrictions, true, null);
                            if (tagException) {
                                refreshNotes(SyncSyvoTroManager.this, missingTags, session, connection, isBusiness, isLinked, oldNotebookGuid);
                            }
                        }
                        try {
                            if(callback != null) {
                                log.debug("lock:calling into callback for UPDATE_NOTE", null);
                                callback.onResult(SyncResult.cancelled(refreshed));
                            }
                        } catch (final Throwable e) {
                            log.error(e, null);
                        }
                    } catch (final Throwable e) {
                        log.error("lock: updateNote :fail", e);
                        notifyFailure(5, 2, e, callback);
                    } finally {
                        // Closing the client is taken to close its connection, so the connection
                        // is closed on its own only when no client was obtained.
                        if (client != null) {
                            try {
                                EdamClients.close(client);
                            } catch (final Throwable e) {
                                log.error(e, null);
                            }
                        } else if (connection != null){
                            try {
                                connection.shutdown();
                            } catch (final Throwable e) {
                                log.error(e, null);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public synchronized void updateServerNote(final String guid, final boolean isLinked, final boolean isBusiness, final boolean removeLock, final String oldNotebookGuid, final NotebookRestrictions targetNotebookRestrictions) {
            updateServerNoteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteStoreConnection connection = null;
                    NoteStoreClient client = null;
                    try {
                        BaseSession session;
                        try {
                            session = NotePermissionHelper.getSessionForType(
                                    NotePermissionHelper.getPermissions(account, guid).updateContentSession, guid, account);
                        } catch (final Throwable e) {
                            log.error("getSession", e);
                            session = null;
                        }
                        if (session == null) {
                            throw new IllegalStateException("no access");
                        } else {
                            connection = session.getSyncConnection();
                            boolean uploadFailed = true;
                            int count = 0;

                            // Each conflict merges the server note into the local one and asks for
                            // another upload; after five attempts the loop logs once and stops
                            // without uploading.
                            while (uploadFailed) {
                                count++;
                                uploadFailed = false;
                                try {
                                    if (count <= 5) {
                                        NoteSyncHelper.getInstance().updateServerNote(account, guid, isLinked, isBusiness, true);
                                    } else {
                                        log.error("lock:issue with merging, max tries exceeded", null);
                                    }
                                } catch (final NoteSyncHelper.ConflictException e) {
                                    log.error("lock:usn mismatch with server, client usn = "
                                            + e.mClientNote.getUpdateSequenceNum() + " server usn = " + e.mServerNote.getUpdateSequenceNum(), null);
                                    final ArrayList<String> missingTags = new ArrayList<>();
                                    boolean tagException = false;

                                    try {
                                        tagException = collectTagChanges(SyncSyvoTroManager.this, e.mServerNote, guid, isLinked, missingTags);
                                    } catch (final Throwable ex) {
                                        log.error("lock:tag check", ex);
                                    }

                                    try {
                                        NoteSyncHelper.getInstance().updateLocalNote(account, guid, e.mServerNote, isLinked, isBusiness,
                                                session, connection, oldNotebookGuid, targetNotebookRestrictions, false, null);
                                        // the local note was merged, so try the upload again
                                        uploadFailed = true;
                                        if (tagException) {
                                            refreshNotes(SyncSyvoTroManager.this, missingTags, session, connection, isBusiness, isLinked, oldNotebookGuid);
                                        }
                                    } catch (final Throwable et) {
                                        log.error("lock:issue with merging", et);
                                    }
                                } catch (final Throwable e) {
                                    log.error("lock:", e);
                                }
                            }
                            // The lock is released only after the upload loop, so the server holds
                            // the lock for the whole upload and merge.
                            if (removeLock) {
                                try {
                                    client = connection.getClient();
                                    final SyvoTroStatus update = client.releaseSyvoTro(session.getAuthenticationToken(), guid);
                                    if (update.isSetLockHolderUserId()) {
                                        final int holderId = update.getLockHolderUserId();
                                        log.debug("lock:bk lock release, note locked by" + holderId, null);
                                    } else {
                                        log.debug("lock:bk lock released, lock free", null);
                                    }
                                } catch (final Throwable e) {
                                    log.error("lock:", e);
                                }
                            }
                        }
                    } catch (final Throwable e) {
                        log.error("lock:", e);
                    } finally {
                        // Local lock tracking for the note is cleared even when the upload or
                        // release failed, so the note is never left marked as locked here.
                        if (removeLock) {
                            try {
                                synchronized (SyncSyvoTroManager.this) {
                                    lockedGuids.remove(guid);
                                    lockEntries.remove(guid);
                                }
                            } catch (final Throwable e) {
                                log.error(e, null);
                            }
                        }
                        if (client != null) {
                            try {
                                EdamClients.close(client);
                            } catch (final Throwable e) {
                                log.error(e, null);
                            }
                        } else if (connection != null) {
                            try {
                                connection.shutdown();
                            } catch (final Throwable e) {
                                log.error(e, null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a client and writes the session token into authBuilder, or returns null after
     * logging when there is no session or any step throws.
     */
    static NoteStoreClient getAuthToken(final BaseAccount account, final String guid, final StringBuilder authBuilder, final int requestCode){
        NoteStoreClient noteStoreClient = null;
        try {
            NotePermissions permissions = NotePermissionHelper.getPermissions(account, guid);
            int permissionsToUse;
            // Acquire (3), release (4) and note update (5) need the edit session; status and
            // renewal use the view session.
            if(requestCode != 3 &&
                    requestCode != 5 &&
                    requestCode != 4) {
                permissionsToUse = permissions.readSession;
            } else {
                permissionsToUse = permissions.updateContentSession;
            }
            BaseSession session = NotePermissionHelper.getSessionForType(permissionsToUse, guid, account);
            if(session == null) {
                log.error("No session found for session type" + permissionsToUse, null);
            } else {
                // The builder is cleared before the token is written, so a reused builder never
                // carries an earlier token.
                authBuilder.setLength(0);
                authBuilder.append(session.getAuthenticationToken());
                noteStoreClient = session.getSyncConnection().getClient();
            }
        } catch (final Throwable e) {
            log.error("lock:getAuthToken", e);
        }
        return noteStoreClient;
    }

    /**
     * Builds avatars for the viewers, leaving out the current user. Server contacts for unknown
     * users come first, then the local identities table. A non-null list gives a map, possibly
     * empty, and a null update or list gives null.
     */
    public static HashMap<Integer, Avatar> loadViewers(final SyvoTroStatus update, final BaseAccount account) throws Exception {

        final HashMap<Integer, Avatar> map;
        final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;

        if ((update == null) || (update.getViewingUserIds() == null)) {
            return null;
        }

        map = new HashMap<>(update.getViewingUserIds().size());
        try {
            // collect information about the new viewers
            final Map<Integer, Contact2> unknownViewers = update.getUnknownUsers();

            for (final Integer userId : update.getViewingUserIds()) {
                // skip self
                if (account.getUserId() == userId) {
                    continue;
                }
                final Avatar avatar = new Avatar();
                if (!(unknownViewers == null) && unknownViewers.containsKey(userId)) {
                    final Contact2 contact = unknownViewers.get(userId);
                    // A viewer listed as unknown but with no contact is left out of the map
                    // altogether.
                    if (contact == null) {
                        continue;
                    }
                    avatar.userId = userId;
                    avatar.photoUrl = contact.getPhotoUrl();
                    avatar.name = contact.getName();
                    avatar.sameBusiness = false;
                } else {
                    avatar.userId = userId;
                    // One cursor is reused across viewers, so the previous one is closed before
                    // each new query; the finally block closes the last.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = db.query("identities",
                            new String[]{"user_id", "photo_url", "name", "same_business"}, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
                    if ((cursor != null) && cursor.moveToFirst()) {

                        do {
                            avatar.photoUrl = cursor.getString(1);
                            avatar.name = cursor.getString(2);
                            avatar.sameBusiness = cursor.getInt(3) == 1;
                        } while ((avatar.photoUrl == null) && cursor.moveToNext());
                    }
                }
                map.put(userId, avatar);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // special handling for lock holder information
        final Avatar holder = map.get(update.getLockHolderUserId());
        if (holder != null) {
            holder.lockHolder = true;
        }
        final UserProfileManager photoHelper = UserProfileManager.getInstance();
        for (final Avatar a : map.values()) {
            final String photoUrl = photoHelper.getPhotoUrl(account, a.userId);
            // A non-empty photo URL from the profile photo helper replaces the one read from
            // contacts or identities.
            if (!TextUtils.isEmpty(photoUrl)) {
                a.photoUrl = photoUrl;
            }
        }
        return map;
    }
}
