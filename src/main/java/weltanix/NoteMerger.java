/*
 * Reconciles a note freshly fetched from the server with the copy stored on the device during
 * sync. performMerge reads a NoteSnapshot of the stored note and chooses a conflict policy from
 * its content class. It then takes one of four paths: it lets an open editor draft resolve the
 * conflict, keeps whichever side was updated last, runs a three-way merge through
 * applyRemoteChanges, or saves the remote note as is when the local copy is not dirty.
 * computeChanges lists the fields and tags that differ between a snapshot and either a second
 * snapshot or a Note, and applyRemoteChanges runs it once for the local side and once for the
 * remote side against a common base. writeDraftJson stores that base as n1.json in the note's
 * draft folder, and MapValues turns the boxed numbers kept in snapshot maps into primitives.
 */
package weltanix;

import util.ApiHelpers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.SyncService;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.NoteSyncHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.offlineSearch.OfflineSearchHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.CrashReporter;

import app.auth.Note;
import app.auth.NoteAttributes;
import app.auth.NotebookRestrictions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import contentclass.ContentClassAppHelper;
import content.ContentClass;
import app.intent.NoteResourceUtilKt;
import note.editing.EditSessionManager;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.client.BaseAccount;
import logging.Logger2;

/**
 * Stateless holder of static merge routines; the only shared member is the logger, so calls on
 * different notes do not share merge state.
 */
public class NoteMerger {

    /**
     * Shared tag-named logger; every entry logs with a null second argument.
     */
    protected static final Logger2 LOG = new Logger2(NoteMerger.class.getSimpleName(), null);
    /**
     * Diffs field by field. Mode 2 compares two snapshot maps (snapshot against target), mode 1
     * compares snapshot against the Note argument, and any other value throws at the first switch.
     * In mode 1, note must be non-null. In mode 2, target must be non-null and note is ignored.
     * The result lists the key of each differing field plus the tags that are in snapshot but
     * absent from the other side.
     */
    private static MergeResult computeChanges(int version, Note note, NoteSnapshot target, NoteSnapshot snapshot, boolean isLinkedNote){
        final MergeResult result = new MergeResult();
        // Creator and last-editor keys exist only for linked notes; for other notes they stay null
        // and the isLinkedNote block near the end skips them, so MapValues never looks up a null
        // key.
        final String creatorIdColumn;
        final String lastEditorIdColumn;
        NoteAttributes originalAttrs = null;
        if (!isLinkedNote) {
            creatorIdColumn = null;
            lastEditorIdColumn = null;
        } else {
            creatorIdColumn = "creator_id";
            lastEditorIdColumn = "last_editor_id";
        }
        final ArrayList<String> changes = new ArrayList<>();
        // Text fields are compared with TextUtils.equals, so two nulls count as equal and a null
        // against an empty string counts as a change.
        String snapshotTitle = (String)snapshot.values.get("title");
        String targetTitle = null;
        // This switch shape repeats for every field: mode 2 reads the same key from target, mode 1
        // reads the matching getter on the Note or its attributes, and default throws before any
        // result is returned.
        switch(version) {
            case 2:
                targetTitle = (String)target.values.get("title");
                break;
            case 1:
                targetTitle = note.getTitle();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotTitle, targetTitle)) {
            changes.add("title");
        }
        // Numeric snapshot values go through MapValues, which accepts Long, Integer or Short, so
        // the stored type may vary per key; the values are then compared with != on primitives.
        long snapshotCreated = MapValues.getLong(snapshot.values, "created");
        long targetCreated = 0;
        switch (version) {

            case 2:
                targetCreated = MapValues.getLong(target.values, "created");
                break;
            case 1:
                targetCreated = note.getCreated();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotCreated != targetCreated) {
            changes.add("created");
        }

        long snapshotUpdated = MapValues.getLong(snapshot.values, "updated");
        long targetUpdated = 0;
        switch (version) {
            case 2:
                targetUpdated = MapValues.getLong(target.values, "updated");
                break;
            case 1:
                targetUpdated = note.getUpdated();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotUpdated != targetUpdated) {
            changes.add("updated");
        }

        long snapShotDeleted = MapValues.getLong(snapshot.values, "deleted");
        long targetDeleted = 0;
        switch (version) {
            case 2:
                targetDeleted = MapValues.getLong(target.values, "deleted");
                break;
            case 1:
                targetDeleted = note.getDeleted();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapShotDeleted != targetDeleted) {
            changes.add("deleted");
        }

