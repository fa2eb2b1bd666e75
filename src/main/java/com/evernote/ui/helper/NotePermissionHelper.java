/*
 * Gives the screens one static entry point for note and notebook permissions, sessions and account
 * lookup, mostly by passing each call straight to SpaceRepository. Several methods with different
 * names forward to the same repository call with the same arguments, so they share one
 * implementation. Note permissions and sessions are returned synchronously and may throw, and the
 * permission reads are marked for worker threads. Notebook restrictions and account resolution
 * come back as Rx Single or Maybe results. Only forLinkedNotebook and findAccount add logic of
 * their own: one waits for a restriction result, the other scans the signed-in accounts.
 */
package com.evernote.ui.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.util.AppComponents;

import app.auth.NoteRestrictions;
import app.auth.NotebookRestrictions;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * The permission questions the screens ask about a note or notebook: what the user may do with
 * it, under which session, and which account holds it. The work is done by
 * {@link SpaceRepository}.
 */
public final class NotePermissionHelper {

    private NotePermissionHelper() {
    }

    // ---------------------------------------------------------------- note permissions

    @WorkerThread
    @NonNull
    public static NotePermissions getPermissions2(BaseAccount account, String noteGuid) throws Exception {
        return SpaceRepository.getPermissions2(account, noteGuid);
    }

    /**
     * Calls the same repository method as getPermissions2, so its results and exceptions match it.
     */
    @WorkerThread
    @NonNull
    public static NotePermissions getPermissions(BaseAccount account, String noteGuid) throws Exception {
        return SpaceRepository.getPermissions2(account, noteGuid);
    }

    /**
     * Another name for the same getPermissions2 call.
     */
    @WorkerThread
    @NonNull
    public static NotePermissions loadNotePermissions(BaseAccount account, String noteGuid) throws Exception {
        return SpaceRepository.getPermissions2(account, noteGuid);
    }

    public static NotePermissions buildPermissions(NoteRestrictions noteRestrictions,
                                                   NotebookRestrictions notebookRestrictions, boolean enforceResolution) {
        // All three arguments are passed on unchanged, including enforceResolution.
        return SpaceRepository.buildPermissions(noteRestrictions, notebookRestrictions, enforceResolution);
    }

    /** Everything allowed, through the account's own session. */
    public static NotePermissions buildUnrestrictedPermissions() {
        return new NotePermissions();
    }

    // ---------------------------------------------------------------- sessions

    @Nullable
    public static BaseSession getSessionForLevel(int level, String noteGuid, BaseAccount account) throws Exception {
        // Nullable, so callers must handle a missing session.
        return SpaceRepository.getSessionForLevel(level, noteGuid, account);
    }

    /**
     * Takes the same level argument and calls the same repository method as getSessionForLevel.
     */
    @Nullable
    public static BaseSession getSessionForType(int level, String noteGuid, BaseAccount account) throws Exception {
        return SpaceRepository.getSessionForLevel(level, noteGuid, account);
    }

    @Nullable
    public static BaseSession getSessionForNote(String noteGuid, BaseAccount account) throws Exception {
        return SpaceRepository.getSessionForNote(noteGuid, account);
    }

    /**
     * Same repository call as getSessionForNote.
     */
    @Nullable
    public static BaseSession getNoteSession(String noteGuid, BaseAccount account) throws Exception {
        return SpaceRepository.getSessionForNote(noteGuid, account);
    }

    // ---------------------------------------------------------------- notebook restrictions

    @NonNull
    public static Single<NotebookRestrictions> getNotebookRestrictions(BaseAccount account, String notebookGuid) {
        // getRestrictions, loadNotebookRestrictions and loadRestrictions below return this same
        // repository Single.
        return SpaceRepository.getNotebookRestrictions(account, notebookGuid);
    }

    @NonNull
    public static Single<NotebookRestrictions> getRestrictions(BaseAccount account, String notebookGuid) {
        return SpaceRepository.getNotebookRestrictions(account, notebookGuid);
    }

    @NonNull
    public static Single<NotebookRestrictions> loadNotebookRestrictions(BaseAccount account, String notebookGuid) {
        return SpaceRepository.getNotebookRestrictions(account, notebookGuid);
    }

    @NonNull
    public static Single<NotebookRestrictions> loadRestrictions(BaseAccount account, String notebookGuid) {
        return SpaceRepository.getNotebookRestrictions(account, notebookGuid);
    }

    /** The restrictions of a linked notebook, read now (blocking). */
    @WorkerThread
    public static LinkedNotebookPermissions forLinkedNotebook(BaseAccount account, String linkedNotebookGuid) {
        // blockingGet holds the calling thread until the Single succeeds and rethrows its error
        // (checked ones wrapped in a RuntimeException), which is why this is marked for worker
        // threads. The guid is stored exactly as passed.
        return new LinkedNotebookPermissions(linkedNotebookGuid,
                SpaceRepository.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet());
    }

    /**
     * A fixed pair of a linked notebook guid and the restrictions read once for it; it does not
     * refresh itself.
     */
    public static final class LinkedNotebookPermissions {
        private final String guid;
        private final NotebookRestrictions restrictions;

        /**
         * Package-private, so instances come from inside this package, such as forLinkedNotebook.
         */
        LinkedNotebookPermissions(String guid, NotebookRestrictions restrictions) {
            this.guid = guid;
            this.restrictions = restrictions;
        }

        public String getGuid() {
            return guid;
        }

        public NotebookRestrictions getRestrictions() {
            return restrictions;
        }
    }

    // ---------------------------------------------------------------- accounts

    @NonNull
    public static Single<BaseAccount> resolveAccountForNote(@NonNull String noteGuid, @NonNull BaseAccount defaultAccount) {
        return SpaceRepository.resolveAccountForNote(noteGuid, defaultAccount);
    }

    /** The signed-in account with that user id; empty when there is none. */
    @NonNull
    public static Maybe<BaseAccount> findAccount(int userId, @Nullable BaseAccount defaultAccount) {
        // The callable runs on each subscription, so the account list is read at that point, not
        // when findAccount is called.
        return Maybe.fromCallable(() -> {
            // If two accounts share a user id, the first one in the returned list wins.
            for (BaseAccount candidate : AppComponents.accountManager().getAccounts(false)) {
                if (candidate.getUserId() == userId) {
                    return candidate;
                }
            }
            // A null return from fromCallable makes the Maybe complete without a value, which is
            // how "no such account" reaches the subscriber.
            return null;
        });
    }
}
