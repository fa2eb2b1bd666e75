/*
 * Turns a note's source type and its note- and notebook-level restrictions into NotePermissions,
 * and answers capability questions from them. getPermissions2 is the hub: it asks the account for
 * the note's source type, picks a builder (single share, public share, co-space share, or
 * business/linked resolution through getNotebookRestrictions), and logs the outcome. The can*
 * checks run getPermissions2 for each note and report whether at least one note allows the
 * operation. resolveAccountForNote compares permissions across accounts to pick the one granting
 * the broadest access. Each permission is kept twice, as a no* flag and a *Session level, and
 * readSession feeds getSessionForLevel to choose the session used to reach the note.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.AppComponents;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import logging.Logger2;
import app.auth.NoteRestrictions;
import app.auth.NotebookRestrictions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SpaceRepository {

    /**
     * Shared by every static method; getPermissions2 writes a debug line on every call, including
     * calls that throw.
     */
    protected static final Logger2 log = Logger2.forClass(SpaceRepository.class);

    /**
     * Checks if tags can be set on any of the notes.
     */
    public static boolean canTagNotes(BaseAccount account, Collection<String> noteGuids) {
        return anyCanPerform(account, noteGuids, 3);
    }

    /**
     * Checks if any of the notes can be moved to another notebook.
     */
    public static boolean canMoveNotes(BaseAccount account, Collection<String> noteGuids) {
        return anyCanPerform(account, noteGuids, 4);
    }

    /**
     * Checks if any of the notes can be deleted.
     */
    public static boolean canDeleteNotes(BaseAccount account, Collection<String> noteGuids) {
        return anyCanPerform(account, noteGuids, 1);
    }

    /**
     * Checks if any of the notes can be expunged.
     */
    public static boolean canExpungeNotes(BaseAccount account, Collection<String> noteGuids) {
        return anyCanPerform(account, noteGuids, 5);
    }

    /**
     * Checks if the note can be moved to another notebook.
     */
    public static boolean canSetNotebook(@Nullable NotePermissions permissions) {
        return canPerformOperation(permissions, 4);
    }

    /**
     * Checks if any of the notes can be shared.
     */
    public static boolean canShareNotes(BaseAccount account, Collection<String> noteGuids) {
        return anyCanPerform(account, noteGuids, 2);
    }

    /**
     * Builds or retrieves the restriction of each note in noteGuids; if any of the notes have a
     * given capability, then this method returns true.
     */
    private static boolean anyCanPerform(
            BaseAccount account,
            Collection<String> noteGuids,
            int operation) {
        // A null collection is treated as empty, so the method returns false without touching the
        // account.
        int size = null == noteGuids ? 0 : noteGuids.size();
        List<NotePermissions> permissionsList = new ArrayList<>(size);

        if (0 < size) {
            for (String noteGuid : noteGuids) {
                try {
                    // A note whose lookup throws, such as a single-share note without restrictions
                    // or a note of unknown source type, is logged and left out; it neither allows
                    // nor blocks the result. getPermissions2 can block on notebook restrictions
                    // for business and linked notes, so the can* checks belong off the main
                    // thread.
                    permissionsList.add(getPermissions2(account, noteGuid));
                } catch (Exception e) {
                    log.error("getPermissions - exception thrown getting permissions: ", e);
                }
            }
        }

        // All permissions are gathered before any check, so every note is looked up even when the
        // first already allows the operation. Example: canDeleteNotes on two notes, the first with
        // noDelete true and the second with it false, returns true on the second iteration.
        for (NotePermissions permissions : permissionsList) {
            if (canPerformOperation(permissions, operation)) {
                // one permitted note is enough
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the permissions allow the given operation.
     */
    private static boolean canPerformOperation(@Nullable NotePermissions permissions, @Nullable int operation) {
        boolean canPerform;

        // Null permissions or operation 0 give false, and a code outside the listed five reaches
        // the default branch and also gives false.
        if (null == permissions || 0 == operation) {
            log.warn("canPerformOperation - permissions and/or operation is null; returning false", null);
            return false;
        }
        // operations: 1 delete, 2 share, 3 set tags, 4 set notebook, 5 expunge
        switch (operation) {
            case 1:
                canPerform = !permissions.noDelete;
                break;
            case 2:
                canPerform = !permissions.noShare;
                break;
            case 3:
                canPerform = !permissions.noSetTags;
                break;
            case 4:
                canPerform = !permissions.noSetNotebook;
                break;
            case 5:
                canPerform = !permissions.noExpungeNote;
                break;
            default:
                canPerform = false;
        }
        return canPerform;
    }

    public static Single<BaseAccount> resolveAccountForNote(@NonNull final String noteGuid, @NonNull final BaseAccount defaultAccountToIfResolvedIsNull) {
        // The callable runs when the Single is subscribed, not when this method is called. No
        // scheduler is applied, so the account scan and its blocking getPermissions2 calls run on
        // the subscribing thread. An exception from getPermissions2 ends the Single with that
        // error instead of falling back to the default account.
        Callable<BaseAccount> callable = new Callable<BaseAccount>() {
            @Override
            public BaseAccount call() throws Exception {
                NotePermissions bestPermission = null;

                BaseAccount resolvedAccount = null;
                for (BaseAccount candidate : AppComponents.accountManager().getAccounts(true)) {
                    // Accounts that don't know the note (source type UNKNOWN) are skipped before
                    // permissions are fetched, which also keeps getPermissions2 from throwing its
                    // unknown-type error for them.
                    if (candidate.noteHelper().getNoteSourceType(noteGuid) != NoteListCursor.NoteSourceType.UNKNOWN) {
                        NotePermissions candidatePermission = getPermissions2(candidate, noteGuid);
                        if (bestPermission == null) {
                            bestPermission = candidatePermission;
                            resolvedAccount = candidate;
                            // The first matching account wins outright when it can share;
                            // otherwise the loop keeps looking for an account that improves on it.
                            if (!bestPermission.noShare) {
                                break; // starting permission - cannot be better
                            }
                            continue; // really check the next one
                        }

                        // A later account replaces the current best only if it gains sharing or
                        // content editing that the best lacks. Example: A (noShare true,
                        // noUpdateContent true) then B (noShare true, noUpdateContent false): B
                        // replaces A through the content upgrade, and a third account with B's
                        // flags would not replace B.
                        boolean isUpgrade = bestPermission.noShare && !candidatePermission.noShare;
                        boolean isMuchersUpgrade = bestPermission.noUpdateContent && !candidatePermission.noUpdateContent;
                        if (isUpgrade || isMuchersUpgrade) {
                            // replace with broader permission
                            bestPermission = candidatePermission;
                            resolvedAccount = candidate;
                        }
                    }
                }

                // Reached when no account recognised the note.
                if (resolvedAccount == null) {
                    // fall back to the given default account
                    resolvedAccount = defaultAccountToIfResolvedIsNull;
                }

                return resolvedAccount;
            }
        };
        // Going through RxJavaPlugins.onAssembly applies any installed assembly hooks to the new
        // Single.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
    }

    @NonNull
    public static Single<NotebookRestrictions> getNotebookRestrictions(final BaseAccount account,
                                                                       final String notebookGuid) {
        // The workspace lookup supplies the shared-space restrictions, and the map intersects them
        // with the account's own notebook permissions.
        return account.workspaceDao().getNotebookRestrictions(notebookGuid)
                .map(new Function<NotebookRestrictions, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(NotebookRestrictions restrictions) throws Exception {
                        NotebookRestrictions accountRestrictions = account.notebookHelper().getNotebookPermissions(notebookGuid);

                        // toFlags packs each restriction set into bits, and the AND keeps only
                        // bits set in both inputs; fromFlags turns the result back into a
                        // restrictions object.
                        int effectiveNotebookRestrictions = DimensionUtil.toFlags(restrictions) & DimensionUtil.toFlags(accountRestrictions);
                        NotebookRestrictions effectiveRestrictions = DimensionUtil.fromFlags(effectiveNotebookRestrictions);

                        // Set after the intersection, so on this path the flag is true whatever
                        // the two inputs said.
                        effectiveRestrictions.setNoSetInMyList(true);

                        return effectiveRestrictions;
                    }
                }).onErrorReturn(new Function<Throwable, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(Throwable throwable) throws Exception {
                        log.debug("getNotebookRestrictions - No workspace found for this notebook", null);

                        NotebookRestrictions defaultRestrictions = account.notebookHelper().getNotebookPermissions(notebookGuid);
                        NotebookRestrictions unshared = DimensionUtil.defaultRestrictions();

                        int effectiveRestrictions =
                                DimensionUtil.toFlags(defaultRestrictions)
                                        & DimensionUtil.toFlags(unshared);
                        return DimensionUtil.fromFlags(effectiveRestrictions);
                    }
                });
    }

    /**
     * Resolves the permissions of a note from its source type and restrictions; the outcome is logged.
     */
    @WorkerThread
    @NonNull
    public static NotePermissions getPermissions2(BaseAccount account, String noteGuid) throws Exception {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("getPermissions(): ")
                .append(account.getUserId());
        logMessage.append(" noteGuid:");
        logMessage.append(noteGuid);

        NotePermissions finalPermissions = null;
        try {
            // An empty or null guid returns freshly constructed permissions without querying the
            // account; the finally block still logs it.
            if (TextUtils.isEmpty(noteGuid)) {
                logMessage.append(" result:null_guid");
                finalPermissions = new NotePermissions();
                return finalPermissions;
            }

            // The source type decides which builder applies; PERSONAL notes get freshly
            // constructed permissions, as in the empty-guid case.
            NoteListCursor.NoteSourceType noteSourceType = account.noteHelper().getNoteSourceType(noteGuid);
            if (noteSourceType == NoteListCursor.NoteSourceType.PERSONAL) {
                logMessage.append(" result:null_guid");
                finalPermissions = new NotePermissions();
                return finalPermissions;
            }

            // Business and linked notes read their restrictions through the business path of
            // getNoteRestrictions; the value is fetched before branching and may be null.
            boolean isBusinessNote = (noteSourceType == NoteListCursor.NoteSourceType.BUSINESS || noteSourceType == NoteListCursor.NoteSourceType.LINKED);
            NoteRestrictions noteRestrictions = account.noteHelper().getNoteRestrictions(noteGuid, isBusinessNote);

            // Co-space share notes get level 4 in every session field, the level
            // getSessionForLevel maps to the co-space shared note session; no no* flag is set on
            // this path.
            if (noteSourceType == NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE) {
                if (noteRestrictions == null) {
                    logMessage.append(" result:singleshare_missing_restrictions ");
                    noteRestrictions = new NoteRestrictions();
                }
                finalPermissions = new NotePermissions();
                finalPermissions.expungeNoteSession = 4;
                finalPermissions.deleteSession = 4;
                finalPermissions.setNotebookSession = 4;
                finalPermissions.setTagsSession = 4;
                finalPermissions.setNoteAttributesSession = 4;
                finalPermissions.getNoteVersionSession = 4;
                finalPermissions.readSession = 4;
                finalPermissions.updateTitleSession = 4;
                finalPermissions.updateContentSession = 4;
                finalPermissions.emailSession = 4;
                finalPermissions.shareSession = 4;
                finalPermissions.sharePubliclySession = 4;
                logMessage.append(" result:singleshare");
            } else if (noteSourceType == NoteListCursor.NoteSourceType.SINGLE) {
                // Single-share permissions can't be built without note restrictions, so a missing
                // record throws IllegalStateException; anyCanPerform logs and skips such a note,
                // while resolveAccountForNote fails.
                if (noteRestrictions != null) {
                    finalPermissions = buildSingleSharePermissions(noteRestrictions);
                    logMessage.append(" result:singleshare");
                } else {
                    logMessage.append(" result:singleshare_missing_restrictions");
                    throw new IllegalStateException("single share note is missing note restrictions");
                }
            } else if (noteSourceType == NoteListCursor.NoteSourceType.PUBLIC_SHARE) {
                finalPermissions = buildPublicSharePermissions();
                logMessage.append(" result:publicshare");
            } else if (noteSourceType == NoteListCursor.NoteSourceType.BUSINESS
                    || noteSourceType == NoteListCursor.NoteSourceType.LINKED) {

                // blockingGet waits for the notebook restriction Single on the calling thread,
                // which is why this method carries @WorkerThread. Since getNotebookRestrictions
                // recovers from errors, a note without a workspace still gets restrictions.
                String notebookGuid = account.noteHelper().getLinkedNotebookGuidForNote2(noteGuid);
                NotebookRestrictions notebookRestrictions = getNotebookRestrictions(account, notebookGuid).blockingGet();

                // Without note restrictions only the notebook's rules apply; with both, the note's
                // rules can re-grant some actions the notebook forbids.
                if (noteRestrictions == null) {
                    logMessage.append(" result:build_linked_note_permissions");
                    finalPermissions = buildLinkedNotePermissions(notebookRestrictions);
                } else {
                    logMessage.append(" result:build_resolved_permissions");
                    finalPermissions = buildResolvedPermissions(noteRestrictions, notebookRestrictions);
                }
            } else {
                // Every other source type, including UNKNOWN, throws.
                logMessage.append(" result:unknown_note_type");
                throw new IllegalStateException("unknown note type: " + noteSourceType);
            }

        } finally {
            // Runs on both return and throw; after a throw finalPermissions is still null, and the
            // log shows null permissions.
            logMessage.append(" permissions:").append(null == finalPermissions ? null : finalPermissions.toString());
            log.debug(logMessage.toString(), null);
        }

        return finalPermissions;
    }

    public static NotePermissions buildPermissions(NoteRestrictions noteRestrictions,
                                                   NotebookRestrictions notebookRestrictions, boolean enforceResolution) {
        // With resolution off, the note restrictions alone decide even when notebook restrictions
        // were passed. Example: both inputs non-null with enforceResolution false reaches
        // buildSingleSharePermissions.
        if (!enforceResolution) { // ignore the notebook restrictions when resolution is turned off
            notebookRestrictions = null;
        }

        // Picks the builder by which inputs are present: none gives fresh permissions, note only
        // the single-share rules, notebook only the linked rules, both the resolved rules.
        if (noteRestrictions == null && notebookRestrictions == null) {
            return new NotePermissions();
        } else if (noteRestrictions != null && notebookRestrictions == null) {
            return buildSingleSharePermissions(noteRestrictions);
        } else if (noteRestrictions == null && notebookRestrictions != null) {
            return buildLinkedNotePermissions(notebookRestrictions);
        } else {
            return buildResolvedPermissions(noteRestrictions, notebookRestrictions);
        }
    }

    // -1 denies the action, 1 allows it
    private static int toPermissionValue(boolean noRight) {
        return noRight ? -1 : 1;
    }

    /**
     * Starts from the notebook's restrictions; where the notebook forbids an action,
     * the note's own restrictions decide whether a limited permission remains.
     */
    private static NotePermissions buildResolvedPermissions(NoteRestrictions noteRestrictions,
                                                            NotebookRestrictions notebookRestrictions) {
        NotePermissions permissions = new NotePermissions();
        // Expunge and the four structural actions follow the notebook alone, and the note
        // restrictions can't re-grant them; delete, notebook, tags and attributes all hang on
        // isNoUpdateNotes.
        permissions.noExpungeNote = notebookRestrictions.isNoExpungeNotes();
        permissions.expungeNoteSession = toPermissionValue(permissions.noExpungeNote);

        permissions.noDelete = notebookRestrictions.isNoUpdateNotes();
        permissions.deleteSession = toPermissionValue(permissions.noDelete);

        permissions.noSetNotebook = notebookRestrictions.isNoUpdateNotes();
        permissions.setNotebookSession = toPermissionValue(permissions.noSetNotebook);

        permissions.noSetTags = notebookRestrictions.isNoUpdateNotes();
        permissions.setTagsSession = toPermissionValue(permissions.noSetTags);

        permissions.noSetNoteAttributes = notebookRestrictions.isNoUpdateNotes();
        permissions.setNoteAttributesSession = toPermissionValue(permissions.noSetNoteAttributes);

        // Note versions are allowed at level 1 whatever either restriction says.
        permissions.noGetNoteVersion = false;
        permissions.getNoteVersionSession = 1;

        // Title, content, email, share and public share each take one of three levels: 1 when the
        // notebook allows it, 2 when the notebook forbids it but the note allows it, and -1 with
        // the no* flag set when both forbid it. Example: notebook isNoShareNotes true with note
        // isNoShare false gives shareSession 2 and leaves noShare as constructed.
        if (!notebookRestrictions.isNoUpdateNotes()) {
            permissions.updateTitleSession = 1;
        } else {
            if (!noteRestrictions.isNoUpdateTitle()) {
                permissions.updateTitleSession = 2;
            } else {
                permissions.noUpdateTitle = true;
                permissions.updateTitleSession = -1;
            }
        }

        if (!notebookRestrictions.isNoUpdateNotes()) {
            permissions.updateContentSession = 1;
        } else {
            if (!noteRestrictions.isNoUpdateContent()) {
                permissions.updateContentSession = 2;
            } else {
                permissions.noUpdateContent = true;
                permissions.updateContentSession = -1;
            }
        }

        if (!notebookRestrictions.isNoEmailNotes()) {
            permissions.emailSession = 1;
        } else {
            if (!noteRestrictions.isNoEmail()) {
                permissions.emailSession = 2;
            } else {
                permissions.noEmail = true;
                permissions.emailSession = -1;
            }
        }

        if (!notebookRestrictions.isNoShareNotes()) {
            permissions.shareSession = 1;
        } else {
            if (!noteRestrictions.isNoShare()) {
                permissions.shareSession = 2;
            } else {
                permissions.noShare = true;
                permissions.shareSession = -1;
            }
        }

        // Public sharing follows the notebook's share restriction, as there is no separate
        // public-share rule for the notebook here.
        if (!notebookRestrictions.isNoShareNotes()) {
            permissions.sharePubliclySession = 1;
        } else {
            if (!noteRestrictions.isNoSharePublicly()) {
                permissions.sharePubliclySession = 2;
            } else {
                permissions.noSharePublicly = true;
                permissions.sharePubliclySession = -1;
            }
        }

        // Reading is granted at level 1, which getSessionForLevel maps to the linked notebook
        // session.
        permissions.readSession = 1;

        return permissions;
    }


    // Builds permissions from the notebook's restrictions alone.
    private static NotePermissions buildLinkedNotePermissions(NotebookRestrictions notebookRestrictions) {
        NotePermissions permissions = new NotePermissions();

        // Each notebook restriction switches on a group of no* flags: update-notes covers title,
        // content, delete, notebook, tags and attributes, and share covers both share kinds.
        if (notebookRestrictions.isNoUpdateNotes()) {
            permissions.noUpdateTitle = true;
            permissions.noUpdateContent = true;
            permissions.noDelete = true;
            permissions.noSetNotebook = true;
            permissions.noSetTags = true;
            permissions.noSetNoteAttributes = true;
        }
        if (notebookRestrictions.isNoExpungeNotes()) {
            permissions.noExpungeNote = true;
        }
        if (notebookRestrictions.isNoShareNotes()) {
            permissions.noShare = true;
            permissions.noSharePublicly = true;
        }
        if (notebookRestrictions.isNoEmailNotes()) {
            permissions.noEmail = true;
        }

        // Levels are derived from the flags afterwards, so each is -1 when denied and 1 otherwise;
        // noGetNoteVersion is never set here, so getNoteVersionSession follows its constructed
        // value.
        permissions.updateTitleSession = toPermissionValue(permissions.noUpdateTitle);
        permissions.updateContentSession = toPermissionValue(permissions.noUpdateContent);
        permissions.deleteSession = toPermissionValue(permissions.noDelete);
        permissions.setNotebookSession = toPermissionValue(permissions.noSetNotebook);
        permissions.setTagsSession = toPermissionValue(permissions.noSetTags);
        permissions.setNoteAttributesSession = toPermissionValue(permissions.noSetNoteAttributes);
        permissions.expungeNoteSession = toPermissionValue(permissions.noExpungeNote);
        permissions.shareSession = toPermissionValue(permissions.noShare);
        permissions.sharePubliclySession = toPermissionValue(permissions.noSharePublicly);
        permissions.emailSession = toPermissionValue(permissions.noEmail);
        permissions.getNoteVersionSession = toPermissionValue(permissions.noGetNoteVersion);
        permissions.readSession = 1;

        return permissions;
    }

    private static NotePermissions buildSingleSharePermissions(NoteRestrictions noteRestrictions) {
        NotePermissions permissions = new NotePermissions();

        // Structural actions and version history are denied for a single-share note whatever the
        // note restrictions say.
        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = noteRestrictions.isNoUpdateTitle();  // we use note level restrictions, limit permissions down to the note's given privileges
        permissions.noUpdateContent = noteRestrictions.isNoUpdateContent();
        permissions.noEmail = noteRestrictions.isNoEmail();
        permissions.noShare = noteRestrictions.isNoShare();
        permissions.noSharePublicly = noteRestrictions.isNoSharePublicly();

        // Allowed actions get level 2, the single shared note session in getSessionForLevel,
        // instead of the 1 used by the linked and resolved builders. Example: isNoEmail false
        // gives emailSession 2, and true gives -1.
        permissions.updateTitleSession = (permissions.noUpdateTitle ? -1 : 2);
        permissions.updateContentSession = (permissions.noUpdateContent ? -1 : 2);
        permissions.emailSession = (permissions.noEmail ? -1 : 2);
        permissions.shareSession = (permissions.noShare ? -1 : 2);
        permissions.sharePubliclySession = (permissions.noSharePublicly ? -1 : 2);
        // Reading goes through the single shared note session.
        permissions.readSession = 2;

        return permissions;
    }

    private static NotePermissions buildPublicSharePermissions() {
        NotePermissions permissions = new NotePermissions();

        // A public share permits no action beyond reading.
        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noEmail = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.emailSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;

        // Level 3 makes getSessionForLevel look up the note's public URL.
        permissions.readSession = 3;

        return permissions;
    }

    /**
     * Builds permissions that deny every action; the read session level is left unset.
     */
    public static NotePermissions buildRestrictedPermissions() {
        NotePermissions permissions = new NotePermissions();

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noExpungeNote = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;
        permissions.noEmail = true;
        permissions.noGetNoteVersion = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.expungeNoteSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;
        permissions.emailSession = -1;
        permissions.getNoteVersionSession = -1;

        return permissions;
    }

    public static BaseSession getSessionForNote(String guid, BaseAccount account) throws Exception {
        // Computes the full permissions, which may block or throw, and uses only readSession to
        // pick the session. Example: a public-share note yields 3 and leads to the public note URL
        // lookup.
        return getSessionForLevel(getPermissions2(account, guid).readSession, guid, account);
    }

    @Nullable
    public static BaseSession getSessionForLevel(int sessionForLevel, String noteGuid, BaseAccount account) throws Exception {

        // The account's own session is fetched first for every level, because levels 1 to 4 derive
        // their session from it.
        EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());

        switch (sessionForLevel) {
            case 0: // the account's own session
                return EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
            case 1: // linked notebook session
                return evernoteSession.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), noteGuid);
            case 2: // single shared note session
                return evernoteSession.getSingleSessionWithNote(noteGuid);
            case 4: // co-space shared note session
                return evernoteSession.getVelviTraShareNoteSession(noteGuid);
            case 3: // public note session
                // Level 3 returns null when the note has no public URL; a level not listed in the
                // switch also returns null, so callers must handle a null session.
                PublicNoteUrl publicNoteUrl = account.getSingleNoteShareClient().getPublicNoteUrl(noteGuid);
                if (publicNoteUrl != null) {
                    return evernoteSession.getSingleSessionForPublicNote(publicNoteUrl);
                }
        }

        return null;
    }
}