        // Activity is stored as an int flag, and any value above zero counts as active; for
        // example, 1 and 7 both become true and do not produce an is_active change.
        boolean snapshotActive = MapValues.getInt(snapshot.values, "is_active") > 0;
        boolean targetActive = false;
        switch (version) {
            case 2:
                targetActive = MapValues.getInt(target.values, "is_active") > 0;
                break;
            case 1:
                targetActive = note.isActive();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotActive != targetActive) {
            changes.add("is_active");
        }
        String snapshotNotebook = (String)snapshot.values.get("notebook_guid");
        String targetNotebook = null;
        switch (version) {
            case 2:
                targetNotebook = (String)target.values.get("notebook_guid");
                break;
            case 1:
                targetNotebook = note.getNotebookGuid();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotNotebook, targetNotebook)) {
            changes.add("notebook_guid");
        }
        // In mode 2 note is null, so originalAttrs stays null; it is read only in the mode 1 cases
        // below.
        if (note != null) {
            originalAttrs = note.getAttributes();
        }

       long snapshotTaskDate = MapValues.getLong(snapshot.values, "task_date");
        long targetTaskDate = 0;
        switch (version) {
            case 2:
                targetTaskDate = MapValues.getLong(target.values, "task_date");
                break;
            case 1:
                // In mode 1, task_date is matched against the reminder order, task_due_date
                // against the reminder time and task_complete_date against the reminder done time.
                targetTaskDate = originalAttrs.getReminderOrder();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotTaskDate != targetTaskDate) {
            changes.add("task_date");
        }


       int snapshotTitleQuality = MapValues.getInt(snapshot.values, "titleQuality");
        int targetTitleQuality = 0;
        switch (version) {
            case 2:
                targetTitleQuality = MapValues.getInt(target.values, "titleQuality");
                break;
            case 1:
                // An unset title quality on the Note becomes -1 so that it matches a snapshot that
                // records "unset" as -1; applyRemoteChanges relies on the same -1 convention.
                targetTitleQuality = originalAttrs.isSetNoteTitleQuality() ? originalAttrs.getNoteTitleQuality() : -1;
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotTitleQuality != targetTitleQuality) {
            changes.add("titleQuality");
        }

        long snapDueDate = MapValues.getLong(snapshot.values, "task_due_date");
        long targetDueDate = 0;
        switch (version) {
            case 2:
                targetDueDate = MapValues.getLong(target.values, "task_due_date");
                break;
            case 1:
                targetDueDate = originalAttrs.getReminderTime();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapDueDate != targetDueDate) {
            changes.add("task_due_date");
        }

        long snapCompletionDate = MapValues.getLong(snapshot.values, "task_complete_date");
        long targetCompletionDate = 0;
        switch (version) {
            case 2:
                targetCompletionDate = MapValues.getLong(target.values, "task_complete_date");
                break;
            case 1:
                targetCompletionDate = originalAttrs.getReminderDoneTime();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapCompletionDate != targetCompletionDate) {
            changes.add("task_complete_date");
        }

        // Coordinates are compared exactly as doubles, with no tolerance; 1.0000001 against 1.0 is
        // recorded as a latitude change.
        double snapshotLatitude = MapValues.getDouble(snapshot.values, "latitude");
        double targetLatitude = 0.0;
        switch (version) {
            case 2:
                targetLatitude = MapValues.getDouble(target.values, "latitude");
                break;
            case 1:
                targetLatitude = originalAttrs.getLatitude();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotLatitude != targetLatitude) {
            changes.add("latitude");
        }

        double snapshotLongitude = MapValues.getDouble(snapshot.values, "longitude");
        double targetLongitude = 0.0;
        switch (version) {
            case 2:
                targetLongitude = MapValues.getDouble(target.values, "longitude");
                break;
            case 1:
                targetLongitude = originalAttrs.getLongitude();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotLongitude != targetLongitude) {
            changes.add("longitude");
        }

        double snapshotAltitude = MapValues.getDouble(snapshot.values, "altitude");
        double targetAltitude = 0.0;
        switch (version) {
            case 2:
                targetAltitude = MapValues.getDouble(target.values, "altitude");
                break;
            case 1:
                targetAltitude = originalAttrs.getAltitude();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotAltitude != targetAltitude) {
            changes.add("altitude");
        }

        String snapshotAuthor = (String) snapshot.values.get("author");
        String targetAuthor = null;
        switch (version) {
            case 2:
                targetAuthor = (String)target.values.get("author");
                break;
            case 1:
                targetAuthor = originalAttrs.getAuthor();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotAuthor, targetAuthor)) {
            changes.add("author");
        }

        String snapshotSource = (String)snapshot.values.get("source");
        String targetSource = null;
        switch (version) {
            case 2:
                targetSource = (String)target.values.get("source");
                break;
            case 1:
                targetSource = originalAttrs.getSource();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotSource, targetSource)) {
            changes.add("source");
        }

        String snapshotSourceApp = (String)snapshot.values.get("source_app");
        String targetSourceApp = null;
        switch (version) {
            case 2:
                targetSourceApp = (String)target.values.get("source_app");
                break;
            case 1:
                targetSourceApp = originalAttrs.getSourceApplication();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotSourceApp, targetSourceApp)) {
            changes.add("source_app");
        }

        String snapshotSourceUrl = (String)snapshot.values.get("source_url");
        String targetSourceUrl = null;
        switch (version) {
            case 2:
                targetSourceUrl = (String)target.values.get("source_url");
                break;
            case 1:
                targetSourceUrl = originalAttrs.getSourceURL();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotSourceUrl, targetSourceUrl)) {
            changes.add("source_url");
        }

      long snapshotSubjectDate = MapValues.getLong(snapshot.values, "subject_date");
        long targetSubjectDate = 0;
        switch (version) {
            case 2:
                targetSubjectDate = MapValues.getLong(target.values, "subject_date");
                break;
            case 1:
                targetSubjectDate = originalAttrs.getSubjectDate();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotSubjectDate != targetSubjectDate) {
            changes.add("subject_date");
        }

        long snapshotShareDate = MapValues.getLong(snapshot.values, "note_share_date");
        long targetShareDate = 0;
        switch (version) {
            case 2:
                targetShareDate = MapValues.getLong(target.values, "note_share_date");
                break;
            case 1:
                targetShareDate = originalAttrs.getShareDate();
                break;
            default:
                throw new RuntimeException();
        }
        if (snapshotShareDate != targetShareDate) {
            changes.add("note_share_date");
        }
        String snapshotContentClass = (String)snapshot.values.get("content_class");
        String targetContentClass = null;
        switch (version) {
            case 2:
                targetContentClass = (String)target.values.get("content_class");
                break;
            case 1:
                targetContentClass = originalAttrs.getContentClass();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotContentClass, targetContentClass)) {
            changes.add("content_class");
        }

        String snapshotPlaceName = (String)snapshot.values.get("place_name");
        String targetPlace = null;
        switch (version) {
            case 2:
                targetPlace = (String)target.values.get("place_name");
                break;
            case 1:
                targetPlace = originalAttrs.getPlaceName();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotPlaceName, targetPlace)) {
            changes.add("place_name");
        }

        String snapshotConflictGuid = (String)snapshot.values.get("conflict_guid");
        String targetConflictGuid = null;
        switch (version) {
            case 2:
                targetConflictGuid = (String)target.values.get("conflict_guid");
                break;
            case 1:
                targetConflictGuid = originalAttrs.getConflictSourceNoteGuid();
                break;
            default:
                throw new RuntimeException();
        }
        if (!TextUtils.equals(snapshotConflictGuid, targetConflictGuid)) {
            changes.add("conflict_guid");
        }
        // Only linked notes carry creator and editor ids, so only they can report creator_id or
        // last_editor_id as changed.
        if (isLinkedNote) {
            int snapshottCreatorId = MapValues.getInt(snapshot.values, creatorIdColumn);
            int targetCreatorId = 0;
            switch (version) {
                case 2:
                    targetCreatorId = MapValues.getInt(target.values, creatorIdColumn);
                    break;
                case 1:
                    targetCreatorId = originalAttrs.getCreatorId();
                    break;
                default:
                    throw new RuntimeException();
            }
            if (snapshottCreatorId != targetCreatorId) {
                changes.add(creatorIdColumn);
            }

            int snapshottEditorId = MapValues.getInt(snapshot.values, lastEditorIdColumn);
            int targetEditorId = 0;
            switch (version) {
                case 2:
                    targetEditorId = MapValues.getInt(target.values, lastEditorIdColumn);
                    break;
                case 1:
                    targetEditorId = originalAttrs.getLastEditorId();
                    break;
                default:
                    throw new RuntimeException();
            }
            if (snapshottEditorId != targetEditorId) {
                changes.add(lastEditorIdColumn);
            }
        }
        // changedFields keeps the order of the checks above: title first, then the dates, flags,
        // notebook, reminder, location, source and class fields, then the ids.
        result.changedFields = changes;
        // Tags in snapshot that the other side lacks are collected; tags found only on the other
        // side are not reported. For example, snapshot {a,b} against target {b,c} yields [a].
        if (version == 2) {
            for (String tagGuid : snapshot.tagGuids) {
                if (!target.tagGuids.contains(tagGuid)) {
                    // There is a tag in the snapshot but not in the target.
                    result.newTagGuids.add(tagGuid);
                }
            }
        } else {
            // A null tag list on the Note is treated as empty, so every snapshot tag is reported.
            List<String> noteTagGuids = note.getTagGuids();
            for (String tagGuid : snapshot.tagGuids) {
                if (noteTagGuids == null || !noteTagGuids.contains(tagGuid)) {
                    // There is a tag in the snapshot but not in the note.
                    result.newTagGuids.add(tagGuid);
                }
            }
        }
        return result;
    }

    /**
     * Entry point for one conflicting note. All storage writes go through NoteSyncHelper, using
     * linkedNoteSession, noteRestriction and authToken for linked notes and session and
     * finalNoteStore otherwise. Every path that saves the remote version either returns early or
     * falls through to the cache clearing at the end of its branch.
     */
    public static void performMerge(BaseAccount account, String guid, boolean isLinkedNote, Note freshRemoteNote, BaseSession session, NoteStoreConnection finalNoteStore, BaseSession linkedNoteSession, NotebookRestrictions noteRestriction, String authToken, String noteStoreUrl) throws Exception {
        Context context = Evernote.getAppContext();
        // Snapshot of the note as currently stored on the device; it is taken before anything is
        // written, so every old* value below describes the pre-merge state.
        NoteSnapshot before = new NoteSnapshot(account, guid, isLinkedNote);
        boolean oldCached;
        byte[] oldContentHash;
        long oldContentLength;
        double oldLatitudeFromDb;
        double oldLongitudeFromDb;
        String oldContentClass;
        long oldUpdateTime;
        boolean oldDirty;
        String notebookGuid;
        // Both branches read the same keys, so the stored values do not depend on whether the note
        // is linked.
        if (!isLinkedNote) {
            oldCached = MapValues.getInt(before.values, "cached") > 0;
            // The stored content hash is kept as hex text and turned back into bytes, so it can be
            // compared with the hash of the remote note.
            oldContentHash = EdamClients.hexToBytes((String) before.values.get("content_hash"));
            oldContentLength = MapValues.getLong(before.values, "content_length");
            oldLatitudeFromDb = MapValues.getDouble(before.values, "latitude");
            oldLongitudeFromDb = MapValues.getDouble(before.values, "longitude");
            oldContentClass = (String) before.values.get("content_class");
            oldUpdateTime = MapValues.getLong(before.values, "updated");
            oldDirty = MapValues.getInt(before.values, "dirty") > 0;
            notebookGuid = (String) before.values.get("notebook_guid");
        } else {
            oldCached = MapValues.getInt(before.values, "cached") > 0;
            oldContentHash = EdamClients.hexToBytes((String) before.values.get("content_hash"));
            oldContentLength = MapValues.getLong(before.values, "content_length");
            oldLatitudeFromDb = MapValues.getDouble(before.values, "latitude");
            oldLongitudeFromDb = MapValues.getDouble(before.values, "longitude");
            oldContentClass = (String) before.values.get("content_class");
            oldUpdateTime = MapValues.getLong(before.values, "updated");
            oldDirty = MapValues.getInt(before.values, "dirty") > 0;
            notebookGuid = (String) before.values.get("notebook_guid");
        }
        // The conflict policy comes from the stored content class, and it falls back to 2 when no
        // helper exists for that class.
        ContentClassAppHelper contentClassHelper = ContentClassAppHelper.forContentClass(oldContentClass);
        // Policy 2 is the only one that consults an open editor draft below, and policy 5 is the
        // only one that decides by update time. Any other policy on a dirty note goes to the
        // three-way merge.
        int behavior = contentClassHelper != null ? contentClassHelper.getConflictPolicy() : 2;
        ContentClass contentClass = ContentClass.fromString(freshRemoteNote.getAttributes().getContentClass());
        // The content class for this check is read from the remote note, not the stored one. When
        // the check holds, policy 5 is forced and the open-editor path is skipped entirely.
        boolean backendPolicyOverride = NoteResourceUtilKt.isRteNote(contentClass);
        if (backendPolicyOverride) {
            behavior = 5;
        }

        // modified becomes true only when the stored location has both coordinates non-zero and
        // the remote note differs in either one. For example, stored (10.0, 20.0) against remote
        // (10.0, 21.0) sets it; a stored latitude of 0.0 never does. The flag is passed unchanged
        // to every save below.
        boolean modified = false;
        NoteAttributes remoteAttributes = freshRemoteNote.getAttributes();
        if (oldLatitudeFromDb != 0 && oldLongitudeFromDb != 0) {
            if (remoteAttributes.getLatitude() != oldLatitudeFromDb ||
                    remoteAttributes.getLongitude() != oldLongitudeFromDb) {
                modified = true;
            }
        }
        // True when the editing session manager holds a draft for this note, meaning the note is
        // open for editing.
        boolean conflictStartSnapshot = EditSessionManager.getInstance().hasDraft(guid);
        LOG.info(ApiHelpers.newBuilderWith("performMerge:Note conflict...policy=").append(ApiHelpers.getSyncConflictName(behavior)).append("::editing=").append(conflictStartSnapshot)
                .append("::dirty=").append(oldDirty).toString(), null);

        // before2 is the merge base. It is set here only on the editor path, and the dirty path
        // below loads it from draftFile if it is still null.
        NoteSnapshot before2 = null;
        // Path of the snapshot file in the note's draft folder, built from the note path together
        // with "/draft/" and "n1.json".
        String directoryName = android.support.v4.media.c_2.concat(account.files().getNotePath2(guid, isLinkedNote, false), "/draft/", "n1.json");
        File draftFile = new File(directoryName);
        if (!backendPolicyOverride && conflictStartSnapshot) {
            boolean mergeedNote = false;
            boolean forked = false;
            Draft draft = EditSessionManager.getInstance().getDraft(guid);
            // The inner check repeats conflictStartSnapshot, which is already known to be true
            // here, so only the policy value decides.
            if (behavior == 2 && conflictStartSnapshot) {
                try {
                    // A dirty note takes its base from the draft-folder file. A clean note uses
                    // the stored snapshot, so then the comparison below is between the remote note
                    // and the stored copy.
                    if (oldDirty) {
                        before2 = new NoteSnapshot(draftFile);
                    } else {
                        before2 = before;
                    }
                    if (draft != null ){
                        // Let the open editor handle the conflict when any field or tag differs.
                        MergeResult changes = computeChanges(1, freshRemoteNote, before, before2, isLinkedNote);
                        // In mode 1, before serves only as the unused target argument; the fields
                        // of before2 are compared with freshRemoteNote.
                        if (!changes.changedFields.isEmpty() || !changes.newTagGuids.isEmpty()) {
                            // The open draft decides what happens: result 3 ends the merge with
                            // nothing written, 4 or 2 marks it merged, and 6 marks it forked. Any
                            // other result falls through to the normal dirty or clean handling
                            // below.
                            final int res = draft.notifyNoteConflict2(context, freshRemoteNote);
                            if (res == 3) {
                                return;
                            } else if (res == 4 || res == 2) {
                                mergeedNote = true;
                            } else if (res == 6) {
                                forked = true;
                            }
                        }
                    }

                } catch (Exception e) {
                    // A failure while asking the editor is logged and not rethrown. The merge then
                    // continues on the dirty or clean path, with whatever before2 holds by then.
                    LOG.error("performMerge:Error in handing merge for in-editing note", e);
                }
            }
            // Once the editor has merged or forked, the remote note is saved over the stored copy
            // with content not marked equal, and the cached HTML is dropped so it is rendered
            // again.
            if (mergeedNote || forked) {
                if (isLinkedNote) {
                    NoteSyncHelper.saveLinkedNote(context, account, guid, freshRemoteNote, false, modified, authToken, linkedNoteSession, noteRestriction, 0, false);
                } else {
                    {
                        NoteSyncHelper.updateNote2( context, account, guid, freshRemoteNote, false, modified, true, session, finalNoteStore, 0, false);
                    }
                }
                ProviderUtils.clearHtml(account, guid, isLinkedNote);
                // A forked note also loses its cached ENML, and the open draft is committed
                // through commitDraft.
                if (forked) {
                    ProviderUtils.clearEnml(account, guid, isLinkedNote);
                    draft.commitDraft();
                }
                return;
            }
        }


        // A dirty note has local changes that have not been uploaded yet, so the remote version
        // cannot simply replace it.
        if (oldDirty) {
            // True when the remote content hash and length match the values stored before the
            // merge, meaning the body itself did not diverge.
            boolean contentSame = NoteSyncHelper.contentHashMatches(freshRemoteNote,oldContentHash,oldContentLength);
            // Policy 5 keeps whichever side was updated last and does not merge individual fields.
            if (behavior == 5) {
                    LOG.info("performMerge:content class policy is to overwrite", null);
                    // The remote note wins only when its update time is strictly later. On a tie,
                    // or when the local copy is newer, the method returns before the cache
                    // clearing below.
                    if (freshRemoteNote.getUpdated() > oldUpdateTime) {
                    LOG.info("performMerge::OVERWRITE_WITH_LATEST::server wins", null);
                    if (isLinkedNote) {
                        NoteSyncHelper.replaceLinkedNote2(context, account, guid, freshRemoteNote, contentSame, modified, authToken, linkedNoteSession);
                    } else {
                        NoteSyncHelper.replaceNote2( account, guid, freshRemoteNote, contentSame, modified, session, finalNoteStore);
                        }
                    } else {
                        LOG.info("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update", null);
                        return;
                    }
            } else {
                // Any Throwable from building the base or merging is caught here, so a failed
                // three-way merge never aborts the sync of this note.
                Throwable mergeError = null;
                try {
                    // On this path no editor draft was consulted, so the base is always read from
                    // the draft-folder file. A missing or unreadable file throws, and the fork
                    // fallback below handles it.
                    if (before2 == null) {
                        before2 = new NoteSnapshot(draftFile);
                    }
                    // before2 is passed as the base and before as the local copy. contentSame is
                    // used both as the content-equality flag and as the initial changed-content
                    // flag, and the note is saved as dirty.
                    applyRemoteChanges(context, account, guid, isLinkedNote, contentSame, freshRemoteNote, before2, before, session, finalNoteStore, linkedNoteSession, noteRestriction, authToken, modified, contentSame, true);
                } catch (Throwable th) {
                    mergeError = th;
                }
                if (mergeError != null) {
                    // The three-way merge failed: keep the local draft as a new note and take the server version.
                    LOG.error("3way merge failed, forking", mergeError);
                    CrashReporter.reportException(new Exception(ApiHelpers.newBuilderWith("3way fail:").append(mergeError.toString()).toString()));
                    try {
                        // Forking the draft is tried on its own. If it fails, the error is
                        // reported, but the remote version is still saved and a sync is still
                        // requested.
                        NoteDraft.copyDraftToNewNote(context, account, guid, authToken, isLinkedNote);
                    } catch (Throwable th2) {
                        LOG.error("3way merge forking failed:", th2);
                        CrashReporter.reportException(new Exception(ApiHelpers.newBuilderWith("3 way merge forking failed,err:").append(th2.toString()).toString()));
                    }
                    if (isLinkedNote) {
                        NoteSyncHelper.saveLinkedNote(context, account, guid, freshRemoteNote, contentSame, modified, authToken, linkedNoteSession, noteRestriction, 0, false);
                    } else {
                        NoteSyncHelper.updateNote2(context, account, guid, freshRemoteNote, contentSame, modified, true, session, finalNoteStore, 0, false);
                    }
                    // A sync is requested so that the note forked from the draft and the saved
                    // remote version are pushed or pulled again.
                    SyncService.requestSync(context, null, "3way-merge-err-fork");
                    Tracker.trackEvent("internal_android","note_forked_err",mergeError.toString(),0L);
                }
            }
            // After any dirty-path outcome that did not return early, the snippet and rendered
            // HTML are cleared, and offline search is told to reindex both the body ("enml") and
            // the metadata ("meta").
            NoteSyncHelper.clearSnippet(account, guid);
            ProviderUtils.clearHtml(account, guid, isLinkedNote);
            OfflineSearchHelper.markDirty2(account, guid, "enml", null);
            OfflineSearchHelper.markDirty2(account, guid, "meta", null);
        } else {
            // Despite its name, this is true only when the note was cached and its content hash
            // and length match the remote ones. It tells the save that the stored body can stay.
            boolean contentChanged2 = oldCached && NoteSyncHelper.contentHashMatches(freshRemoteNote, oldContentHash,oldContentLength);
            android.support.v4.media.c_2.logDebug("performMerge:Cached & contentsEqual = ", contentChanged2, LOG, null);
            if (isLinkedNote) {
                NoteSyncHelper.saveLinkedNote(context, account, guid, freshRemoteNote, contentChanged2, modified, authToken, linkedNoteSession, noteRestriction, 0, false);
            } else {
                NoteSyncHelper.updateNote2( context, account, guid, freshRemoteNote, contentChanged2, modified, true, session, finalNoteStore, 0, false);
            }
            // The rendered HTML is kept only when the cached body is known to equal the remote
            // one; otherwise it is cleared so it is rebuilt from the new content.
            if (!contentChanged2) {
                ProviderUtils.clearHtml(account, guid, isLinkedNote);
            }
        }
    }

    /**
     * Three-way merge for a dirty note. snapshotEffective is used as the base that both sides are
     * diffed against, snapshotOnEditBegin supplies the local values, and remote is edited in place
     * and then saved. The content is either forked or kept local, then each field is resolved,
     * then the tags are merged, and the note is saved once at the end.
     */
    private static void applyRemoteChanges(Context context, BaseAccount account, String guid, boolean isLinkedNote, boolean contentsEqual, Note remote, NoteSnapshot snapshotEffective, NoteSnapshot snapshotOnEditBegin, BaseSession session, NoteStoreConnection finalNoteStore, BaseSession linkedNoteSession, NotebookRestrictions noteRestriction, String authToken, boolean modified, boolean contentChangedEffective, boolean dirty2) throws Exception {
        boolean contentIsLocalOnly = false;

        // When the bodies differ, the remote body is checked against the base. If it also moved
        // away from the base, both sides edited the body and the local draft is forked; otherwise
        // only the local body changed.
        if (!contentsEqual) {
            byte[] newHash = remote.getContentHash();
            int newLength = remote.getContentLength();
            // Changed means a different length or a different hash. For example, a base length of
            // 120 against a remote length of 118 counts as changed whatever the hashes are.
            boolean contentChanged = MapValues.getInt(snapshotEffective.values, "content_length") != newLength || !Arrays.equals(newHash, EdamClients.hexToBytes((String) snapshotEffective.values.get("content_hash")));
            if (contentChanged) {
                // Content changed on the server as well: fork the local draft into a new note.
                NoteDraft.copyDraftToNewNote(context, account, guid, authToken, isLinkedNote);
                if (isLinkedNote) {
                    NoteSyncHelper.saveLinkedNote(context, account, guid, remote, contentChangedEffective, modified, authToken, linkedNoteSession, noteRestriction, 0, false);
                } else {
                    NoteSyncHelper.updateNote2( context, account, guid, remote, contentChangedEffective, modified, dirty2, session, finalNoteStore, 0, false);
                }
                SyncService.requestSync(context, null, "3way-merge-fork");
                Tracker.trackEvent("internal_android", "note_forked", "", 0L);
                return;
            }
            LOG.info("performMerge: content has not changed on server, local only", null);
            // Only the local side edited the body, so the stored local hash and length are copied
            // onto remote before it is saved below.
            contentIsLocalOnly = true;
        }
        // Local edits: the base compared with the local snapshot. The tag list holds tags in the
        // base that the local copy no longer has.
        MergeResult localChanges = computeChanges(2, null, snapshotOnEditBegin, snapshotEffective, isLinkedNote);
        // Remote edits: the base compared with the remote note. The tag list holds tags in the
        // base that the server no longer has.
        MergeResult remoteChanges = computeChanges(1, remote, null, snapshotEffective, isLinkedNote);

        final String creatorIdColumn;
        final String lastEditorIdColumn;
        if (!isLinkedNote) {
            creatorIdColumn = null;
            lastEditorIdColumn = null;
        } else {
            creatorIdColumn = "creator_id";
            lastEditorIdColumn = "last_editor_id";
        }
        // Fields changed on both sides take the local value when the local copy is at least as new.
        boolean mergeUseLocal = true;
        {
            // For example, a local update time of 2000 against a remote one of 1500 keeps
            // mergeUseLocal true and stamps the remote note with 2000. With 1000 against 1500, the
            // remote side wins every field that both sides changed.
            long updated3 = remote.getUpdated();
            long localupdated = MapValues.getLong(snapshotOnEditBegin.values, "updated");
            if (localupdated < updated3) {
                mergeUseLocal = false;
            } else {
                remote.setUpdated(localupdated);
            }
        }
        // The attributes object is edited in place and set back on remote after the loop.
        NoteAttributes remoteAttrs = remote.getAttributes();
        // Only fields edited locally are visited. In most branches the local value is taken when
        // the server left the field alone, or when both sides changed it and mergeUseLocal holds.
        for (String update : localChanges.changedFields) {
            if (update.equals("title")) {
                int titleQualityLocal = MapValues.getInt(snapshotOnEditBegin.values, "titleQuality");
                int titleQualityRemote = remoteAttrs.isSetNoteTitleQuality() ? remoteAttrs.getNoteTitleQuality() : -1;
                boolean mergeUseLocal2;
                // A quality of -1 means unset. If only the local quality is unset, the local title
                // wins; if only the remote one is unset, the remote title stays. When both are set
                // or both are the same, recency decides. For example, local -1 against remote 3
                // keeps the local title.
                if (titleQualityLocal != titleQualityRemote) {
                    if (titleQualityLocal == -1) {
                        mergeUseLocal2 = true;
                    } else if (titleQualityRemote == -1) {
                        mergeUseLocal2 = false;
                    } else {
                        mergeUseLocal2 = mergeUseLocal;
                    }
                } else {
                    mergeUseLocal2 = mergeUseLocal;
                }
                if (mergeUseLocal2) {
                    remote.setTitle((String) snapshotOnEditBegin.values.get("title"));
                    // A title taken from the local side no longer carries the remote title
                    // quality, so the quality is marked as unset.
                    remoteAttrs.setNoteTitleQualityIsSet(false);
                }
            } else if (update.equals("created")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("created");
                if (!userRemoteGot) {
                    remote.setCreated(MapValues.getLong(snapshotOnEditBegin.values, "created"));
                } else if (mergeUseLocal) {
                    remote.setCreated(MapValues.getLong(snapshotOnEditBegin.values, "created"));
                }
            } else if (update.equals("notebook_guid")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("notebook_guid");
                if (!userRemoteGot) {
                    remote.setNotebookGuid((String) snapshotOnEditBegin.values.get("notebook_guid"));
                } else if (mergeUseLocal) {
                    remote.setNotebookGuid((String) snapshotOnEditBegin.values.get("notebook_guid"));
                }
            } else if (update.equals("deleted")) {
                // Of the two deletion times, the smaller one is kept. For example, a local 0
                // against a remote 5000 sets the remote deletion time to 0; a local 7000 against a
                // remote 5000 leaves 5000.
                long remoteDeleted = remote.getDeleted();
                long now = MapValues.getLong(snapshotOnEditBegin.values, "deleted");
                if (now < remoteDeleted) {
                    remote.setDeleted(now);
                }
            } else if (update.equals("is_active")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("is_active");
                if (!userRemoteGot) {
                    remote.setActive(MapValues.getInt(snapshotOnEditBegin.values, "is_active") > 0);
                } else if (mergeUseLocal) {
                    remote.setActive(MapValues.getInt(snapshotOnEditBegin.values, "is_active") > 0);
                }
            } else if (update.equals("task_date")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("task_date");
                if (!userRemoteGot) {
                    remoteAttrs.setReminderOrder(MapValues.getLong(snapshotOnEditBegin.values, "task_date"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setReminderOrder(MapValues.getLong(snapshotOnEditBegin.values, "task_date"));
                }
            } else if (update.equals("task_complete_date")) {
                // When both sides set a completion time, the later one is kept; when only the
                // local side changed it, the local value is taken even if it is 0.
                long localCompletion = MapValues.getLong(snapshotOnEditBegin.values, "task_complete_date");
                if (remoteChanges.changedFields.contains("task_complete_date")) {
                    long remoteCompletion = remoteAttrs.getReminderDoneTime();
                    if (localCompletion > remoteCompletion) {
                        remoteAttrs.setReminderDoneTime(localCompletion);
                    }
                } else {
                    remoteAttrs.setReminderDoneTime(localCompletion);
                }
            } else if (update.equals("task_due_date")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("task_due_date");
                if (!userRemoteGot) {
                    remoteAttrs.setReminderTime(MapValues.getLong(snapshotOnEditBegin.values, "task_due_date"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setReminderTime(MapValues.getLong(snapshotOnEditBegin.values, "task_due_date"));
                }
            } else if (update.equals("subject_date")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("subject_date");
                if (!userRemoteGot) {
                    remoteAttrs.setSubjectDate(MapValues.getLong(snapshotOnEditBegin.values, "subject_date"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setSubjectDate(MapValues.getLong(snapshotOnEditBegin.values, "subject_date"));
                }
            } else if (update.equals("latitude")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("latitude");
                if (!userRemoteGot) {
                    remoteAttrs.setLatitude(MapValues.getDouble(snapshotOnEditBegin.values, "latitude"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setLatitude(MapValues.getDouble(snapshotOnEditBegin.values, "latitude"));
                }
            } else if (update.equals("longitude")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("longitude");
                if (!userRemoteGot) {
                    remoteAttrs.setLongitude(MapValues.getDouble(snapshotOnEditBegin.values, "longitude"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setLongitude(MapValues.getDouble(snapshotOnEditBegin.values, "longitude"));
                }
            } else if (update.equals("altitude")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("altitude");
                if (!userRemoteGot) {
                    remoteAttrs.setAltitude(MapValues.getDouble(snapshotOnEditBegin.values, "altitude"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setAltitude(MapValues.getDouble(snapshotOnEditBegin.values, "altitude"));
                }
            } else if (update.equals("author")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("author");
                if (!userRemoteGot) {
                    remoteAttrs.setAuthor((String) snapshotOnEditBegin.values.get("author"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setAuthor((String) snapshotOnEditBegin.values.get("author"));
                }
            } else if (update.equals("source")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("source");
                if (!userRemoteGot) {
                    remoteAttrs.setSource((String) snapshotOnEditBegin.values.get("source"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setSource((String) snapshotOnEditBegin.values.get("source"));
                }
            } else if (update.equals("source_url")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("source_url");
                if (!userRemoteGot) {
                    remoteAttrs.setSourceURL((String) snapshotOnEditBegin.values.get("source_url"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setSourceURL((String) snapshotOnEditBegin.values.get("source_url"));
                }
            } else if (update.equals("source_app")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("source_app");
                if (!userRemoteGot) {
                    remoteAttrs.setSourceApplication((String) snapshotOnEditBegin.values.get("source_app"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setSourceApplication((String) snapshotOnEditBegin.values.get("source_app"));
                }
            } else if (update.equals("note_share_date")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("note_share_date");
                if (!userRemoteGot) {
                    remoteAttrs.setShareDate(MapValues.getLong(snapshotOnEditBegin.values, "note_share_date"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setShareDate(MapValues.getLong(snapshotOnEditBegin.values, "note_share_date"));
                }
            } else if (update.equals("place_name")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("place_name");
                if (!userRemoteGot) {
                    remoteAttrs.setPlaceName((String) snapshotOnEditBegin.values.get("place_name"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setPlaceName((String) snapshotOnEditBegin.values.get("place_name"));
                }
            } else if (update.equals("content_class")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("content_class");
                if (!userRemoteGot) {
                    remoteAttrs.setContentClass((String) snapshotOnEditBegin.values.get("content_class"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setContentClass((String) snapshotOnEditBegin.values.get("content_class"));
                }
            } else if (update.equals(creatorIdColumn)) {
                boolean userRemoteGot = remoteChanges.changedFields.contains(creatorIdColumn);
                if (!userRemoteGot) {
                    remoteAttrs.setCreatorId(MapValues.getInt(snapshotOnEditBegin.values, creatorIdColumn));
                } else if (mergeUseLocal) {
                    remoteAttrs.setCreatorId(MapValues.getInt(snapshotOnEditBegin.values, creatorIdColumn));
                }
            } else if (update.equals(lastEditorIdColumn)) {
                boolean userRemoteGot = remoteChanges.changedFields.contains(lastEditorIdColumn);
                if (!userRemoteGot) {
                    remoteAttrs.setLastEditorId(MapValues.getInt(snapshotOnEditBegin.values, lastEditorIdColumn));
                } else if (mergeUseLocal) {
                    remoteAttrs.setLastEditorId(MapValues.getInt(snapshotOnEditBegin.values, lastEditorIdColumn));
                }
            } else if (update.equals("conflict_guid")) {
                boolean userRemoteGot = remoteChanges.changedFields.contains("conflict_guid");
                if (!userRemoteGot) {
                    remoteAttrs.setConflictSourceNoteGuid((String) snapshotOnEditBegin.values.get("conflict_guid"));
                } else if (mergeUseLocal) {
                    remoteAttrs.setConflictSourceNoteGuid((String) snapshotOnEditBegin.values.get("conflict_guid"));
                }
            }
        }
        // When only the server changed the active flag and the local copy is at least as new, the
        // note is forced active and its deletion time is cleared and unset.
        for (String update : remoteChanges.changedFields) {
            if (update.equals("is_active") && !localChanges.changedFields.contains("is_active") && mergeUseLocal) {
                remote.setActive(true);
                remote.setDeleted(0L);
                remote.setDeletedIsSet(false);
            }
        }
        // Tags are merged as the union of the local and remote lists, minus every base tag that
        // either side dropped. For example, local {a,b}, remote {b,c} and base {a,b,d} give
        // {a,b,c} after removing d. The HashSet does not keep any order.
        Set<String> uniqueTags = new HashSet<>();
        uniqueTags.addAll(snapshotOnEditBegin.tagGuids);
        List<String> tagGuids = remote.getTagGuids();
        if (tagGuids != null) {
            uniqueTags.addAll(tagGuids);
        }
        for (String tagGuid : remoteChanges.newTagGuids) {
            uniqueTags.remove(tagGuid);
        }
        for (String tagGuid2 : localChanges.newTagGuids) {
            uniqueTags.remove(tagGuid2);
        }
        List<String> newTags = new ArrayList<>(uniqueTags);
        remote.setTagGuids(newTags);
        remote.setAttributes(remoteAttrs);
        // contentChangedEffective is forced true here so that the save below knows the stored body
        // differs from the body the server sent.
        if (contentIsLocalOnly) {
            remote.setContentLength(MapValues.getInt(snapshotOnEditBegin.values, "content_length"));
            remote.setContentHash(EdamClients.hexToBytes((String) snapshotOnEditBegin.values.get("content_hash")));
            contentChangedEffective = true;
        }
        // Both saves use the final flag value true. For notes that are not linked, a body kept
        // from the local side also queues a reindex of the body for offline search.
        if (isLinkedNote) {
            NoteSyncHelper.saveLinkedNote(context, account, guid, remote, contentChangedEffective, modified, authToken, linkedNoteSession, noteRestriction, 0, true);
        } else {
            NoteSyncHelper.updateNote2( context, account, guid, remote, contentChangedEffective, modified, dirty2, session, finalNoteStore, 0, true);
            if (contentIsLocalOnly) {
                OfflineSearchHelper.markDirty2(account, guid, "enml", null);
            }
        }
        // Recorded only after a successful merge save; the fork branch above records its own event
        // and returns before this point.
        Tracker.trackEvent("internal_android","note_merged","",0L);
    }

    /**
     * Reads numbers from snapshot maps whose values may be boxed as different numeric types, for
     * example when one key holds an Integer and another a Long.
     */
    private static class MapValues {
        /**
         * Widens Integer or Short to long. Any other type, including a missing key, ends in a
         * RuntimeException.
         */
        public static long getLong(HashMap<String, Object> map, String key) {
            Object val = map.get(key);
            if (val instanceof Long) {
                return (Long) val;
            } else if (val instanceof Integer) {
                return (Integer) val;
            } else if (val instanceof Short) {
                return (Short) val;
            } else {
                throw new RuntimeException(ApiHelpers.newBuilderWith("bad param").append(val.getClass().toString()).toString());
            }
        }

        /**
         * A Long value is cast down to int, keeping only its low 32 bits; for example, 4294967297
         * becomes 1.
         */
        public static int getInt(HashMap<String, Object> map, String key) {
            Object val = map.get(key);
            if (val instanceof Integer) {
                return (Integer) val;
            } else if (val instanceof Long) {
                return (int) (long) (Long) val;
            } else if (val instanceof Short) {
                return (Short) val;
            } else {
                throw new RuntimeException(ApiHelpers.newBuilderWith("bad param").append(val.getClass().toString()).toString());
            }
        }

        /**
         * Accepts Double, Float, Long, Short or Integer and widens each of them to double; a
         * missing key or any other type throws.
         */
        public static double getDouble(HashMap<String, Object> map, String key) {
            Object val = map.get(key);
            if (val instanceof Double) {
                return (Double) val;
            } else if (val instanceof Float) {
                return (Float) val;
            } else if (val instanceof Long) {
                return (Long) val;
            } else if (val instanceof Short) {
                return (Short) val;
            } else if (val instanceof Integer) {
                return (Integer) val;
            }
            else {
                throw new RuntimeException(ApiHelpers.newBuilderWith("bad param").append(val.getClass().toString()).toString());
            }
        }

    }
    /**
     * Result of computeChanges: the keys that differ and the tags dropped by the compared side.
     * Both lists start empty and are never null.
     */
    public static class MergeResult {
        /**
         * Keys are the snapshot column names ("title", "task_date", "creator_id" and so on), and
         * applyRemoteChanges matches on these exact strings.
         */
        public ArrayList<String> changedFields = new ArrayList<>();
        /**
         * Tags present in the first snapshot but missing from the other side, so in practice these
         * are removals rather than additions.
         */
        public ArrayList<String> newTagGuids = new ArrayList<>();
    }
    /**
     * Stores the base snapshot that a later three-way merge reads, but only if no draft exists
     * yet, so an existing draft's base is not overwritten.
     */
    public static void writeDraftJson(@NonNull BaseAccount account, String guid, boolean  isLinkedNote){
        try {
            final EditSessionManager manager = EditSessionManager.getInstance();
            // Editing is locked while the base is written, so an editor session cannot start a
            // draft on this note halfway through the write.
            manager.lockEditing(guid);
            // The draft check always passes false as its third argument, whatever isLinkedNote
            // holds.
            if (!com.evernote.note.composer.draft.Draft.hasDraft(account, guid, false)){
                String path= account.files().getNotePath2(guid, isLinkedNote, false);

                // The draft folder is created first, because writing n1.json needs the folder to
                // exist.
                File dir = new File(path+"/draft");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                LOG.info("writing n2c json", null);

                path=path+"/draft/n1.json";
          // The snapshot is read from the stored note at this moment, so the base matches the note
          // as it was before editing.
          NoteSnapshot origS=new NoteSnapshot(account, guid,isLinkedNote);
                origS.writeTo(new File(path));
                LOG.info("written n2c json", null);
            }
        } catch (Throwable th) {
            // Any failure is only logged; callers get no signal that the base file is missing, and
            // a later merge without it falls back to forking.
            LOG.error(th, null);
        } finally {
            // Editing is unlocked in finally, so the lock is released even when the write fails;
            // an IOException during unlocking is ignored.
            try {
                EditSessionManager.getInstance().unlockEditing2(guid);
            } catch (IOException ignored) {
            }
        }
    }
}
