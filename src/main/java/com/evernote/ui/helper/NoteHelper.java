/*
 * Reads and writes one account's note records in its local SQLite database and content provider.
 * It covers own notes (the notes, resources and note_tag tables) and notes from notebooks shared
 * in by others (the linked_ tables). NoteHelperFactory.create returns a NoteHelperImpl bound to a
 * valid BaseAccount, or one shared helper whose methods change nothing and return null, 0, false,
 * UNKNOWN or an empty value. Most lookups choose the personal or linked table from an isLinked
 * flag, turn a missing row into a neutral result, and close each cursor in a finally block. Write
 * paths such as toggleDelete2, expungeNote2, deleteLinkedNote and reCheckNoteSize2 change rows
 * first, then update notebook counts, reminders, shortcuts and the app index, and announce the
 * change by broadcast or sync request.
 */
package com.evernote.ui.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import appending.StringAppender;
import app.model3.StorageType;
import app.broadcast.ContextDeviceKt;
import util.ApiHelpers;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.messaging.ThreadRecipient;
import com.evernote.note.Reminder;
import com.evernote.note.composer.FullScreenNoteActivity;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.ContentWriter;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.ContentClassAppLaunchActivity;
import com.evernote.ui.EmailActivity;
import com.evernote.ui.notebook.NotebookCursorLoader;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.NullSafeStrings;

import content.ContentClass;
import contentclass.ContentClassAppHelper;

import app.velvitra.VelviTraNoteStore;

import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.NoteRestrictions;
import app.auth.SharedNote;

import errors.NoteNotFoundException;

import logging.Logger2;

import weltanix.NoteMerger;

import navigation.ActivityIntents;

import note.editing.EditSessionManager;

import app.space.LinkUtils;
import intents.BroadcastIntentBuilder;

import query.CursorFetcher;
import query.ProviderQuery;
import query.QueryValue;
import query.StringConverter;

import io.reactivex.Single;

import io.reactivex.plugins.RxJavaPlugins;

import app.util2.Utils;

import sqlutil.GuidListUtils;

import flags.SpaceRoleFlags;

import kotlin.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Per-account contract for note lookups and note changes. Callers get instances from
 * NoteHelperFactory.create, never by constructing NoteHelperImpl.
 */
public interface NoteHelper
{

    /**
     * The real implementation, bound to one account. Every query goes through that account's
     * database, content resolver, provider writer or data store, so two instances for different
     * accounts never see each other's notes.
     */
    final class NoteHelperImpl implements NoteHelper {

        protected static final Logger2 log = Logger2.forClass(NoteHelper.class);

        /** Reads column 0 as a content class (a null or empty value is the plain-note class). */
        private static final StringConverter<ContentClass> CONTENT_CLASS_CONVERTER =
                c -> ContentClass.fromValue(c.isNull(0) ? null : c.getString(0));

        /**
         * The account whose database, resolver, file helper, notebook helper and user id every
         * method uses. It is set once in the constructor and never replaced.
         */
        private final BaseAccount account;
        /**
         * The account info object taken from baseAccount.getInfo() at construction. Business id,
         * shard id, account number, note store URLs and the note size maximum are read from it,
         * while reCheckNoteSize2 reads the resource count maximum through account.getInfo() again.
         */
        private final AppAccountInfo userSettings;

        /**
         * Helper the factory hands out when the account is not valid. Each method returns a
         * neutral value: null, 0, false, UNKNOWN, an empty collection, an empty result object or a
         * failed Single. Void methods only log. Many of these results are null, so code that takes
         * a helper from the factory must still handle null returns.
         */
        private static final NoteHelper noOp = new NoteHelper() {

            @Override
            public Intent getViewIntent(final String guid, final boolean fullscreen) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int updateNoteStateMask(final String guid, final boolean isLinked, final int stateMask) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getNoteSource(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int getNoteStateMask(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            // Returns 0 here, while the real method throws IllegalStateException for a missing
            // note, so callers cannot rely on the exception to spot an invalid account.
            @Override
            public int getNotebookUsn(final String guid, final boolean isLinked) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @NonNull
            @Override
            public NoteListCursor.NoteSourceType getNoteAccessType(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return NoteListCursor.NoteSourceType.UNKNOWN;
            }

            @Override
            public String getLinkedNotebookGuidForNote2(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getUserName2(final int userId) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getSnippet2(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void fillAttachment(messages.Attachment2 attachment, final String noteGuid) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public void deleteSharedNotes(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public Set<NoteListCursor.ShareRole> getNoteShareTypes2(final String guid,
                                                                    final String notebookGuid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptySet();
            }

            @Nullable
            @Override
            public StringBuilder getTagsString(final String guid, final String separator, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void setConflictNoteGuid2(final String guid, final boolean isLinked, final String conflictGuid, final boolean requestSync) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public void deleteSharedNoteForRecipient(final String guid, final int recipientIdentity) throws Exception {
                log.warn("Called on no-op notes helper", null);
            }

            // Null rather than an empty list, unlike most collection results of this helper, so
            // callers iterating the result must check for null.
            @Override
            public List<String> getPendingNoteGuids(final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void expungeNote2(final String guid) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isNoteUri(final Uri uri) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public void setNoteUploading(final String guid, final boolean uploading) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isNoteFlagged(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getNoteLinkUrl(final String guid, @Nullable final String linkedNotebookGuid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public long getCreatedTime(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isSingleNoteShared(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public NoteRestrictions getNoteRestrictions(final String guid, final boolean isLinked) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void swapNoteGuids(final String oldGuid, final String newGuid) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public boolean isLinkedNote(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public long getLastCreatedDateForContentClass(@NonNull final ContentClass contentClass) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public Map<String, String> getAppDataMap(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyMap();
            }

            @Override
            public boolean isNoteCached(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getContentClass(final String guid, final boolean isLinked) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public List<String> getTagGuids(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public Map<String, String> getClassificationDataMap(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyMap();
            }

            @Override
            public int getNoteCount(final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public String getCreatorIdSelection(final int creatorId) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            // Builds a new mutable ArrayList, unlike the immutable Collections.empty* values
            // returned elsewhere in this helper, so a caller may add to it.
            @Override
            public ArrayList<Uri> getImageHashUris2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return new ArrayList<Uri>(Collections.emptyList());
            }

            @Override
            public void insertSharedNotes(final String guid, final List<SharedNote> sharedNotes) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public int getCurrentUsn2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public List<NoteListCursor.NotebookRecipient> getSharedRecipients(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @NonNull
            @Override
            public List<Long> getResourceLengths(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public boolean isNoteInNotebook(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getContentClassValue(final String guid, final boolean isLinked) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getTagFilterClause(final String tagGuids, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public long getTotalNoteSize2(final String guid, final String linkedNotebookGuid) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public Integer getHighestServiceLevel(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void deleteLinkedNote(final String guid, final String linkedNotebookGuid) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public Intent createEmailIntent(final Context context, final String title, final String guid, final boolean isLinked, final String linkedNotebookGuid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public List<String> getResourceGuids(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public List<String> getLinkedNoteGuids(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public List<String> findAppFilters(final String appDataValue, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public int getUsn(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isInVelviTra(final String notebookGuid) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public ContentValues queryNoteInfo(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int getPaywallFlags(final String notebookGuid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isExportBlocked(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public NoteListCursor.NoteSourceType getNoteSourceType(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return NoteListCursor.NoteSourceType.UNKNOWN;
            }

            @Override
            public void moveNote(Context context, final String noteGuid, final String srcNotebook, final boolean srcIsLinked, final String srcLinkedNotebook, final boolean targetIsLinked, final ProgressDialog2 progressDialog2, final String targetNotebook, final String targetLinkedNotebook, BaseAccount targetAccount) {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public List<String> filterSharedNotes2(final List<String> guids) {
                log.warn("Called on no-op notes helper", null);
                return Collections.emptyList();
            }

            @Override
            public void reCheckNoteSize2() {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public Pair<Integer, String> getNoteOwnerInfo(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public boolean isSharedNote(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            // Fails the Single with IllegalStateException instead of emitting a value, because an
            // RxJava 2 Single cannot emit null; subscribers see it through their error callback.
            @Override
            public Single<String> getNoteLinkUrlAsync(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return Single.error(new IllegalStateException());
            }

            @Override
            public String getLinkedNotebookGuidForNotebook2(final String notebookGuid) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public boolean isNoteCorrupted2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public long getNoteSizeWithResources(final String guid, final long contentLength, final SQLiteDatabase database) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Nullable
            @Override
            public StringBuilder getTagNames(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public Intent getViewNoteIntent(final String guid, final boolean standalone, final boolean fullscreen) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int updateNoteStateMaskBits(final String guid, final boolean isLinked, final int flagsToSet, final int flagsToClear) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public void updateSharedNotePrivilege(final String guid, final int recipientIdentity, final int privilege) throws Exception {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public int getUnsyncedNoteCount() {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public int deleteNote2(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long getNoteContentLength(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean hasNoteShareTypes(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public boolean isBusinessNote(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public boolean isNoteDirty(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getNoteTitle(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public int deleteNoteFromUri(final String guid, final Uri uri) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public void setNoteUsn(final String guid, final int usn) throws Exception {
                log.warn("Called on no-op notes helper", null);
            }

            // Returns a result object with two empty maps instead of null, matching the @NonNull
            // promise of the interface.
            @NonNull
            @Override
            public GetRecipientsOfNoteResult getShareRecipientMaps(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return new GetRecipientsOfNoteResult(Collections.<Integer, NoteListCursor.NotebookRecipient>emptyMap(), Collections.<Long, NoteListCursor.NotebookRecipient>emptyMap());
            }

            @Override
            public boolean isNoteQueued(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String generateSnippet2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public String getConflictNoteGuid2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public <T extends Resource> long sumResourceLengths(final long total, final List<T> resources) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long getNoteUpdatedTime(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isSharedWithOtherUsers(final String guid) throws Exception {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            @Override
            public String getNotebookGuidForNote2(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return null;
            }

            @Override
            public void deleteSharedNotesForUser(final String guid, final int userId) throws Exception {
                log.warn("Called on no-op notes helper", null);
            }

            @Override
            public int restoreNote(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public long getNoteSize(final String guid) {
                log.warn("Called on no-op notes helper", null);
                return 0;
            }

            @Override
            public boolean isNoteActive(final String guid, final boolean isLinked) {
                log.warn("Called on no-op notes helper", null);
                return false;
            }

            // The only method of this helper that logs nothing before returning its neutral value.
            @Override
            public boolean isEditedDuringUpload(final String guid) throws IOException {
                return false;
            }

        };

        /**
         * Maps a row holding cached, content_length and is_active columns to a NoteCacheEntry. An
         * integer 1 reads as true and any other value as false. Columns are found by name, so
         * their order in the select list does not matter, but all three must be selected.
         */
        private static final StringConverter<NoteCacheEntry> linkedNoteInfoConverter = new StringConverter<NoteCacheEntry>() {
            @Nullable
            @Override
            public NoteCacheEntry convert(@NonNull final Cursor cursor) {
                return new NoteCacheEntry(cursor.getInt(cursor.getColumnIndex("cached")) == 1, cursor.getLong(cursor.getColumnIndex("content_length")), cursor.getInt(cursor.getColumnIndex("is_active")) == 1);
            }
        };

        /**
         * The same mapping as linkedNoteInfoConverter, kept separate for rows read from the
         * personal notes table in getSnippet2.
         */
        private static final StringConverter<NoteCacheEntry> noteInfoConverter = new StringConverter<NoteCacheEntry>() {
            @Nullable
            @Override
            public NoteCacheEntry convert(@NonNull final Cursor cursor) {
                return new NoteCacheEntry(cursor.getInt(cursor.getColumnIndex("cached")) == 1, cursor.getLong(cursor.getColumnIndex("content_length")), cursor.getInt(cursor.getColumnIndex("is_active")) == 1);
            }
        };

        /**
         * Private so that instances come only from NoteHelperFactory.create, which checks
         * account.isValid() before calling it.
         */
        private NoteHelperImpl(final BaseAccount baseAccount) {
            this.account = baseAccount;
            this.userSettings = baseAccount.getInfo();
        }

        /**
         * Always builds a non-standalone view intent; fullscreen then picks a full-screen or
         * regular note screen inside getViewNoteIntent.
         */
        @Override
        public Intent getViewIntent(final String guid, final boolean fullscreen) {
            return this.getViewNoteIntent(guid, false, fullscreen);
        }

        /**
         * Overwrites the whole state mask with stateMask and sends no broadcast (notify is false).
         * Returns the number of rows updated: 0 when no row has the guid or the write throws. Use
         * updateNoteStateMaskBits to change single bits and notify listeners.
         */
        @Override
        public int updateNoteStateMask(final String guid, final boolean isLinked, final int stateMask) {
            return this.setNoteStateMask2(guid, isLinked, stateMask, false);
        }

        /**
         * Reads the flag from note_upload_state. setNoteUploading(guid, true) writes the row with
         * false and setNoteUploading(guid, false) deletes it, so a note with no row, whether never
         * uploading or finished, reads as not edited.
         */
        @Override
        public boolean isEditedDuringUpload(final String guid) throws IOException {
            return ProviderQueries.query("note_upload_state").select("edited_during_upload").whereEquals("note_guid", guid).execute(this.account).fetchValue(StringConverter.BOOLEAN).orElse(Boolean.FALSE);
        }

        /**
         * Shared by getNoteStateMask and updateNoteStateMaskBits. A missing row and a failed query
         * both give an empty value, so callers cannot tell them apart; the exception is only
         * logged.
         */
        private QueryValue<Integer> queryStateMask(final String guid, final boolean isLinked) {
            try {
                return ProviderQueries.query(isLinked ? "linked_notes" : "notes").select("state_mask").whereEquals("guid", guid).execute(this.account).fetchValue(StringConverter.INTEGER);
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getNoteStateMaskInternal()", ex);
                return QueryValue.empty();
            }
        }

        /**
         * Returns the source column of the note's row. The result is null when the database cannot
         * be opened, guid is null, the row is absent or the query throws.
         */
        @Override
        public String getNoteSource(final String guid, final boolean isLinked) {
            final SQLiteDatabase readableDatabase;
            try {
                readableDatabase = this.getReadableDatabase2();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getNotebookGuidForNote()", t);
                return null;
            }
            // Checked only after the database has been opened, so a null guid still opens it but
            // never reaches a query with a null bind argument.
            if (guid == null) {
                return null;
            }
            try {
                Cursor cursor;
                if (!isLinked) {
                    cursor = readableDatabase.query("notes", new String[] { "source" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    cursor = readableDatabase.query("linked_notes", new String[] { "source" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                try {
                    // moveToFirst returns false for an empty result, which is how a missing note
                    // becomes null below.
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            catch (Throwable t2) {
                NoteHelperImpl.log.error("getNotebookGuidForNote()", t2);
                return null;
            }
        }

        /**
         * 0 covers both a mask with no bits set and a note whose row is missing or unreadable.
         */
        @Override
        public int getNoteStateMask(final String guid, final boolean isLinked) {
            return this.queryStateMask(guid, isLinked).orElse(0);
        }

        /**
         * Returns the usn of the notebook that holds the note, joining linked_notes to
         * remote_notebooks, or notes to notebooks. Because both joins are LEFT joins, the note row
         * alone decides whether a row comes back; a missing notebook row leaves the usn column
         * NULL instead of removing the row. Database errors propagate to the caller.
         */
        @Override
        public int getNotebookUsn(final String guid, final boolean isLinked) throws Exception {
            Cursor cursor = null;
            if (isLinked) {
                try {
                    final String[] columns = { "notebooks.usn" };
                    final String[] selectionArgs = { guid };
                    cursor = this.getReadableDatabase2().query("linked_notes AS notes  LEFT JOIN remote_notebooks AS notebooks  ON notes.linked_notebook_guid=notebooks.guid", columns, "notes.guid=?", selectionArgs, (String)null, (String)null, (String)null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            else {
                try {
                    final String[] columns2 = { "notebooks.usn" };
                    final String[] selectionArgs2 = { guid };
                    cursor = this.getReadableDatabase2().query("notes AS notes  LEFT JOIN notebooks AS notebooks  ON notes.notebook_guid=notebooks.guid", columns2, "notes.guid=?", selectionArgs2, (String)null, (String)null, (String)null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Reached only when the note has no row in the chosen table.
            throw new IllegalStateException("not found");
        }

        /**
         * Classifies a note by running three lookups in order, and the first that finds a row
         * decides. First linked_notes with its remote notebook: BUSINESS or LINKED. Then spaces
         * owned by another user: COOPERATION_SPACE_SHARE_NOTE. Then the notes table: SINGLE,
         * PUBLIC_SHARE or PERSONAL. Example: a note of a linked notebook whose business_id equals
         * the user's business id returns BUSINESS even if it also sits in another user's space.
         * getNoteSourceType checks these tables in a different order.
         */
        @NonNull
        @Override
        public NoteListCursor.NoteSourceType getNoteAccessType(final String guid) throws Exception {
            Cursor cursor = null;
            try {
                final String[] columns = { "notebooks.business_id" };
                final String[] selectionArgs = { guid };
                cursor = this.getReadableDatabase2().query("linked_notes AS notes  LEFT JOIN remote_notebooks AS notebooks  ON notes.linked_notebook_guid=notebooks.guid", columns, "notes.guid=?", selectionArgs, (String)null, (String)null, (String)null);
                if (cursor != null && cursor.moveToFirst()) {
                    NoteListCursor.NoteSourceType noteSourceType;
                    // A linked note whose notebook business_id is the user's business counts as
                    // BUSINESS, otherwise as LINKED.
                    if (this.userSettings.isBusinessUser() && cursor.getInt(0) == this.userSettings.getBusinessId()) {
                        noteSourceType = NoteListCursor.NoteSourceType.BUSINESS;
                    }
                    else {
                        noteSourceType = NoteListCursor.NoteSourceType.LINKED;
                    }
                    return noteSourceType;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Only spaces whose owner_user_id is not this account's user count here, so a note in
            // the user's own space falls through to the personal checks below.
            cursor = null;
            try {
                cursor = this.getReadableDatabase2().rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[] { guid, String.valueOf(this.account.getUserId()) });
                if (cursor != null && cursor.moveToFirst()) {
                    return NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cursor = null;
            try {
                cursor = this.getReadableDatabase2().query("notes", new String[] { "note_restrictions" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                // A restrictions value that Utils.hasRestrictionsFlag accepts marks a note shared
                // with the user on its own. Otherwise a non-null public URL from the account's
                // single-note share client marks a publicly shared note, and anything else is a
                // plain personal note.
                if (cursor != null && cursor.moveToFirst()) {
                    if (Utils.hasRestrictionsFlag(cursor.getInt(0))) {
                        return NoteListCursor.NoteSourceType.SINGLE;
                    }
                    if (this.account.getSingleNoteShareClient().getPublicNoteUrl(guid) != null) {
                        return NoteListCursor.NoteSourceType.PUBLIC_SHARE;
                    }
                    return NoteListCursor.NoteSourceType.PERSONAL;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The note is in none of the three places looked at above.
            return NoteListCursor.NoteSourceType.UNKNOWN;
        }

        /**
         * Non-null only for a note that has a row in linked_notes. isLinkedNote,
         * isSingleNoteShared, swapNoteGuids and setNoteUsn all treat a non-empty result here as
         * the test for a linked note.
         */
        @Override
        public String getLinkedNotebookGuidForNote2(final String guid) {
            try {
                return ProviderQueries.query("linked_notes").select("linked_notebook_guid").whereEquals("guid", guid).execute(this.account).fetchValue(StringConverter.STRING).orNull();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getLinkedNotebookGuidForNote()", t);
                return null;
            }
        }

        /**
         * Prefers the stored name, then the email. Returns null when both are empty, the user_info
         * row is absent, or opening or querying the database throws.
         */
        @Override
        public String getUserName2(final int userId) {
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                Cursor cursor = null;
                try {
                    cursor = writableDatabase.query("user_info", new String[] { "name", "email" }, "user_id=?", new String[] { String.valueOf(userId) }, (String)null, (String)null, (String)null);
                    if (cursor != null && cursor.moveToFirst()) {
                        final String name = cursor.getString(0);
                        if (!TextUtils.isEmpty((CharSequence)name)) {
                            return name;
                        }
                        final String email = cursor.getString(1);
                        if (!TextUtils.isEmpty((CharSequence)email)) {
                            return email;
                        }
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getUserName()", t);
            }
            return null;
        }

        /**
         * A note of a notebook shared with the user takes shard, owner, note store and web prefix
         * of that linked notebook; a personal note takes the account's own.
         */
        @Override
        public void fillAttachment(messages.Attachment2 attachment, final String noteGuid) {
            Cursor cursor = null;
            try {
                // The inner JOIN returns a row only when the note is in linked_notes and its
                // linked_notebooks row exists. In every other case the account's own shard, user
                // id and URLs are used.
                cursor = this.getReadableDatabase2().rawQuery("SELECT linked_notebooks.shard_id, linked_notebooks.user_id, linked_notebooks.notestore_url, linked_notebooks.web_prefix_url FROM linked_notes JOIN linked_notebooks ON linked_notes.linked_notebook_guid=linked_notebooks.guid WHERE linked_notes.guid=?", new String[] { noteGuid });
                if (cursor != null && cursor.moveToFirst()) {
                    attachment.setShardId(cursor.getString(0));
                    attachment.setUserId(cursor.getInt(1));
                    attachment.setNoteStoreUrl(cursor.getString(2));
                    attachment.setWebApiUrlPrefix(cursor.getString(3));
                } else {
                    attachment.setShardId(this.userSettings.getShardId());
                    attachment.setUserId(this.account.getUserId());
                    attachment.setNoteStoreUrl(this.userSettings.getNoteStoreUrl());
                    attachment.setWebApiUrlPrefix(this.userSettings.getWebPrefixUrl());
                }
            } catch (Exception e) {
                log.error("fillAttachment - failed to read note " + noteGuid, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs after the cursor is closed. getSnippet2 can fall through to file-helper fetch
            // and sync calls, so this method can take as long as they do.
            attachment.setSnippet(this.getSnippet2(noteGuid));
        }

        /**
         * Tries the snippets store first. On a miss it looks the note up in notes, then in
         * linked_notes, and acts on its cache state. A cached note has its snippet read by the
         * file helper. An uncached note on a low-memory device, or with content_length of 4096 or
         * more, has only its snippet fetched. A smaller note is synced whole. Example: an uncached
         * personal note with content_length 10000 takes the downloadSnippets branch, while one
         * with 1000 on a device with enough memory is synced. Whatever happens, a null result
         * triggers one more read of the snippets store.
         */
        @Override
        public String getSnippet2(final String guid) {
            String snippet = this.queryForSnippet2(guid);
            if (snippet == null) {
                try {
                    final NoteCacheEntry noteCacheEntry = ProviderQueries.query("notes").select("cached", "content_length", "is_active").where("guid=?").withArgs(guid).execute(this.account).fetchValue(NoteHelperImpl.noteInfoConverter).orNull();
                    final Context appContext = Evernote.getAppContext();
                    if (noteCacheEntry != null) {
                        if (noteCacheEntry.cached) {
                            snippet = this.account.getFileHelper().fetchSnippet(guid, false);
                        }
                        else if (MemoryUtils.isLowDeviceMemory() || noteCacheEntry.contentLength >= 4096L) {
                            snippet = (String)this.account.getFileHelper().downloadSnippets(Collections.singletonList(guid)).get(guid);
                        }
                        else {
                            try {
                                this.account.getFileHelper().syncNote(guid, noteCacheEntry.active, EvernoteService.getClientSession(appContext, this.userSettings));
                                // The sync call itself returns no snippet, so it stays null and
                                // the re-read of the snippets store at the end becomes the only
                                // way to get text after a sync.
                                snippet = null;
                            }
                            catch (Exception ex) {
                                NoteHelperImpl.log.debug("Download note failed", ex);
                                snippet = null;
                            }
                        }
                    }
                    else {
                        // Reached only when the personal notes table has no row for the guid;
                        // linked notes take the same three-way choice, with the linked notebook
                        // looked up for the fetch or sync.
                        final NoteCacheEntry noteCacheEntry2 = ProviderQueries.query("linked_notes").select("cached", "content_length", "is_active").where("guid=?").withArgs(guid).execute(this.account).fetchValue(NoteHelperImpl.linkedNoteInfoConverter).orNull();
                        if (noteCacheEntry2 != null) {
                            if (noteCacheEntry2.cached) {
                                snippet = this.account.getFileHelper().fetchSnippet(guid, true);
                            }
                            else if (MemoryUtils.isLowDeviceMemory() || noteCacheEntry2.contentLength >= 4096L) {
                                snippet = (String)this.account.getFileHelper().downloadLinkedSnippets(this.account.queryHelper().queryLinkedNotebookByNoteGuid(guid), Collections.singletonList(guid)).get(guid);
                            }
                            else {
                                try {
                                    this.account.getFileHelper().syncLinkedNoteContent(guid, noteCacheEntry2.active, this.account.queryHelper().queryLinkedNotebookByNoteGuid(guid));
                                    snippet = null;
                                }
                                catch (Exception ex2) {
                                    NoteHelperImpl.log.debug("Download note failed", ex2);
                                    snippet = null;
                                }
                            }
                        }
                        else {
                            // The guid is in neither table, so nothing can be fetched; the final
                            // re-read of the snippets store still runs.
                            snippet = null;
                        }
                    }
                }
                catch (Exception ex3) {
                    NoteHelperImpl.log.error("getSnippet()", ex3);
                    snippet = null;
                }
                // Also runs after a fetch returned null or any step threw, so a snippet written to
                // the store by the fetch or sync is still returned.
                if (snippet == null) {
                    snippet = this.queryForSnippet2(guid);
                }
            }
            return snippet;
        }

        /**
         * Reads the snippet column through the snippets content URI. Null on a miss or on a
         * failure, and getSnippet2 treats that null as the cue to fetch.
         */
        private String queryForSnippet2(final String guid) {
            try {
                return ProviderQueries.uriQuery(ProviderContract.SnippetsUris.SNIPPETS_URI).select("snippet").where("note_guid=?").withArgs(guid).execute(this.account).fetchValue(StringConverter.STRING).orNull();
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("queryForSnippet()", ex);
                return null;
            }
        }

        /**
         * Both accessors pass on whatever the account's database object throws. Callers either
         * catch it and return a default, or declare throws Exception and let it propagate.
         */
        private SQLiteDatabase getReadableDatabase2() throws Exception {
            return this.account.getDatabase().getReadableDatabase();
        }

        private SQLiteDatabase getWritableDatabase2() throws Exception {
            return this.account.getDatabase().getWritableDatabase();
        }

        /**
         * Removes every shared_notes row of the note, whatever the recipient.
         * deleteSharedNoteForRecipient and deleteSharedNotesForUser remove only some of them.
         */
        @Override
        public void deleteSharedNotes(final String guid) throws Exception {
            this.getWritableDatabase2().delete("shared_notes", "note_guid=?", new String[] { guid });
        }

        /**
         * Collects the share roles of a note. A linked note always gets NOTEBOOK_SHARE_RECIPIENT.
         * An own note gets NOTEBOOK_SHARE_OWNER when its notebook's shared_notebook_ids is not
         * empty. Independently, a note that isSingleNoteShared accepts gets
         * SINGLE_SHARE_RECIPIENT; otherwise a shared_notes row adds SINGLE_SHARE_OWNER when its
         * user_id equals the account number, and SINGLE_SHARE_RECIPIENT when it does not. Example:
         * an own note in a shared notebook, with a share row whose user_id is the account number,
         * gets NOTEBOOK_SHARE_OWNER and SINGLE_SHARE_OWNER.
         */
        @Override
        public Set<NoteListCursor.ShareRole> getNoteShareTypes2(final String guid, String notebookGuid, final boolean isLinked) {
            final Set<NoteListCursor.ShareRole> roles = EnumSet.noneOf(NoteListCursor.ShareRole.class);
            try {
                if (isLinked) {
                    roles.add(NoteListCursor.ShareRole.NOTEBOOK_SHARE_RECIPIENT);
                }
                else {
                    // A caller may pass null for the notebook guid, in which case it is read from
                    // the note's own row before the notebooks lookup.
                    if (notebookGuid == null) {
                        if (isLinked) {
                            notebookGuid = this.getLinkedNotebookGuidForNote2(guid);
                        }
                        else {
                            notebookGuid = this.getNotebookGuidForNote2(guid, false);
                        }
                    }
                    if (!TextUtils.isEmpty((CharSequence)ProviderQueries.query("notebooks").select("shared_notebook_ids").whereEquals("guid", notebookGuid).execute(this.account).fetchValue(StringConverter.STRING).orNull())) {
                        roles.add(NoteListCursor.ShareRole.NOTEBOOK_SHARE_OWNER);
                    }
                }
                if (this.isSingleNoteShared(guid)) {
                    roles.add(NoteListCursor.ShareRole.SINGLE_SHARE_RECIPIENT);
                }
                else if (guid != null) {
                    final QueryValue<Integer> sharerId = ProviderQueries.query("shared_notes").select("user_id").whereEquals("note_guid", guid).execute(this.account).fetchValue(StringConverter.INTEGER);
                    if (sharerId.isPresent()) {
                        if (sharerId.get().intValue() == this.userSettings.getAccountNumber()) {
                            roles.add(NoteListCursor.ShareRole.SINGLE_SHARE_OWNER);
                        }
                        else {
                            roles.add(NoteListCursor.ShareRole.SINGLE_SHARE_RECIPIENT);
                        }
                    }
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getNoteShareTypes()", t);
            }
            return roles;
        }

        @Nullable
        @Override
        public StringBuilder getTagsString(final String guid, final String separator, final boolean isLinked) {
            // The tags sub-URI is built by appending the guid as an encoded path segment and then
            // tags to the personal or linked notes URI.
            final Uri build = (isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI).buildUpon().appendEncodedPath(guid).appendPath("tags").build();
            final StringBuilder sb = new StringBuilder("");
            Cursor cursor = null;
            try {
                // Joins tag names from the note's tags sub-URI, each followed by separator, then
                // drops the last separator. Example: tags Work and Home with ", " build "Work,
                // Home, " and return "Work, Home". No tags, or a failure before the first name,
                // gives an empty builder.
                cursor = this.account.getResolver().query(build, (String[])null, (String)null, (String[])null, (String)null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        sb.append(cursor.getString(cursor.getColumnIndex("name")));
                        sb.append(separator);
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getTags()::error=" + ex.toString(), null);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The trailing separator is cut only when the builder is longer than one separator. A
            // single tag with an empty name therefore leaves just the separator in place.
            if (!TextUtils.isEmpty(sb) && !TextUtils.isEmpty(separator) && sb.length() > separator.length()) {
                return new StringBuilder(sb.substring(0, sb.length() - separator.length()));
            }
            return sb;
        }

        /**
         * Writes the draft JSON for the note, then sets the row's conflict_guid to NULL and dirty
         * to 1 in the personal or linked table, and asks for a sync when requestSync is true.
         */
        @Override
        public void setConflictNoteGuid2(final String guid, final boolean isLinked, final String conflictGuid, final boolean requestSync) {
            try {
                final ContentValues contentValues = new ContentValues();
                // Runs before the row is changed; if it throws, the row stays untouched, no sync
                // is requested and the error is only logged.
                NoteMerger.writeDraftJson(this.account, guid, isLinked);
                if (!isLinked) {
                    contentValues.put("conflict_guid", (String)null);
                    contentValues.put("dirty", Integer.valueOf(1));
                    this.getWritableDatabase2().update("notes", contentValues, "guid=?", new String[] { guid });
                }
                else {
                    contentValues.put("conflict_guid", (String)null);
                    contentValues.put("dirty", Integer.valueOf(1));
                    this.getWritableDatabase2().update("linked_notes", contentValues, "guid=?", new String[] { guid });
                }
                // The sync message names NoteListCursor; nothing else about the request depends on
                // this method.
                if (requestSync) {
                    SyncService.requestSyncWithMessage(Evernote.getAppContext(), null, "note conflict" + NoteListCursor.class.getName());
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("setConflictNoteGuid()", t);
            }
        }

        @Override
        public void deleteSharedNoteForRecipient(final String guid, final int recipientIdentity) throws Exception {
            // Deletes only the share row of this one recipient; the note's other share rows stay.
            this.getWritableDatabase2().delete("shared_notes", "note_guid=? and recipient_identity=?", new String[] { guid, Integer.toString(recipientIdentity) });
        }

        /**
         * Lists active notes whose state_mask is exactly 8. A note with bit 8 plus any other bit
         * set is not included, because the test is equality, not a bit test.
         */
        @Override
        public List<String> getPendingNoteGuids(final boolean isLinked) {
            if (isLinked) {
                return ProviderQueries.query("linked_notes").select("guid").where("state_mask = ? AND is_active = 1").withArgs(String.valueOf(8)).execute(this.account).fetchList(StringConverter.STRING);
            }
            return ProviderQueries.query("notes").select("guid").where("state_mask = ? AND is_active = 1").withArgs(String.valueOf(8)).execute(this.account).fetchList(StringConverter.STRING);
        }

        /**
         * Removes an own note from the local store for good, unlike deleteNote2, which only marks
         * it deleted. The reminder, notebook guid, active flag and size are read first because the
         * rows they come from are deleted next. After the note row, its attribute data, resource
         * thumbnails, resource app data, resources, tag links and snippets are deleted, and last
         * the note folder on disk.
         */
        @Override
        public void expungeNote2(final String guid) {
            androidx.appcompat.app.a_2.logInfo("expungeNote()::", guid, NoteHelperImpl.log, null);
            final Reminder reminder = ReminderUtil.getReminder(this.account, guid, false);
            final String notebookGuid = this.getNotebookGuidForNote2(guid, false);
            final boolean active = this.isNoteActive(guid, false);
            final long noteSize = this.getNoteSize(guid);
            final int deleted = this.account.getDataStore().delete(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes"), "guid=?", new String[] { guid });
            // Notebook counters change only when a row was really deleted. The note count is
            // updated only for an active note with a known notebook.
            if (deleted > 0 && active && notebookGuid != null) {
                this.account.getNotebookHelper().updateNoteCount(notebookGuid, false, false, 1);
            }
            if (deleted > 0) {
                // Subtracts the size read before the delete from the notebook total.
                this.account.getNotebookHelper().addNotebookSize(notebookGuid, -noteSize);
            }
            this.account.getDataStore().delete(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, "guid=?", new String[] { guid });
            // A pending reminder with a due date triggers a full sync and has its notification
            // dismissed; a pending one without a due date only triggers a normal sync.
            if (reminder != null && reminder.isPendingWithDue()) {
                SyncService.requestFullSync(true);
                NotificationUtil.dismissReminder(this.account, guid, null, null);
            }
            else if (reminder != null && reminder.isPendingWithoutDue()) {
                SyncService.requestSync(true);
            }
            // Read after the note row is gone but before the resources rows are deleted further
            // down, since the resource guids come from those rows.
            final List<String> resourceGuids = this.getResourceGuids(guid, false);
            if (!resourceGuids.isEmpty()) {
                // Each resource's thumbnail is deleted, and its guid is added to a comma-separated
                // IN list used for one bulk delete of resource app data.
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resourceGuid : resourceGuids) {
                    ProviderUtils.deleteThumbnail(resourceGuid, false, this.account);
                    if (first) {
                        first = false;
                    }
                    else {
                        sb.append(" , ");
                    }
                    android.support.v4.media.session.e_2.appendAll(sb, "'", resourceGuid, "'");
                }
                final StringBuilder inClause = sb.append(" )");
                this.account.getDataStore().delete(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI, ApiHelpers.newBuilderWith("guid").append(inClause.toString()).toString(), (String[])null);
            }
            this.account.getDataStore().delete(ProviderContract.ResourcesUris.RESOURCES_URI, "note_guid=?", new String[] { guid });
            this.account.getDataStore().delete(ProviderContract.NoteTagsUris.NOTE_TAGS_URI, "note_guid=?", new String[] { guid });
            this.account.getDataStore().delete(ProviderContract.SnippetsUris.SNIPPETS_URI, "note_guid=?", new String[] { guid });
            // The folder is deleted while EditSessionManager holds the edit lock for the guid. The
            // inner finally releases the lock even when the delete throws, and an IOException from
            // unlocking is dropped.
            try {
                try {
                    EditSessionManager.getInstance().lockEditing(guid);
                    FileUtils2.deleteRecursively(new File(this.account.getFileHelper().getNotePath2(guid, false, false)));
                }
                finally {
                    try {
                        EditSessionManager.getInstance().unlockEditing2(guid);
                    }
                    catch (IOException ex) {
                        // ignore
                    }
                }
            }
            catch (Exception ex) {
                // A failure to lock or to delete the folder is only logged; the database rows are
                // already gone by then.
                NoteHelperImpl.log.error("deleteNote()::removing note folder", ex);
            }
        }

        @Override
        public boolean isNoteUri(final Uri uri) {
            // Returns true when the URI's first path segment equals the first segment of any URI
            // in TagListAdapter.URIS; later segments are ignored. toggleDelete2 uses this result
            // as its linked flag. A null URI or one without path segments gives false.
            if (uri != null) {
                final List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() < 1) {
                    return false;
                }
                for (final Uri knownUri : TagListAdapter.URIS) {
                    final List<String> knownSegments = knownUri.getPathSegments();
                    if (knownSegments.size() >= 1 && knownSegments.get(0).equals(pathSegments.get(0))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Starting an upload replaces any earlier row with edited_during_upload false, so each
         * upload starts with the flag clear. Ending it deletes the row. Database errors propagate
         * as declared.
         */
        @Override
        public void setNoteUploading(final String guid, final boolean uploading) throws IOException {
            final SQLiteDatabase writableDatabase = this.account.getDatabase().getWritableDatabase();
            if (uploading) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("note_guid", guid);
                contentValues.put("edited_during_upload", Boolean.FALSE);
                writableDatabase.replace("note_upload_state", (String)null, contentValues);
            }
            else {
                writableDatabase.delete("note_upload_state", "note_guid=?", new String[] { guid });
            }
            NoteHelperImpl.log.debug("Set note with " + guid + " as isUploading = " + uploading, null);
        }

        /**
         * Renames a note's guid in its note, resource, tag and thumbnail rows (personal or linked_
         * tables), and in search_index and snippets_table, then records the old and new guid in
         * guid_updates with usn 0. Linked is judged from the old guid, so this must run before the
         * note row's guid changes.
         */
        @Override
        public void swapNoteGuids(final String oldGuid, final String newGuid) throws Exception {
            final boolean isLinked = !TextUtils.isEmpty((CharSequence)this.getLinkedNotebookGuidForNote2(oldGuid));
            final SQLiteDatabase writableDatabase = this.account.getDatabase().getWritableDatabase();
            // The writes run between beginTransaction and endTransaction on the writable database.
            // setTransactionSuccessful is reached only after every write has returned, so a throw
            // leaves the transaction unmarked when endTransaction runs.
            writableDatabase.beginTransaction();
            try {
                final ContentWriter create = ContentWriter.create(this.account);
                if (!isLinked) {
                    create.table("notes");
                    create.updateColumn("guid", oldGuid, newGuid);
                    create.table("resources");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                    create.table("note_tag");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                    create.table("note_thumbnails");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                }
                else {
                    create.table("linked_notes");
                    create.updateColumn("guid", oldGuid, newGuid);
                    create.table("linked_resources");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                    create.table("linked_note_tag");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                    create.table("linked_note_thumbnails");
                    create.updateColumn("note_guid", oldGuid, newGuid);
                }
                create.table("search_index");
                create.updateColumn("note_guid", oldGuid, newGuid);
                create.table("snippets_table");
                create.updateColumn("note_guid", oldGuid, newGuid);
                create.table("guid_updates");
                create.putString("old_guid", oldGuid);
                create.putString("new_guid", newGuid);
                create.putInt("usn", 0);
                create.insert();
                writableDatabase.setTransactionSuccessful();
                NoteHelperImpl.log.debug("swapGuids(): " + oldGuid + " -> " + newGuid, null);
            }
            finally {
                writableDatabase.endTransaction();
            }
        }

        @Override
        public boolean isNoteFlagged(final String guid) {
            return (Boolean)new VelviTraNoteStore().isNoteOwnedByCurrentUser(guid).blockingFirst(Boolean.TRUE);
        }

        /**
         * For an own note the link is built from the guid, the account number and the shard id.
         * For a linked note, NoteLinkAsyncTask runs synchronously on the calling thread to load
         * the linked notebook's info, and the link uses the owner's user id and the notebook's web
         * API prefix. A task error, missing notebook info or an owner id of 0 is logged and gives
         * null.
         */
        @Override
        public String getNoteLinkUrl(final String guid, @Nullable final String linkedNotebookGuid) {
            final int accountNumber = this.userSettings.getAccountNumber();
            final String cookie = this.userSettings.getShardId();
            String noteLink = null;
            if (linkedNotebookGuid == null) {
                noteLink = LinkUtils.buildNoteLink(guid, "" + accountNumber, cookie);
            }
            else {
                final NoteLinkAsyncTask noteLinkAsyncTask = new NoteLinkAsyncTask(this.account, linkedNotebookGuid, null);
                noteLinkAsyncTask.runSync();
                final Exception error = noteLinkAsyncTask.getError();
                final LinkedNotebookInfo notebookInfo = noteLinkAsyncTask.getNotebookInfo();
                if (error != null) {
                    NoteHelperImpl.log.error(androidx.appcompat.app.a_2.builderOf("doInBackground - exception thrown by NoteLinkAsyncTask: nGuid:", guid, " linkedNBGuid:", linkedNotebookGuid, " userId:").append(accountNumber).toString(), error);
                }
                else if (notebookInfo == null) {
                    NoteHelperImpl.log.error(androidx.appcompat.view.a_2.concat4("doInBackground - notebook info is null; note guid = ", guid, "; linked notebook guid = ", linkedNotebookGuid), null);
                }
                else {
                    final int ownerUserId = notebookInfo.ownerUserId;
                    if (ownerUserId == 0) {
                        NoteHelperImpl.log.error(androidx.appcompat.view.a_2.concat4("doInBackground - could not get owner id; note guid = ", guid, "; linked notebook guid = ", linkedNotebookGuid), null);
                    }
                    else {
                        final String webApiUrlPrefix = notebookInfo.linkedNotebook.getWebApiUrlPrefix();
                        noteLink = LinkUtils.buildNoteLink(guid, "" + ownerUserId, webApiUrlPrefix);
                    }
                }
            }
            return noteLink;
        }

        /**
         * Returns the created column. 0 for a null guid, a missing row or a failed query.
         */
        @Override
        public long getCreatedTime(final String guid, final boolean isLinked) {
            if (guid == null) {
                return 0;
            }
            try {
                final ProviderQueries.SqlQuery sqlQuery = new ProviderQueries.SqlQuery();
                if (!isLinked) {
                    sqlQuery.from("notes").select("created").whereEquals("guid", guid);
                }
                else {
                    sqlQuery.from("linked_notes").select("created").whereEquals("guid", guid);
                }
                return sqlQuery.execute(this.account).fetchValue(StringConverter.LONG).orElse(0L);
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("Failed to get note creation date", t);
                return 0;
            }
        }

        /**
         * True only for an own note that isNoteInNotebook rejects: one with non-zero
         * note_restrictions, or one whose notebook_guid matches no notebooks row. A linked note or
         * a null guid gives false, and database errors propagate.
         */
        @Override
        public boolean isSingleNoteShared(final String guid) throws Exception {
            if (guid == null) {
                return false;
            }
            if (!TextUtils.isEmpty((CharSequence)this.getLinkedNotebookGuidForNote2(guid))) {
                return false;
            }
            return !this.isNoteInNotebook(guid);
        }

        /**
         * Both branches read note_restrictions through the note's own content URI and hand the
         * integer to Utils.buildNotebookRestrictions. Null for a null guid or a missing row; query
         * errors propagate.
         */
        @Override
        public NoteRestrictions getNoteRestrictions(final String guid, final boolean isLinked) throws Exception {
            Cursor cursor = null;
            if (guid == null) {
                return null;
            }
            if (!isLinked) {
                try {
                    cursor = this.account.getResolver().query(ProviderContract.NoteUris.getNoteUri(guid), new String[] { "note_restrictions" }, (String)null, (String[])null, (String)null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return Utils.buildNotebookRestrictions(cursor.getInt(0));
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            else {
                try {
                    cursor = this.account.getResolver().query(ProviderContract.LinkedNotesUris.getLinkedNoteUri(guid), new String[] { "note_restrictions" }, (String)null, (String[])null, (String)null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return Utils.buildNotebookRestrictions(cursor.getInt(0));
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return null;
        }

        /**
         * The same linked test used by isSingleNoteShared, swapNoteGuids and setNoteUsn: a
         * non-empty linked notebook guid for the note.
         */
        @Override
        public boolean isLinkedNote(final String guid) throws Exception {
            return !TextUtils.isEmpty((CharSequence)this.getLinkedNotebookGuidForNote2(guid));
        }

        /**
         * Takes the newest created time over personal and linked notes of the class with one UNION
         * ALL query. MAX over zero rows still returns one row holding NULL, so moveToFirst
         * succeeds even when no note has the class; 0 is returned directly only when the query
         * throws.
         */
        @Override
        public long getLastCreatedDateForContentClass(@NonNull final ContentClass contentClass) {
            Cursor rawQuery = null;
            try {
                rawQuery = this.getWritableDatabase2().rawQuery("SELECT max(created_new) from(SELECT created AS created_new FROM notes WHERE content_class = ? UNION ALL SELECT created AS created_new FROM linked_notes WHERE content_class = ? )", new String[] { contentClass.toString(), contentClass.toString() });
                return rawQuery.moveToFirst() ? rawQuery.getLong(0) : 0L;
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("Failed to get last creation date for a content class", null);
                return 0L;
            }
            finally {
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
        }

        /**
         * Returns the key and value pairs of the note's APP_DATA attribute rows, personal or
         * linked. With no rows it returns null rather than an empty map, and getContentClassValue
         * checks for that. A later row with an existing key overwrites the earlier value, and
         * query errors propagate.
         */
        @Override
        public Map<String, String> getAppDataMap(final String guid, final boolean isLinked) {
            HashMap<String, String> map = null;
            Cursor query = null;
            try {
                if (isLinked) {
                    query = this.account.getResolver().query(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, new String[] { "key", "value" }, "guid =? AND map_type=?", new String[] { guid, StorageType.APP_DATA.getValue() }, (String)null);
                }
                else {
                    query = this.account.getResolver().query(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, new String[] { "key", "value" }, "guid =? AND map_type=?", new String[] { guid, StorageType.APP_DATA.getValue() }, (String)null);
                }
                if (query != null && query.moveToFirst()) {
                    map = new HashMap<String, String>();
                    while (!query.isAfterLast()) {
                        map.put(query.getString(0), query.getString(1));
                        query.moveToNext();
                    }
                }
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return map;
        }

        /**
         * A missing row reads as false. Query errors are rethrown wrapped in RuntimeException
         * instead of being logged.
         */
        @Override
        public boolean isNoteCached(final String guid, final boolean isLinked) {
            try {
                final ProviderQueries.SqlQuery sqlQuery = new ProviderQueries.SqlQuery();
                if (!isLinked) {
                    sqlQuery.from("notes").select("cached").whereEquals("guid", guid);
                }
                else {
                    sqlQuery.from("linked_notes").select("cached").whereEquals("guid", guid);
                }
                return sqlQuery.execute(this.account).fetchValue(StringConverter.BOOLEAN).orElse(Boolean.FALSE);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Returns the raw content_class string, or null when the row is absent;
         * getContentClassValue uses it as the key into the app data. Database errors propagate.
         */
        @Override
        public String getContentClass(final String guid, final boolean isLinked) throws Exception {
            final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
            Cursor cursor = null;
            try {
                if (isLinked) {
                    cursor = writableDatabase.query("linked_notes", new String[] { "content_class" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    cursor = writableDatabase.query("notes", new String[] { "content_class" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Personal notes read the guid column of the note's tags sub-URI; linked notes query the
         * linked note-tag URI by note_guid and read tag_guid. Either way, a note with no tags
         * gives null, not an empty list.
         */
        @Override
        public List<String> getTagGuids(final String guid, final boolean isLinked) {
            ArrayList<String> list = null;
            Cursor cursor = null;
            try {
                if (isLinked) {
                    cursor = this.account.getResolver().query(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, new String[] { "tag_guid" }, "note_guid=?", new String[] { guid }, (String)null);
                }
                else {
                    cursor = this.account.getResolver().query(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, guid + "/tags"), new String[] { "guid" }, (String)null, (String[])null, (String)null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<String>();
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }

        /**
         * The same shape as getAppDataMap, but for CLASSIFICATION_DATA rows: null when the note
         * has none.
         */
        @Override
        public Map<String, String> getClassificationDataMap(final String guid, final boolean isLinked) {
            HashMap<String, String> map = null;
            Cursor query = null;
            try {
                if (isLinked) {
                    query = this.account.getResolver().query(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, new String[] { "key", "value" }, "guid =? AND map_type=?", new String[] { guid, StorageType.CLASSIFICATION_DATA.getValue() }, (String)null);
                }
                else {
                    query = this.account.getResolver().query(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, new String[] { "key", "value" }, "guid =? AND map_type=?", new String[] { guid, StorageType.CLASSIFICATION_DATA.getValue() }, (String)null);
                }
                if (query != null && query.moveToFirst()) {
                    map = new HashMap<String, String>();
                    while (!query.isAfterLast()) {
                        map.put(query.getString(0), query.getString(1));
                        query.moveToNext();
                    }
                }
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return map;
        }

        /**
         * Counts notes through a note list cursor with scope 15 for linked and 14 for personal
         * notes. The count is taken only when the cursor has a first row.
         */
        @Override
        public int getNoteCount(final boolean isLinked) {
            final NoteListQuery noteListQuery = new NoteListQuery(this.account);
            int scope;
            if (isLinked) {
                scope = 15;
            }
            else {
                scope = 14;
            }
            noteListQuery.setScope(scope, null, null);
            // The count is read only after the cursor reaches position 0, so an empty list leaves
            // count at 0 without calling getCount.
            final NoteListCursor list = new NoteListCursor(this.account, 1, NoteListCursor.SortCriteria.BY_DATE_CREATED_19, noteListQuery, true);
            int count = 0;
            if (list.moveToPosition(0)) {
                count = list.getCount();
            }
            // Releases the list cursor before returning; it is not reached if construction or
            // moveToPosition throws.
            list.releaseResources();
            return count;
        }

        /**
         * Builds a SQL fragment such as linked_notes.creator_id=42. Locale.US keeps the digits
         * ASCII whatever the device locale, which SQL needs.
         */
        @Override
        public String getCreatorIdSelection(final int creatorId) {
            return String.format(Locale.US, "%s.%s=%d", "linked_notes", "creator_id", Integer.valueOf(creatorId));
        }

        /**
         * Returns one resource URI per resource of the note, oldest timestamp first, built from
         * the account number, the linked flag, the note's current guid and each resource hash.
         * reCheckNoteSize2 uses the size of this list as the note's resource count. Errors are
         * logged and the URIs built so far are returned.
         */
        @Override
        public ArrayList<Uri> getImageHashUris2(final String guid, final boolean isLinked) {
            final int accountNumber = this.userSettings.getAccountNumber();
            // The query uses the guid getUpdatedGuid returns, and each URI is built with it, so it
            // can differ from the guid the caller passed; a difference is logged.
            final String updatedGuid = EvernoteService.getUpdatedGuid(this.account, guid, 0);
            if (!TextUtils.equals((CharSequence)updatedGuid, (CharSequence)guid)) {
                androidx.appcompat.app.a_2.logInfo("taking newGuid=", updatedGuid, NoteHelperImpl.log, null);
            }
            Uri uri;
            if (isLinked) {
                uri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI;
            }
            else {
                uri = ProviderContract.ResourcesUris.RESOURCES_URI;
            }
            final ArrayList<Uri> list = new ArrayList<Uri>();
            final long currentTimeMillis = System.currentTimeMillis();
            Cursor query = null;
            try {
                // The guid is placed in the selection with DatabaseUtils.sqlEscapeString instead
                // of a bound argument; the quoting it adds keeps the value a single SQL literal.
                query = this.account.getResolver().query(uri, new String[] { "hash", "mime" }, "note_guid=" + DatabaseUtils.sqlEscapeString(updatedGuid), (String[])null, "timestamp ASC ");
                if (query != null) {
                    if (query.moveToFirst()) {
                        while (!query.isAfterLast()) {
                            list.add(ProviderContract.ResourceUris.getNoteResourceUri(accountNumber, isLinked, updatedGuid, EdamClients.fromBytes(query.getBlob(0))));
                            query.moveToNext();
                        }
                    }
                    else {
                        // No resources is logged as an error, but an empty list is still returned
                        // normally.
                        NoteHelperImpl.log.error("getImageHashUris()::res not found:" + updatedGuid, null);
                    }
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getImageHashUris()::error=", ex);
            }
            finally {
                if (query != null) {
                    query.close();
                }
                NoteHelperImpl.log.debug(ApiHelpers.newBuilderWith("getImageHashUris()::took").append(System.currentTimeMillis() - currentTimeMillis).append("ms").toString(), null);
            }
            return list;
        }

        /**
         * Writes one shared_notes row per share, passing note_guid and recipient_identity to
         * insertOrUpdate as the key columns, together with the sharer and privilege. A failure on
         * one share is logged and reported, and the loop continues with the next. An empty guid or
         * a null or empty list writes nothing.
         */
        @Override
        public void insertSharedNotes(final String guid, final List<SharedNote> sharedNotes) {
            if (!TextUtils.isEmpty((CharSequence)guid) && sharedNotes != null && !sharedNotes.isEmpty()) {
                // One ContentValues is reused for all shares and cleared at the top of each
                // iteration, so no value carries over from the previous share.
                final ContentValues contentValues = new ContentValues();
                for (final SharedNote sharedNoteRecipient : sharedNotes) {
                    contentValues.clear();
                    contentValues.put("note_guid", guid);
                    contentValues.put("user_id", Integer.valueOf(sharedNoteRecipient.getSharerUserID()));
                    contentValues.put("recipient_identity", Long.valueOf(sharedNoteRecipient.getRecipientIdentity().getId()));
                    contentValues.put("privilege", Integer.valueOf(sharedNoteRecipient.getPrivilege().getValue()));
                    try {
                        this.account.getProviderWriter().insertOrUpdate(contentValues, ProviderContract.SharedNotesUris.SHARED_NOTES_URI, "note_guid", "recipient_identity");
                    }
                    catch (Exception ex) {
                        NoteHelperImpl.log.error("failed to insert SharedNotes for " + guid, ex);
                        CrashReporter.reportException(ex);
                    }
                }
            }
        }

        /**
         * -1 stands for a note missing from the chosen table or a failed read; getUsn relies on it
         * to fall back to linked_notes.
         */
        @Override
        public int getCurrentUsn2(final String guid, final boolean isLinked) {
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                Cursor query;
                if (!isLinked) {
                    query = writableDatabase.query("notes", new String[] { "usn" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    query = writableDatabase.query("linked_notes", new String[] { "usn" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                try {
                    if (query != null && query.moveToFirst()) {
                        return query.getInt(0);
                    }
                }
                finally {
                    if (query != null) {
                        query.close();
                    }
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getCurrentUsn()", t);
            }
            return -1;
        }

        @Override
        public List<NoteListCursor.NotebookRecipient> getSharedRecipients(final String guid) {
            // Resolved recipients (keyed by user id) come first, then unresolved ones (keyed by
            // identity id). Within each group the order is whatever the HashMap iteration gives.
            final GetRecipientsOfNoteResult shareRecipientMaps = this.getShareRecipientMaps(guid);
            final ArrayList<NoteListCursor.NotebookRecipient> list = new ArrayList<NoteListCursor.NotebookRecipient>(shareRecipientMaps.getUnresolvedRecipients().size() + shareRecipientMaps.getRecipientsResolvedByUserId().size());
            list.addAll(shareRecipientMaps.getRecipientsResolvedByUserId().values());
            list.addAll(shareRecipientMaps.getUnresolvedRecipients().values());
            return list;
        }

        /**
         * Linked notes go through ProviderQueries. Personal notes use the resolver directly, where
         * a failure partway through is swallowed.
         */
        @NonNull
        @Override
        public List<Long> getResourceLengths(final String guid, final boolean isLinked) {
            if (isLinked) {
                return ProviderQueries.uriQuery(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI).select("length").whereEquals("note_guid", guid).execute(this.account).fetchList(StringConverter.LONG);
            }
            Cursor query = null;
            final ArrayList<Long> list = new ArrayList<Long>();
            try {
                query = this.account.getResolver().query(ProviderContract.ResourcesUris.RESOURCES_URI, new String[] { "length" }, "note_guid=?", new String[] { guid }, (String)null);
                if (query != null && query.moveToFirst()) {
                    do {
                        list.add(Long.valueOf(query.getLong(0)));
                    } while (query.moveToNext());
                }
            }
            catch (Exception ex) {
                // the lengths read so far are returned
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return list;
        }

        /**
         * True only when the note's notebook_guid matches a notebooks row and its
         * note_restrictions is 0. isSingleNoteShared treats any other own note as shared on its
         * own. Errors propagate.
         */
        @Override
        public boolean isNoteInNotebook(final String guid) throws Exception {
            Cursor cursor = null;
            try {
                cursor = this.getReadableDatabase2().rawQuery("SELECT notes.guid FROM notes JOIN notebooks ON notebook_guid=notebooks.guid WHERE notes.guid=? AND (note_restrictions=? AND notebooks.guid IS NOT NULL)", new String[] { guid, String.valueOf(0) });
                return cursor != null && cursor.moveToFirst();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Looks up the note's content class, then uses that string as the key into the note's app
         * data. Example: class "x" with app data {x: "v"} returns "v". Null when the class is
         * empty, the note has no app data, or no entry has that key.
         */
        @Override
        public String getContentClassValue(final String guid, final boolean isLinked) throws Exception {
            final String contentClass = this.getContentClass(guid, isLinked);
            if (TextUtils.isEmpty((CharSequence)contentClass)) {
                return null;
            }
            final Map<String, String> appDataMap = this.getAppDataMap(guid, isLinked);
            if (appDataMap == null) {
                return null;
            }
            return appDataMap.get(contentClass);
        }

        /**
         * Builds a WHERE fragment that requires every tag in the comma-separated list: one EXISTS
         * subquery per tag against note_tag or linked_note_tag, joined with AND. Example: "t1,t2"
         * for personal notes gives EXISTS (SELECT * FROM note_tag AS nt WHERE
         * nt.note_guid=notes.guid AND nt.tag_guid='t1') AND EXISTS (... 't2').
         */
        @Override
        public String getTagFilterClause(final String tagGuids, final boolean isLinked) {
            final StringBuilder sb = new StringBuilder();
            String notesTable;
            if (isLinked) {
                notesTable = "linked_notes";
            }
            else {
                notesTable = "notes";
            }
            String noteTagTable;
            if (isLinked) {
                noteTagTable = "linked_note_tag";
            }
            else {
                noteTagTable = "note_tag";
            }
            // String.split drops trailing empty pieces, so "," yields no parts and an empty
            // clause, while "" yields one empty part and a clause matching tag_guid=''.
            final String[] split = tagGuids.split(",");
            if (split.length > 0) {
                boolean first = true;
                for (final String tagGuid : split) {
                    if (!first) {
                        sb.append(" AND ");
                    }
                    StringAppender.appendAll(sb, "EXISTS (SELECT * FROM ", noteTagTable, " AS nt WHERE nt.", "note_guid");
                    StringAppender.appendAll(sb, "=", notesTable, ".", "guid");
                    // Single quotes in a tag guid are doubled, so the value stays inside its
                    // quoted literal.
                    StringAppender.appendAll(sb, " AND nt.", "tag_guid", "='", tagGuid.replace("'", "''"));
                    sb.append("')");
                    first = false;
                }
            }
            return sb.toString();
        }

        /**
         * Adds the lengths of the note's resources to its content_length. linkedNotebookGuid only
         * chooses between personal and linked tables; its value is never compared. Example:
         * resources of 1000 and 2500 with content of 300 give 3800. Each value is read with
         * getInt, so it must fit in an int. Any error gives 0.
         */
        @Override
        public long getTotalNoteSize2(final String guid, final String linkedNotebookGuid) {
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                Cursor cursor = null;
                long size = 0L;
                try {
                    if (linkedNotebookGuid == null) {
                        cursor = writableDatabase.query("resources", new String[] { "length" }, "note_guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                    }
                    else {
                        cursor = writableDatabase.query("linked_resources", new String[] { "length" }, "note_guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            size += (long)cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                cursor = null;
                try {
                    if (linkedNotebookGuid == null) {
                        cursor = writableDatabase.query("notes", new String[] { "content_length" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                    }
                    else {
                        cursor = writableDatabase.query("linked_notes", new String[] { "content_length" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        size += (long)cursor.getInt(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return size;
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getTotalNoteSize()", ex);
                return 0L;
            }
        }

        /**
         * Reads highest_service_level from the personal or linked notes URI. Null when the note is
         * missing or the column is NULL; a query failure is swallowed.
         */
        @Override
        public Integer getHighestServiceLevel(final String guid, final boolean isLinked) {
            Cursor cursor = null;
            Integer level = null;
            try {
                if (isLinked) {
                    cursor = this.account.getResolver().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[] { "highest_service_level" }, "linked_notes.guid=?", new String[] { guid }, (String)null);
                }
                else {
                    cursor = this.account.getResolver().query(ProviderContract.NoteUris.ALL_NOTES_URI, new String[] { "highest_service_level" }, "notes.guid=?", new String[] { guid }, (String)null);
                }
                if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                    level = cursor.getInt(0);
                }
            }
            catch (Exception ex) {
                // a failed query leaves the level as read so far
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return level;
        }

        /**
         * Removes a linked note's rows for one linked notebook: the note, its attribute data,
         * resource app data, resources and tag links, followed by reminder handling. Reminder
         * state, notebook guid and active flag are read before the delete, since the delete
         * removes them.
         */
        @Override
        public void deleteLinkedNote(final String guid, final String linkedNotebookGuid) {
            final boolean datelessReminder = ReminderUtil.isDatelessReminderSet(this.account, guid, true);
            // The dateless reminder is checked first, and isReminderSet is only queried when there
            // is none, so at most one of the two flags is true.
            final boolean reminderSet = !datelessReminder ? ReminderUtil.isReminderSet(this.account, guid, true) : false;
            final String notebookGuidForLinked = this.getNotebookGuidForNote2(guid, true);
            final boolean active = this.isNoteActive(guid, true);
            // The note count changes only when a row was deleted and the note was active.
            if (this.account.getDataStore().delete(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes"), "guid=? AND linked_notebook_guid=?", new String[] { guid, linkedNotebookGuid }) > 0 && active) {
                this.account.getNotebookHelper().updateNoteCount(notebookGuidForLinked, true, false, 1);
            }
            Cursor query = null;
            boolean noteGone;
            try {
                query = this.account.getResolver().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, (String[])null, "guid=?", new String[] { guid }, (String)null);
                // Checks whether any linked_notes row for the guid remains, for example under
                // another linked notebook, after the delete above.
                noteGone = query == null || !query.moveToFirst();
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            this.account.getDataStore().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "guid=? AND linked_notebook_guid=?", new String[] { guid, linkedNotebookGuid });
            final List<String> resourceGuids = this.getResourceGuids(guid, true);
            if (resourceGuids.size() > 0) {
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resourceGuid : resourceGuids) {
                    if (first) {
                        first = false;
                    }
                    else {
                        sb.append(" , ");
                    }
                    android.support.v4.media.session.e_2.appendAll(sb, "'", resourceGuid, "'");
                }
                final StringBuilder inClause = sb.append(" )");
                // Resource app data is deleted by resource guid and by linked notebook, so the
                // same resources under another linked notebook keep their data.
                this.account.getDataStore().delete(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, ApiHelpers.newBuilderWith("guid").append(inClause.toString()).append(" AND ").append("linked_notebook_guid").append("=?").toString(), new String[] { linkedNotebookGuid });
            }
            this.account.getDataStore().delete(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, "note_guid=? AND linked_notebook_guid=?", new String[] { guid, linkedNotebookGuid });
            this.account.getDataStore().delete(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, "note_guid=? AND linked_notebook_guid=?", new String[] { guid, linkedNotebookGuid });
            // A dateless reminder triggers a full sync and has its notification dismissed; any
            // other reminder only triggers a normal sync.
            if (datelessReminder) {
                SyncService.requestFullSync(true);
                NotificationUtil.dismissReminder(this.account, guid, linkedNotebookGuid, null);
            }
            else if (reminderSet) {
                SyncService.requestSync(true);
            }
            // Thumbnail, snippets and the note folder are keyed by guid alone, so they are removed
            // only when no linked note with this guid is left. The folder delete runs under the
            // edit lock, which the finally block releases.
            if (noteGone) {
                ProviderUtils.deleteThumbnail(guid, true, this.account);
                this.account.getDataStore().delete(ProviderContract.SnippetsUris.SNIPPETS_URI, "note_guid=?", new String[] { guid });
                try {
                    EditSessionManager.getInstance().lockEditing(guid);
                    FileUtils2.deleteRecursively(new File(this.account.getFileHelper().getNotePath2(guid, true, false)));
                }
                catch (Exception ex) {
                    NoteHelperImpl.log.error("deleteNote()", ex);
                }
                finally {
                    try {
                        EditSessionManager.getInstance().unlockEditing2(guid);
                    }
                    catch (IOException ex2) {
                        // ignore
                    }
                }
            }
        }

        @Override
        public Intent createEmailIntent(final Context context, final String title, final String guid, final boolean isLinked, final String linkedNotebookGuid) {
            // The LINKED extra is set only for linked notes and holds the linked notebook guid;
            // title and guid are always set.
            final Intent intent = new Intent(context, EmailActivity.class);
            if (isLinked) {
                intent.putExtra("LINKED", linkedNotebookGuid);
            }
            intent.putExtra("NOTE_TITLE", title);
            intent.putExtra("GUID", guid);
            return intent;
        }

        /** The other notes of a linked note's notebook (none for an own note). */
        @Override
        public List<String> getLinkedNoteGuids(final String guid, final boolean isLinked) {
            // isLinked false skips the lookup. The list returned includes this note too, since the
            // query matches every note of that linked notebook.
            final String linkedNotebookGuid = isLinked ? this.getLinkedNotebookGuidForNote2(guid) : null;
            if (linkedNotebookGuid == null) {
                return Collections.emptyList();
            }
            return ProviderQueries.uriQuery(ProviderContract.LinkedNotesUris.ALL_LINKED_NOTES_URI).select("guid").whereEquals("linked_notebook_guid", linkedNotebookGuid).execute(this.account).fetchList(StringConverter.STRING);
        }

        /** The notes whose app data holds this value (the notes made by the same app layout). */
        @Override
        public List<String> findAppFilters(final String appDataValue, final boolean isLinked) {
            final Uri uri = isLinked ? ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI : ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI;
            // Matches on the value and the APP_DATA map type only; the key the value is stored
            // under plays no part.
            return ProviderQueries.uriQuery(uri).select("guid").whereEquals("value", appDataValue).whereEquals("map_type", StorageType.APP_DATA.getValue()).execute(this.account).fetchList(StringConverter.STRING);
        }

        /**
         * The same two paths as getResourceLengths. A personal-note failure partway through is
         * swallowed, while linked notes go through ProviderQueries.
         */
        @Override
        public List<String> getResourceGuids(final String guid, final boolean isLinked) {
            if (isLinked) {
                return ProviderQueries.uriQuery(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI).select("guid").whereEquals("note_guid", guid).execute(this.account).fetchList(StringConverter.STRING);
            }
            Cursor query = null;
            final ArrayList<String> list = new ArrayList<String>();
            try {
                query = this.account.getResolver().query(ProviderContract.ResourcesUris.RESOURCES_URI, new String[] { "guid" }, "note_guid=?", new String[] { guid }, (String)null);
                if (query != null && query.moveToFirst()) {
                    do {
                        list.add(query.getString(0));
                    } while (query.moveToNext());
                }
            }
            catch (Exception ex) {
                // the guids read so far are returned
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return list;
        }

        /** The note's row (guid, title, notebook, usn, update time, state mask), or null when absent. */
        @Override
        public ContentValues queryNoteInfo(final String guid, final boolean isLinked) {
            if (TextUtils.isEmpty(guid)) {
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = this.getWritableDatabase2().query(isLinked ? "linked_notes" : "notes",
                        new String[] { "guid", "title", "notebook_guid", "usn", "updated", "state_mask" },
                        "guid=?", new String[] { guid }, null, null, null);
                // An empty guid has already returned null above; here a missing row also gives
                // null, and so does a failed query in the catch below.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                final ContentValues values = new ContentValues();
                // Copies every selected column, so the keys are the six column names in the select
                // list.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                return values;
            } catch (Exception e) {
                NoteHelperImpl.log.error("queryNoteInfo(): query failed", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** Whether the notebook belongs to a space (a row of co_space_notebook). */
        @Override
        public boolean isInVelviTra(final String notebookGuid) {
            if (TextUtils.isEmpty(notebookGuid)) {
                return false;
            }
            Cursor cursor = null;
            try {
                // LIMIT 1 because only whether a row exists matters; a failed query counts as not
                // in a space.
                cursor = this.getWritableDatabase2().rawQuery("SELECT 1 FROM co_space_notebook WHERE guid=? LIMIT 1", new String[] { notebookGuid });
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                NoteHelperImpl.log.error("isInVelviTra(): query failed", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The paywall flags of a notebook: the state masks of its notes taken together, so a limit
         * set on any note shows (see limits.SpaceRoleFlags for the bits).
         */
        @Override
        public int getPaywallFlags(final String notebookGuid, final boolean isLinked) {
            if (TextUtils.isEmpty(notebookGuid)) {
                return 0;
            }
            Cursor cursor = null;
            int flags = 0;
            try {
                cursor = this.getWritableDatabase2().rawQuery("SELECT state_mask FROM " + (isLinked ? "linked_notes" : "notes") + " WHERE notebook_guid=?", new String[] { notebookGuid });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The notes' masks are combined with a bitwise OR, so a bit set on any one
                        // note appears in the result. Example: masks 4 and 32 give 36; a notebook
                        // with no notes, or a failed query, gives 0.
                        flags |= cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                NoteHelperImpl.log.error("getPaywallFlags(): query failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return flags;
        }

        /** Export of the note is blocked while its state mask carries a paywall limit. */
        @Override
        public boolean isExportBlocked(final String guid, final boolean isLinked) {
            if (TextUtils.isEmpty(guid)) {
                return false;
            }
            Cursor cursor = null;
            try {
                cursor = this.getWritableDatabase2().rawQuery("SELECT state_mask FROM " + (isLinked ? "linked_notes" : "notes") + " WHERE guid=?", new String[] { guid });
                // False for a missing row or a failed query; otherwise
                // limits.SpaceRoleFlags.isLimited decides on the stored mask.
                return cursor != null && cursor.moveToFirst() && limits.SpaceRoleFlags.isLimited(cursor.getInt(0));
            } catch (Exception e) {
                NoteHelperImpl.log.error("isExportBlocked(): query failed", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** Where the note comes from: a space, a linked notebook, or the account's own notes. */
        @Override
        public NoteListCursor.NoteSourceType getNoteSourceType(final String guid) {
            if (TextUtils.isEmpty(guid)) {
                return NoteListCursor.NoteSourceType.UNKNOWN;
            }
            final SQLiteDatabase db;
            try {
                db = this.getWritableDatabase2();
            } catch (Exception e) {
                NoteHelperImpl.log.error("getNoteSourceType(): database not available", e);
                return NoteListCursor.NoteSourceType.UNKNOWN;
            }
            // Space membership is tested first, so a note that is both in a space and in
            // linked_notes returns COOPERATION_SPACE_SHARE_NOTE. Unlike getNoteAccessType, the
            // space owner is not checked, and business notes are not told apart from other linked
            // notes.
            if (exists(db, "SELECT 1 FROM co_space_note WHERE guid=? LIMIT 1", guid)) {
                return NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE;
            }
            if (exists(db, "SELECT 1 FROM linked_notes WHERE guid=? LIMIT 1", guid)) {
                return NoteListCursor.NoteSourceType.LINKED;
            }
            if (exists(db, "SELECT 1 FROM notes WHERE guid=? LIMIT 1", guid)) {
                return NoteListCursor.NoteSourceType.PERSONAL;
            }
            return NoteListCursor.NoteSourceType.UNKNOWN;
        }

        /**
         * Runs one single-argument query and reports whether it returned a row; a failed query
         * counts as no row.
         */
        private static boolean exists(final SQLiteDatabase db, final String sql, final String arg) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[] { arg });
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                NoteHelperImpl.log.error("exists(): query failed", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Tries the personal table first, then linked_notes. -1 when neither has the note or both
         * reads fail.
         */
        @Override
        public int getUsn(final String guid) {
            final int currentUsn = this.getCurrentUsn2(guid, false);
            if (currentUsn == -1) {
                return this.getCurrentUsn2(guid, true);
            }
            return currentUsn;
        }

        /**
         * Creates the pre-check task with both accounts, the source and target locations, the
         * progress dialog and the caller's class name, then starts it on the shared thread pool
         * and returns at once. Any further work is up to MoveNotePreCheckAsyncTask.
         */
        @Override
        public void moveNote(Context context, final String noteGuid, final String srcNotebook, final boolean srcIsLinked, final String srcLinkedNotebook, final boolean targetIsLinked, final ProgressDialog2 progressDialog2, final String targetNotebook, final String targetLinkedNotebook, BaseAccount targetAccount) {
            final MoveNotePreCheckAsyncTask moveNotePreCheckAsyncTask = new MoveNotePreCheckAsyncTask(context, this.account, targetAccount, noteGuid, srcNotebook, srcIsLinked, srcLinkedNotebook, targetIsLinked, progressDialog2, targetNotebook, targetLinkedNotebook, context.getClass().getName());
            moveNotePreCheckAsyncTask.runInLegacyMode(true);
            moveNotePreCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Picks out the guids that are shared in some way. Four checks run in turn, and each one
         * removes its matches from the input before the next: linked notes, notes in notebooks
         * with shared_notebook_ids, notes with non-zero note_restrictions, and notes with
         * shared_notes rows. The caller's list is changed, so it must be mutable. An empty input
         * gives null; a failure gives the matches found before it, in no particular order.
         */
        @Override
        public List<String> filterSharedNotes2(final List<String> guids) {
            if (guids.isEmpty()) {
                return null;
            }
            final HashSet<String> set = new HashSet<String>();
            String sql = null;
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                sql = "SELECT guid FROM linked_notes WHERE guid IN " + GuidListUtils.toInClause(guids);
                final List<String> linkedGuids = GuidListUtils.readStrings(writableDatabase.rawQuery(sql, (String[])null));
                guids.removeAll(linkedGuids);
                set.addAll(linkedGuids);
                sql = "SELECT nt.guid FROM notes nt, notebooks nbt WHERE nt.guid IN " + GuidListUtils.toInClause(guids) + " AND nbt.guid = nt.notebook_guid AND nbt.shared_notebook_ids IS NOT NULL";
                final List<String> sharedNotebookGuids = GuidListUtils.readStrings(writableDatabase.rawQuery(sql, (String[])null));
                guids.removeAll(sharedNotebookGuids);
                set.addAll(sharedNotebookGuids);
                sql = "SELECT guid FROM notes WHERE guid IN " + GuidListUtils.toInClause(guids) + " AND note_restrictions <> ?";
                final List<String> restrictedGuids = GuidListUtils.readStrings(writableDatabase.rawQuery(sql, new String[] { String.valueOf(0) }));
                guids.removeAll(restrictedGuids);
                set.addAll(restrictedGuids);
                sql = "SELECT note_guid FROM shared_notes WHERE note_guid IN " + GuidListUtils.toInClause(guids);
                final List<String> sharedNoteGuids = GuidListUtils.readStrings(writableDatabase.rawQuery(sql, (String[])null));
                guids.removeAll(sharedNoteGuids);
                set.addAll(sharedNoteGuids);
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("filterSharedNotes(): Failed query: " + sql, t);
            }
            final ArrayList<String> result = new ArrayList<String>();
            result.addAll(set);
            return result;
        }

        /**
         * For every dirty note, personal ones first and then linked ones, recomputes two
         * state-mask bits: bit 4 when getTotalNoteSize2 exceeds the account's note size maximum,
         * and bit 32 when getImageHashUris2 counts more resources than the account's resource
         * maximum. A row is rewritten, and a mode-2 broadcast with guid and account sent, only
         * when a bit changes. Example: a total of 30000 against a maximum of 25000, on a mask
         * without the storage flag, gets bit 4 set and one broadcast.
         */
        @Override
        public void reCheckNoteSize2() {
            Cursor query = null;
            try {
                final long sizeLimit = this.userSettings.getNoteSizeMax();
                final ContentValues contentValues = new ContentValues();
                final Context appContext = Evernote.getAppContext();
                query = this.getWritableDatabase2().query("notes", new String[] { "guid", "state_mask" }, "dirty= 1", (String[])null, (String)null, (String)null, (String)null);
                if (query != null && query.moveToFirst()) {
                    do {
                        final int stateMask = query.getInt(1);
                        final String noteGuid = query.getString(0);
                        int newMask;
                        boolean changed;
                        // getTotalNoteSize2 and getImageHashUris2 each run their own queries for
                        // every note while the outer cursor is still open.
                        if (this.getTotalNoteSize2(noteGuid, null) > sizeLimit) {
                            if (SpaceRoleFlags.isStorageLimitExceeded(stateMask)) {
                                newMask = stateMask;
                                changed = false;
                            }
                            else {
                                // applyMask takes the bits to set, then the bits to clear, as in
                                // updateNoteStateMaskBits; 4, 0 sets bit 4 and 0, 4 clears it.
                                newMask = SpaceRoleFlags.applyMask(stateMask, 4, 0);
                                changed = true;
                            }
                        }
                        else if (!SpaceRoleFlags.isStorageLimitExceeded(stateMask)) {
                            newMask = stateMask;
                            changed = false;
                        }
                        else {
                            newMask = SpaceRoleFlags.applyMask(stateMask, 0, 4);
                            changed = true;
                        }
                        // The resource check compares the number of resource uris with the
                        // account's note resource count maximum. When it is under that value, flag 32 is
                        // cleared from a mask that had the size limit flag. When it exceeds the
                        // value and the flag is not set, 32 is set.
                        final boolean tooManyResources = this.getImageHashUris2(noteGuid, false).size() > this.account.getInfo().getNoteResourceCountMax();
                        // The clear test reads the mask as stored, while the set test reads
                        // newMask; both touch only bit 32, so the storage decision above is kept.
                        if (SpaceRoleFlags.isResourceLimitExceeded(stateMask) && !tooManyResources) {
                            newMask = SpaceRoleFlags.applyMask(newMask, 0, 32);
                            changed = true;
                        }
                        else if (!SpaceRoleFlags.isResourceLimitExceeded(newMask) && tooManyResources) {
                            newMask = SpaceRoleFlags.applyMask(newMask, 32, 0);
                            changed = true;
                        }
                        if (changed) {
                            contentValues.clear();
                            contentValues.put("state_mask", Integer.valueOf(newMask));
                            this.getWritableDatabase2().update("notes", contentValues, "guid =?", new String[] { noteGuid });
                            final BroadcastIntentBuilder spaceIntentBuilder = new BroadcastIntentBuilder();
                            spaceIntentBuilder.setMode(2);
                            spaceIntentBuilder.setNoteGuid(noteGuid);
                            spaceIntentBuilder.setAccount(this.account);
                            ContextDeviceKt.sendEvernoteBroadcast(appContext, spaceIntentBuilder.build());
                        }
                    } while (query.moveToNext());
                }
                // Closed and nulled before the second query, so the finally block closes only the
                // linked cursor, or nothing.
                if (query != null) {
                    query.close();
                    query = null;
                }
                query = this.getWritableDatabase2().query("linked_notes", new String[] { "guid", "state_mask", "linked_notebook_guid" }, "dirty= 1", (String[])null, (String)null, (String)null, (String)null);
                if (query != null && query.moveToFirst()) {
                    do {
                        final String noteGuid = query.getString(0);
                        final int stateMask = query.getInt(1);
                        int newMask;
                        boolean changed;
                        // The linked notebook guid from the row only tells getTotalNoteSize2 to
                        // read the linked tables.
                        if (this.getTotalNoteSize2(noteGuid, query.getString(2)) > sizeLimit) {
                            if (SpaceRoleFlags.isStorageLimitExceeded(stateMask)) {
                                newMask = stateMask;
                                changed = false;
                            }
                            else {
                                newMask = SpaceRoleFlags.applyMask(stateMask, 4, 0);
                                changed = true;
                            }
                        }
                        else if (!SpaceRoleFlags.isStorageLimitExceeded(stateMask)) {
                            newMask = stateMask;
                            changed = false;
                        }
                        else {
                            newMask = SpaceRoleFlags.applyMask(stateMask, 0, 4);
                            changed = true;
                        }
                        final boolean tooManyResources = this.getImageHashUris2(noteGuid, true).size() > this.account.getInfo().getNoteResourceCountMax();
                        if (SpaceRoleFlags.isResourceLimitExceeded(stateMask) && !tooManyResources) {
                            newMask = SpaceRoleFlags.applyMask(newMask, 0, 32);
                            changed = true;
                        }
                        else if (!SpaceRoleFlags.isResourceLimitExceeded(newMask) && tooManyResources) {
                            newMask = SpaceRoleFlags.applyMask(newMask, 32, 0);
                            changed = true;
                        }
                        if (changed) {
                            contentValues.clear();
                            contentValues.put("state_mask", Integer.valueOf(newMask));
                            this.getWritableDatabase2().update("linked_notes", contentValues, "guid =?", new String[] { noteGuid });
                            final BroadcastIntentBuilder spaceIntentBuilder = new BroadcastIntentBuilder();
                            spaceIntentBuilder.setMode(2);
                            spaceIntentBuilder.setNoteGuid(noteGuid);
                            spaceIntentBuilder.setAccount(this.account);
                            ContextDeviceKt.sendEvernoteBroadcast(appContext, spaceIntentBuilder.build());
                        }
                    } while (query.moveToNext());
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("reCheckNoteSize()", t);
            }
            finally {
                if (query != null) {
                    try {
                        query.close();
                    }
                    catch (Throwable t2) {
                        NoteHelperImpl.log.error("reCheckNoteSize()", t2);
                    }
                }
            }
        }

        @Override
        public Pair<Integer, String> getNoteOwnerInfo(final String guid) {
            // The owner of a space note is the space's owner, on the space's shard.
            Cursor cursor = null;
            // Returns (0, "") when the note is in no space or the query fails; a NULL shardId
            // becomes an empty string.
            try {
                cursor = this.getReadableDatabase2().rawQuery("SELECT co_space.owner_user_id, co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;", new String[] { guid });
                if (cursor != null && cursor.moveToFirst()) {
                    return new Pair<>(cursor.getInt(0), cursor.isNull(1) ? "" : cursor.getString(1));
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getNoteOwnerInfo()", ex);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new Pair<>(0, "");
        }

        /**
         * Requires share permission and at least one recipient row. Unlike isSharedWithOtherUsers,
         * the current user among the recipients counts.
         */
        @Override
        public boolean isSharedNote(final String guid) throws Exception {
            return !NotePermissionHelper.getPermissions2(this.account, guid).noShare && !this.getSharedRecipients(guid).isEmpty();
        }

        /**
         * Equivalent to Single.fromCallable: nothing runs until subscription, and the linked
         * notebook lookup and link building then run on the subscribing thread. A null link fails
         * the Single with NullPointerException, since RxJava 2 does not accept a null result.
         */
        @Override
        public Single<String> getNoteLinkUrlAsync(final String guid) {
            return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return NoteHelperImpl.this.getNoteLinkUrl(guid, NoteHelperImpl.this.getLinkedNotebookGuidForNote2(guid));
                }
            }));
        }

        /**
         * Maps a remote_notebooks guid to the notebook_guid stored on that row; null when absent
         * or on error.
         */
        @Override
        public String getLinkedNotebookGuidForNotebook2(final String notebookGuid) {
            try {
                return ProviderQueries.query("remote_notebooks").select("notebook_guid").whereEquals("guid", notebookGuid).execute(this.account).fetchValue(StringConverter.STRING).orNull();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getLinkedNotebookGuidForNotebook()", t);
                return null;
            }
        }

        /**
         * Reads the mask through getNoteStateMask, so a missing or unreadable row is tested as
         * mask 0.
         */
        @Override
        public boolean isNoteCorrupted2(final String guid, final boolean isLinked) {
            try {
                return SpaceRoleFlags.isCorrupted(this.getNoteStateMask(guid, isLinked));
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("isNoteCorrupted()", t);
                return false;
            }
        }

        /**
         * Inner-joins the note with its resources in the given database and adds each positive
         * resource length to contentLength. A note without resources yields no rows, so
         * contentLength comes back unchanged.
         */
        @Override
        public long getNoteSizeWithResources(final String guid, final long contentLength, final SQLiteDatabase database) {
            return this.sumResourceLengths(contentLength, CursorFetcher.of(ProviderQueries.query("notes n JOIN resources r ON n.guid=r.note_guid").whereEquals("n.guid", guid).query((Object)database)).fetchList(Resource.CONVERTER));
        }

        @Nullable
        @Override
        public StringBuilder getTagNames(final String guid, final boolean isLinked) {
            // Tag names joined by single spaces, with no trailing space.
            return this.getTagsString(guid, " ", isLinked);
        }

        /**
         * Resolves the note's current guid first, then looks for an active linked note joined to
         * its remote notebook, and failing that an active personal note. A note whose stored title
         * is empty counts as not found and gives null. A note of an app content class that has a
         * helper and may open in it gets a ContentClassAppLaunchActivity intent; every other note
         * gets a note-view intent. Example: a personal note with restrictions 0 and a non-note
         * content class with a helper opens in ContentClassAppLaunchActivity.
         */
        @Override
        public Intent getViewNoteIntent(final String guid, final boolean standalone, final boolean fullscreen) {
            try {
                final SQLiteDatabase database = this.getWritableDatabase2();
                final Context appContext = Evernote.getAppContext();
                // DEFAULT is kept unless the note's stored class is something other than UNKNOWN.
                ContentClass contentClass = ContentClass.DEFAULT;
                final String noteGuid = EvernoteService.getUpdatedGuid(this.account, guid, 0);
                final String sql = "SELECT  notesTable.title, notesTable.content_class, notesTable.linked_notebook_guid, notesTable.note_restrictions, "
                        + NotebookCursorLoader.permissionsColumn("notebooksTable")
                        + " AS permissions FROM linked_notes notesTable INNER JOIN remote_notebooks notebooksTable ON notesTable.notebook_guid = notebooksTable.notebook_guid WHERE notesTable.is_active=? AND notesTable.guid=?";
                NoteHelperImpl.log.debug(sql, null);
                final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(1), noteGuid });
                ContentClass noteContentClass = contentClass;
                String title = null;
                String linkedNotebookGuid = null;
                int restrictions = 0;
                int notebookPermissions = 0;
                // only personal notes without restrictions are opened in their content class app
                boolean openInApp = true;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            title = cursor.getString(0);
                            noteContentClass = ContentClass.fromValue(cursor.getString(1));
                            linkedNotebookGuid = cursor.getString(2);
                            restrictions = cursor.getInt(3);
                            notebookPermissions = cursor.getInt(4);
                            NoteHelperImpl.log.debug("found matching linked note for: " + noteGuid, null);
                            // A linked note is never sent to its content class app, whatever its
                            // restrictions.
                            openInApp = false;
                        }
                    }
                    finally {
                        cursor.close();
                    }
                }
                String source = null;
                // The personal lookup runs only when the linked lookup produced no title.
                if (TextUtils.isEmpty(title)) {
                    final Cursor noteCursor = database.query("notes", new String[] { "title", "content_class", "note_restrictions", "source" }, "is_active=? AND guid=?", new String[] { String.valueOf(1), noteGuid }, (String)null, (String)null, (String)null);
                    if (noteCursor != null) {
                        try {
                            if (noteCursor.moveToFirst()) {
                                title = noteCursor.getString(0);
                                noteContentClass = ContentClass.fromValue(noteCursor.getString(1));
                                restrictions = noteCursor.getInt(2);
                                // A personal note may open in its app only when its
                                // note_restrictions is 0.
                                openInApp = restrictions == 0;
                                source = noteCursor.getString(3);
                                NoteHelperImpl.log.debug("found matching personal note for: " + noteGuid, null);
                            }
                        }
                        finally {
                            noteCursor.close();
                        }
                    }
                }
                if (TextUtils.isEmpty(title)) {
                    NoteHelperImpl.log.error("Note not found!", null);
                    return null;
                }
                if (!ContentClass.UNKNOWN.equals(noteContentClass)) {
                    contentClass = noteContentClass;
                }
                // Needs all three conditions: the class is not a plain note, the class has an app
                // helper, and the note may open in its app.
                if (!contentClass.isNote() && contentClass.getAppHelper() != null && openInApp) {
                    final Intent intent = new Intent(appContext, ContentClassAppLaunchActivity.class);
                    intent.putExtra("NOTE_GUID", noteGuid);
                    if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                        intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
                    }
                    contentClass.copyTo(intent);
                    return intent;
                }
                final Intent intent = new Intent();
                intent.putExtra("GUID", noteGuid);
                intent.putExtra("NAME", title);
                intent.putExtra("NOTE_RESTRICTIONS", restrictions);
                contentClass.copyTo(intent);
                // Only the personal lookup reads source, so SOURCE is never set for linked notes.
                if (!NullSafeStrings.isEmpty(source)) {
                    intent.putExtra("SOURCE", source);
                }
                // Linked notes also carry the notebook's permissions value, read from the joined
                // remote notebook row.
                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                    intent.putExtra("LINKED_NB", linkedNotebookGuid);
                    intent.putExtra("LINKED_NB_RESTRICTIONS", notebookPermissions);
                }
                NoteHelperImpl.log.debug("getViewNoteIntent - isStandAlone = " + standalone + "; fullscreen = " + fullscreen, null);
                // standalone wins over fullscreen. Within fullscreen, the full-screen editor
                // setting is checked, and the device type picks the drawer activity otherwise.
                if (standalone) {
                    intent.setClass(appContext, ActivityIntents.Targets.standalone());
                }
                else if (fullscreen) {
                    intent.setClass(appContext,
                            DisplayUtil.isTablet()
                            ? ActivityIntents.useFullScreenEditor() ? FullScreenNoteActivity.class : DrawerTabletNoteViewFullScreenActivity.class
                            : ActivityIntents.useFullScreenEditor() ? FullScreenNoteActivity.class : DrawerNoteViewActivity.class);
                }
                else {
                    intent.setClass(appContext, ActivityIntents.Targets.noteView());
                }
                return intent;
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("viewNote - error", ex);
                return null;
            }
        }

        /**
         * Reads the mask, applies flagsToSet and flagsToClear, writes the result back and
         * broadcasts. Nothing is written when the note is missing or the read fails. Always
         * returns 0, not the number of rows updated.
         */
        @Override
        public int updateNoteStateMaskBits(final String guid, final boolean isLinked, final int flagsToSet, final int flagsToClear) {
            try {
                final QueryValue<Integer> stateMask = this.queryStateMask(guid, isLinked);
                if (stateMask.isPresent()) {
                    this.setNoteStateMask2(guid, isLinked, SpaceRoleFlags.applyMask(stateMask.get().intValue(), flagsToSet, flagsToClear), true);
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("setNoteStateMask()", ex);
            }
            return 0;
        }

        /**
         * Shared writer for both mask updates. Returns the number of rows updated, 0 on failure;
         * with notify set, a mode-2 broadcast carrying the guid follows the write.
         */
        private int setNoteStateMask2(final String guid, final boolean isLinked, final int stateMask, final boolean notify) {
            int update = 0;
            try {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("state_mask", Integer.valueOf(stateMask));
                String table;
                if (isLinked) {
                    table = "linked_notes";
                }
                else {
                    table = "notes";
                }
                update = this.getWritableDatabase2().update(table, contentValues, "guid =?", new String[] { guid });
                if (notify) {
                    final Context appContext = Evernote.getAppContext();
                    final BroadcastIntentBuilder spaceIntentBuilder = new BroadcastIntentBuilder();
                    spaceIntentBuilder.setMode(2);
                    spaceIntentBuilder.setNoteGuid(guid);
                    ContextDeviceKt.sendEvernoteBroadcast(appContext, spaceIntentBuilder.build());
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("setNoteStateMask()", ex);
            }
            return update;
        }

        @Override
        public void updateSharedNotePrivilege(final String guid, final int recipientIdentity, final int privilege) throws Exception {
            // Changes the privilege of one recipient's share row and leaves the other recipients
            // untouched; errors propagate.
            final ContentValues contentValues = new ContentValues();
            contentValues.put("privilege", Integer.valueOf(privilege));
            this.getWritableDatabase2().update("shared_notes", contentValues, "note_guid=? and recipient_identity=?", new String[] { guid, Integer.toString(recipientIdentity) });
        }

        /**
         * Counts dirty personal notes first and queries linked notes only when that count is 0, so
         * the result is one of the two counts, never their sum. Example: 3 dirty personal and 2
         * dirty linked give 3; 0 personal and 2 linked give 2.
         */
        @Override
        public int getUnsyncedNoteCount() {
            int count = 0;
            Cursor query = null;
            try {
                query = this.account.getResolver().query(ProviderContract.NoteUris.NOTES_URI, (String[])null, "dirty = 1", (String[])null, (String)null);
                if (query != null && query.moveToFirst()) {
                    count = query.getCount();
                }
                if (query != null) {
                    query.close();
                    query = null;
                }
                if (count == 0) {
                    query = this.account.getResolver().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, (String[])null, "dirty = 1", (String[])null, (String)null);
                    if (query != null && query.moveToFirst()) {
                        count = query.getCount();
                    }
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("getUnSyncedNoteCount::error" + ex.toString(), ex);
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return count;
        }

        /**
         * Soft delete: marks the row inactive with a deleted time and keeps it, unlike
         * expungeNote2.
         */
        @Override
        public int deleteNote2(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount) {
            return this.toggleDelete2(true, guid, uri, requestSync, updateNotebookCount);
        }

        /**
         * Shared path for delete and restore. Under the edit lock of the given guid, and of its
         * updated guid when that differs, it reads the content class, checks write access for
         * linked notes and collects reminder state. Then it writes deleted, is_active and dirty,
         * and updates counts, reminders, shortcuts, the app helper or a broadcast, and the app
         * index. Every early exit returns 0. The finally block unlocks, reports a non-zero
         * failureCode to the content class helper, and requests a sync only when rows were
         * updated.
         */
        private int toggleDelete2(final boolean delete, final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount) {
            NoteHelperImpl.log.debug("toggleDelete()::guid=" + guid + " delete:" + delete, null);
            final Context appContext = Evernote.getAppContext();
            ContentClass contentClass = ContentClass.DEFAULT;
            // 3 for delete and 2 for restore; the same mode goes to the broadcast and to the
            // helper's onNoteSaved and updateSyncStatus.
            final int type = delete ? 3 : 2;
            String noteGuid = guid;
            boolean lockedUpdatedGuid = false;
            ContentClassAppHelper appHelper = null;
            MetaInfo metaInfo = null;
            int updated = 0;
            // result code reported to the content class helper when the toggle is aborted; 0 reports nothing
            int failureCode = 0;
            try {
                EditSessionManager.getInstance().lockEditing(guid);
                // Checked after the lock is taken, so even this exit passes through finally and
                // unlocks.
                if (!AppComponents.accountManager().hasAccounts()) {
                    NoteHelperImpl.log.error("toggleDelete()::No account found", null);
                    return 0;
                }
                final String updatedGuid = EvernoteService.getUpdatedGuid(this.account, guid, 0);
                if (!TextUtils.isEmpty((CharSequence)updatedGuid) && !TextUtils.equals((CharSequence)guid, (CharSequence)updatedGuid)) {
                    noteGuid = updatedGuid;
                    EditSessionManager.getInstance().lockEditing(updatedGuid);
                    lockedUpdatedGuid = true;
                }
                try {
                    // Read through the caller's URI using CONTENT_CLASS_CONVERTER. A missing row
                    // ends the toggle with 0 and no failure code.
                    final QueryValue<ContentClass> contentClassValue = ProviderQueries.uriQuery(uri).select("content_class").whereEquals("guid", noteGuid).execute(this.account).fetchValue(CONTENT_CLASS_CONVERTER);
                    if (!contentClassValue.isPresent()) {
                        NoteHelperImpl.log.error("toggleDelete()::Guid not found", null);
                        return 0;
                    }
                    contentClass = contentClassValue.get();
                }
                catch (Exception ex) {
                    NoteHelperImpl.log.error("couldn't query content class on toggleDelete::", ex);
                    return 0;
                }
                appHelper = contentClass.getAppHelper();
                // The URI's first path segment, through isNoteUri, decides linked or personal for
                // every later lookup.
                final boolean isLinked = this.isNoteUri(uri);
                if (appHelper != null) {
                    final MetaInfo newInfo = new MetaInfo();
                    newInfo.setGuid(noteGuid);
                    metaInfo = newInfo.setContentClass(contentClass);
                    final Map<String, String> appDataMap = this.getAppDataMap(noteGuid, isLinked);
                    if (appDataMap != null) {
                        metaInfo.putAllAppData(appDataMap);
                    }
                }
                if (isLinked) {
                    final String linkedNotebookGuid = this.getLinkedNotebookGuidForNote2(noteGuid);
                    try {
                        if (!this.account.getNotebookHelper().isNotebookWritable(linkedNotebookGuid)) {
                            NoteHelperImpl.log.error("No write permission on note -- cannot toggleDelete.", null);
                            // Codes 8 (no write permission) and 7 (notebook not found) reach the
                            // content class helper in finally only when the note's class has an
                            // app helper.
                            failureCode = 8;
                            return 0;
                        }
                    }
                    catch (NoteNotFoundException ex) {
                        NoteHelperImpl.log.error("Notebook guid not found", null);
                        failureCode = 7;
                        return 0;
                    }
                }
                // getReminderStatus fills three flags. The first is treated as has-reminder, and
                // any of the three sets the broadcast flag.
                final boolean[] reminderStatus = new boolean[3];
                ReminderUtil.getReminderStatus(this.account, reminderStatus, noteGuid, isLinked);
                final boolean hasReminder = reminderStatus[0];
                final boolean reminderFlag2 = reminderStatus[1];
                final boolean reminderFlag3 = reminderStatus[2];
                final ContentValues contentValues = new ContentValues();
                // Delete stores the current time and is_active false; restore stores 0 and true.
                // Both set dirty, which getUnsyncedNoteCount and reCheckNoteSize2 select on.
                final long deletedTime = delete ? System.currentTimeMillis() : 0L;
                contentValues.put("deleted", Long.valueOf(deletedTime));
                contentValues.put("is_active", Boolean.valueOf(!delete));
                contentValues.put("dirty", Boolean.TRUE);
                // Runs before the update, as in setConflictNoteGuid2; if it throws, the catch sets
                // failure code 4 and no row changes.
                NoteMerger.writeDraftJson(this.account, noteGuid, isLinked);
                updated = this.account.getProviderWriter().update(uri, contentValues, "guid = ?", new String[] { noteGuid });
                // No row updated means 0 without a failure code; finally still unlocks and skips
                // the sync.
                if (updated <= 0) {
                    return 0;
                }
                // Read after the update, so the lookup sees the note's row as it is now.
                final String notebookGuid = this.getNotebookGuidForNote2(noteGuid, isLinked);
                if (updateNotebookCount) {
                    this.account.getNotebookHelper().refreshNoteCount(notebookGuid, isLinked);
                }
                if (hasReminder) {
                    ReminderUtil.startReminderService();
                    if (delete) {
                        NotificationUtil.dismissReminder(this.account, noteGuid, null, null);
                    }
                }
                // Deleting a note also deletes its note shortcut, and only when one existed are
                // the shortcut timestamp, the changed flag and a SHORTCUTS_UPDATED broadcast
                // updated. Restoring does not bring the shortcut back.
                if (delete && this.account.getDataStore().delete(ProviderContract.ShortcutUris.SHORTCUTS_URI, "shortcut_type=? AND identifier=?", new String[] { ItemType.NOTE.getValue(), noteGuid }) > 0) {
                    this.userSettings.setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    this.account.shortcuts().setChanged(true);
                    ContextDeviceKt.sendEvernoteBroadcast(appContext, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
                // Notes whose content class has an app helper are reported through onNoteSaved
                // instead of the generic space broadcast. The two paths are exclusive.
                if (appHelper != null) {
                    appHelper.onNoteSaved(metaInfo, type);
                }
                else {
                    final BroadcastIntentBuilder spaceIntentBuilder = new BroadcastIntentBuilder();
                    spaceIntentBuilder.setNoteGuid(noteGuid);
                    spaceIntentBuilder.setMode(type);
                    spaceIntentBuilder.setFlag(hasReminder || reminderFlag2 || reminderFlag3);
                    final Intent build = spaceIntentBuilder.build();
                    if (AppComponents.features().isDebugEnabled()) {
                        NoteHelperImpl.log.debug("toggleDelete:: broadcast = " + build, null);
                    }
                    ContextDeviceKt.sendEvernoteBroadcast(appContext, build);
                }
                if (!delete) {
                    AppIndexHelper.getInstance().updateNote(this.account, noteGuid);
                }
                else {
                    AppIndexHelper.getInstance().removeNoteById(this.account, noteGuid);
                }
                return updated;
            }
            catch (Exception ex) {
                // Any other exception sets failure code 4, which finally reports to the app helper
                // if there is one.
                NoteHelperImpl.log.error("delete()::error=", ex);
                failureCode = 4;
                return 0;
            }
            finally {
                try {
                    // Unlocks the guid the caller passed, then the updated guid when it was locked
                    // separately. An unlock failure is logged and does not change the result.
                    EditSessionManager.getInstance().unlockEditing2(guid);
                    if (lockedUpdatedGuid) {
                        EditSessionManager.getInstance().unlockEditing2(noteGuid);
                    }
                }
                catch (IllegalMonitorStateException | IOException ex) {
                    NoteHelperImpl.log.error("Failed to unlock note " + noteGuid + "!", ex);
                }
                if (failureCode != 0 && appHelper != null) {
                    appHelper.updateSyncStatus(noteGuid, contentClass, metaInfo != null ? metaInfo.getAppData(contentClass.getValue()) : null, type, failureCode);
                }
                // A sync is requested only when the caller asked for one and at least one row
                // changed; the message names delete or restore.
                if (requestSync && updated > 0) {
                    SyncService.requestSyncWithMessage(Evernote.getAppContext(), null, (delete ? "note deleted " : "note restored ") + NoteListCursor.class.getName());
                }
            }
        }

        /**
         * Returns the note's content_length plus its positive resource lengths through
         * getNoteSizeWithResources, for personal notes only. An empty guid is reported and gives
         * 0; a missing content_length is reported and counted as 0, but resource lengths are still
         * added.
         */
        @Override
        public long getNoteContentLength(final String guid) throws Exception {
            long contentLength = 0L;
            if (TextUtils.isEmpty((CharSequence)guid)) {
                CrashReporter.reportRuntimeException(new IllegalArgumentException("guid is null"));
                return 0L;
            }
            final long storedLength = ProviderQueries.uriQuery(ProviderContract.NoteUris.getNoteUri(guid)).select("content_length").execute(this.account).fetchValue(StringConverter.LONG).orElse(-1L);
            if (storedLength == -1L) {
                CrashReporter.reportRuntimeException(new IllegalArgumentException("content length not found"));
            }
            else {
                contentLength = storedLength;
            }
            return this.getNoteSizeWithResources(guid, contentLength, this.getReadableDatabase2());
        }

        /**
         * A linked note is true without any query; an own note is true when getNoteShareTypes2
         * finds at least one role.
         */
        @Override
        public boolean hasNoteShareTypes(final String guid, final boolean isLinked) {
            return isLinked || !this.getNoteShareTypes2(guid, null, isLinked).isEmpty();
        }

        /**
         * True only for a linked note whose remote notebook has business_id above 0. A missing
         * row, a failure or a personal note gives -1 and false.
         */
        @Override
        public boolean isBusinessNote(final String guid) {
            int businessId = -1;
            try {
                final int queriedId = ProviderQueries.query("linked_notes join remote_notebooks on remote_notebooks.guid=linked_notes.linked_notebook_guid").select("remote_notebooks.business_id").whereEquals("linked_notes.guid", guid).execute(this.account).fetchValue(StringConverter.INTEGER).orElse(-1);
                NoteHelperImpl.log.debug("getBusinessId for guid " + guid + " = " + queriedId, null);
                businessId = queriedId;
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("Failed to fetch business id for " + guid, ex);
            }
            return businessId > 0;
        }

        /**
         * Unlike most lookups here, a missing note throws RuntimeException naming the guid, and
         * query errors are rethrown wrapped.
         */
        @Override
        public boolean isNoteDirty(final String guid, final boolean isLinked) {
            try {
                final ProviderQueries.SqlQuery sqlQuery = new ProviderQueries.SqlQuery();
                if (!isLinked) {
                    sqlQuery.from("notes").select("dirty").whereEquals("guid", guid);
                }
                else {
                    sqlQuery.from("linked_notes").select("dirty").whereEquals("guid", guid);
                }
                final QueryValue<Boolean> dirty = sqlQuery.execute(this.account).fetchValue(StringConverter.BOOLEAN);
                if (dirty.isPresent()) {
                    return dirty.get();
                }
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            throw new RuntimeException("note guid not found:" + guid);
        }

        /**
         * Reads the title from the personal or linked table; null when the row is missing or the
         * query fails.
         */
        @Override
        public String getNoteTitle(final String guid, final boolean isLinked) {
            try {
                if (isLinked) {
                    return ProviderQueries.query("linked_notes").select("title").whereEquals("guid", guid).execute(this.account).fetchValue(StringConverter.STRING).orNull();
                }
                return ProviderQueries.query("notes").select("title").whereEquals("guid", guid).execute(this.account).fetchValue(StringConverter.STRING).orNull();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getLinkedNotebookGuidForNotebook()", t);
                return null;
            }
        }

        @Override
        public int deleteNoteFromUri(final String guid, final Uri uri) {
            // Soft delete that always requests a sync and refreshes the notebook count.
            return this.deleteNote2(guid, uri, true, true);
        }

        /**
         * Decides linked or personal from linked_notes, then writes usn on that table's row; the
         * note is not marked dirty.
         */
        @Override
        public void setNoteUsn(final String guid, final int usn) throws Exception {
            final boolean isLinked = !TextUtils.isEmpty((CharSequence)this.getLinkedNotebookGuidForNote2(guid));
            final ContentWriter create = ContentWriter.create(this.account);
            create.table(isLinked ? "linked_notes" : "notes");
            create.putInt("usn", usn);
            create.where("guid=?", guid);
            create.update();
        }

        /**
         * Reads the note's shared_notes rows with DISTINCT, each left-joined to its identity, and
         * splits recipients into two maps: by identities.user_id when it is above 0, otherwise by
         * identity id. For a user seen twice, the entry whose contact type ShareUtils ranks higher
         * is kept. A failed database open or query returns what was gathered, possibly two empty
         * maps.
         */
        @SuppressLint({ "UseSparseArrays" })
        @NonNull
        @Override
        public GetRecipientsOfNoteResult getShareRecipientMaps(final String guid) {
            final ShareUtils shareUtils = new ShareUtils();
            final HashMap<Integer, NoteListCursor.NotebookRecipient> resolvedRecipients = new HashMap<Integer, NoteListCursor.NotebookRecipient>();
            final HashMap<Long, NoteListCursor.NotebookRecipient> unresolvedRecipients = new HashMap<Long, NoteListCursor.NotebookRecipient>();
            final SQLiteDatabase readableDatabase;
            try {
                readableDatabase = this.getReadableDatabase2();
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("Failed to get database", ex);
                return new GetRecipientsOfNoteResult(resolvedRecipients, unresolvedRecipients);
            }
            final String buildQueryString = SQLiteQueryBuilder.buildQueryString(true, "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id", new String[] { "shared_notes.user_id", "contact_type", "contact_id", "identities.user_id", "photo_url", "name", "same_business", "privilege", "identity_id", "recipient_identity" }, "shared_notes.note_guid=? ", (String)null, (String)null, (String)null, (String)null);
            Cursor cursor = null;
            try {
                cursor = readableDatabase.rawQuery(buildQueryString, new String[] { guid });
                NoteHelperImpl.log.debug("ANDROID-1356,get note share db:" + cursor.getCount(), null);
                if (cursor.moveToFirst()) {
                    do {
                        // Column 3 is identities.user_id; the share row's own user_id in column 0
                        // is not read.
                        final int userId = cursor.getInt(3);
                        final Contact2 contact = new Contact2();
                        contact.setType(ContactType.findByValue(cursor.getInt(1)));
                        contact.setId(cursor.getString(2));
                        contact.setPhotoUrl(cursor.getString(4));
                        contact.setName(cursor.getString(5));
                        final NoteListCursor.NotebookRecipient recipient = new NoteListCursor.NotebookRecipient(contact);
                        recipient.isFromContact = cursor.getInt(6) > 0;
                        recipient.userId = userId;
                        recipient.privilege = cursor.getInt(7);
                        // When the joined identity_id reads as 0, the share row's
                        // recipient_identity is used instead.
                        if ((recipient.identityId = cursor.getInt(8)) == 0L) {
                            recipient.identityId = cursor.getInt(9);
                        }
                        if (userId > 0) {
                            final ThreadRecipient existing = resolvedRecipients.get(userId);
                            if (existing != null) {
                                final ContactType type = existing.user.getType();
                                // Keeps the earlier entry when its type ranks at least as high.
                                // continue in a do-while jumps to the moveToNext test, so the loop
                                // goes on to the next row.
                                if (type == shareUtils.higherPriority(type, contact.getType())) {
                                    continue;
                                }
                            }
                            resolvedRecipients.put(userId, recipient);
                        }
                        else {
                            // Unresolved recipients with the same identity id replace one another;
                            // only the last one stays.
                            unresolvedRecipients.put(recipient.identityId, recipient);
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("error getting single shared note shared with", ex);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            NoteHelperImpl.log.debug(ApiHelpers.newBuilderWith("ANDROID-1356,get note share db,resolved count is:").append(resolvedRecipients.size()).append(" unresolved count is:").append(unresolvedRecipients.size()).toString(), null);
            return new GetRecipientsOfNoteResult(resolvedRecipients, unresolvedRecipients);
        }

        @Override
        public boolean isNoteQueued(final String guid) {
            // Blocks for the first list emitted by VelviTraNoteStore.listAllNoteGuids (an empty
            // list if none comes) and reports whether the guid is in it.
            final List<String> list = (List<String>)new VelviTraNoteStore().listAllNoteGuids().blockingFirst(Collections.<String>emptyList());
            if (!CollectionUtils.isNullOrEmpty(list)) {
                return list.contains(guid);
            }
            return false;
        }

        /**
         * Reads column 0 of the note's snippet/text sub-URI and trims it. Null when nothing comes
         * back or the query fails.
         */
        @Override
        public String generateSnippet2(final String guid, final boolean isLinked) {
            String snippet = null;
            Uri uri;
            if (isLinked) {
                uri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
            }
            else {
                uri = ProviderContract.NoteUris.NOTES_URI;
            }
            final boolean hasSnippets = AppComponents.features().hasSnippets();
            if (!hasSnippets && !AppComponents.features().hasLimitedSnippets()) {
                NoteHelperImpl.log.debug("generateSnippet()::guid=" + guid + "::snippetOnly=true", null);
            }
            final Uri build = uri.buildUpon().appendEncodedPath(guid).appendPath("snippet").appendPath("text").build();
            Cursor query = null;
            try {
                query = this.account.getResolver().query(build, (String[])null, (String)null, (String[])null, (String)null);
                if (query != null && query.moveToFirst() && query.getCount() > 0) {
                    snippet = query.getString(0);
                    if (!TextUtils.isEmpty((CharSequence)snippet)) {
                        snippet = snippet.trim();
                    }
                }
            }
            catch (Exception ex) {
                NoteHelperImpl.log.error("Exception trying to look for note text", ex);
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            return snippet;
        }

        /**
         * Reads conflict_guid from the personal or linked table; null for a null guid, a missing
         * row or a failure.
         */
        @Override
        public String getConflictNoteGuid2(final String guid, final boolean isLinked) {
            if (guid == null) {
                return null;
            }
            try {
                final ProviderQueries.SqlQuery sqlQuery = new ProviderQueries.SqlQuery();
                if (!isLinked) {
                    sqlQuery.from("notes").select("conflict_guid").whereEquals("guid", guid);
                }
                else {
                    sqlQuery.from("linked_notes").select("conflict_guid").whereEquals("guid", guid);
                }
                return sqlQuery.execute(this.account).fetchValue(StringConverter.STRING).orNull();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getConflictNoteGuid()", t);
                return null;
            }
        }

        /**
         * Adds only positive lengths, so a zero or negative length never lowers the total.
         * Example: total 100 with lengths 50, -1, 0 and 25 gives 175. A null list returns total
         * unchanged.
         */
        @Override
        public <T extends Resource> long sumResourceLengths(long total, final List<T> resources) {
            if (resources != null) {
                for (final T resource : resources) {
                    final long mLength = resource.mLength;
                    if (mLength > 0L) {
                        total += mLength;
                    }
                }
            }
            return total;
        }

        /**
         * Reads the updated column; 0 for a missing row or any failure.
         */
        @Override
        public long getNoteUpdatedTime(final String guid, final boolean isLinked) {
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                Cursor cursor;
                if (!isLinked) {
                    cursor = writableDatabase.query("notes", new String[] { "updated" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    cursor = writableDatabase.query("linked_notes", new String[] { "updated" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getUpdated()", t);
            }
            return 0L;
        }

        /**
         * Counts recipients other than the current user, and only when sharing is allowed and
         * shareSession is 0 or 1. The resolved map is copied before the user's id is removed, so
         * the result object is left as it was returned. Example: resolved {me, 42} with no
         * unresolved recipients gives true; resolved {me} alone gives false.
         */
        @Override
        public boolean isSharedWithOtherUsers(final String guid) throws Exception {
            final NotePermissions permissions = NotePermissionHelper.getPermissions2(this.account, guid);
            boolean shared = false;
            if (!permissions.noShare) {
                final int shareSession = permissions.shareSession;
                if (shareSession == 0 || shareSession == 1) {
                    final GetRecipientsOfNoteResult shareRecipientMaps = this.account.getNoteHelper().getShareRecipientMaps(guid);
                    final HashMap<Integer, NoteListCursor.NotebookRecipient> resolved = new HashMap<Integer, NoteListCursor.NotebookRecipient>(shareRecipientMaps.getRecipientsResolvedByUserId());
                    resolved.remove(Integer.valueOf(this.account.getUserId()));
                    if (shareRecipientMaps.getUnresolvedRecipients().size() + resolved.size() > 0) {
                        shared = true;
                    }
                }
            }
            return shared;
        }

        /**
         * Reads notebook_guid from the personal or linked table; null when the database cannot be
         * opened, guid is null, the row is missing or the query fails.
         */
        @Override
        public String getNotebookGuidForNote2(final String guid, final boolean isLinked) {
            final SQLiteDatabase writableDatabase;
            try {
                writableDatabase = this.getWritableDatabase2();
            }
            catch (Throwable t) {
                NoteHelperImpl.log.error("getNotebookGuidForNote()", t);
                return null;
            }
            if (guid == null) {
                return null;
            }
            try {
                Cursor cursor;
                if (!isLinked) {
                    cursor = writableDatabase.query("notes", new String[] { "notebook_guid" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    cursor = writableDatabase.query("linked_notes", new String[] { "notebook_guid" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            catch (Throwable t2) {
                NoteHelperImpl.log.error("getNotebookGuidForNote()", t2);
                return null;
            }
        }

        @Override
        public void deleteSharedNotesForUser(final String guid, final int userId) throws Exception {
            // Deletes the note's share rows whose recipient identity belongs to userId, found
            // through a subquery on identities; errors propagate.
            this.getWritableDatabase2().execSQL("DELETE FROM shared_notes WHERE recipient_identity IN (SELECT identity_id FROM identities WHERE user_id = ?) AND note_guid = ?", new String[] { Integer.toString(userId), guid });
        }

        @Override
        public int restoreNote(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount) {
            // Runs the shared toggle path with delete false: deleted is set to 0 and is_active to
            // true.
            return this.toggleDelete2(false, guid, uri, requestSync, updateNotebookCount);
        }

        /**
         * Reads size from the allnotes URI. -1 for an empty guid or a missing row; expungeNote2
         * subtracts this value from the notebook size.
         */
        @Override
        public long getNoteSize(final String guid) {
            if (TextUtils.isEmpty((CharSequence)guid)) {
                return -1L;
            }
            return ProviderQueries.uriQuery(Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes")).select("size").whereEquals("guid", guid).execute(this.account).fetchValue(StringConverter.LONG).orElse(-1L);
        }

        /**
         * A missing note gives false; errors are rethrown wrapped in RuntimeException.
         */
        @Override
        public boolean isNoteActive(final String guid, final boolean isLinked) {
            try {
                final SQLiteDatabase writableDatabase = this.getWritableDatabase2();
                Cursor cursor;
                if (!isLinked) {
                    cursor = writableDatabase.query("notes", new String[] { "is_active" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                else {
                    cursor = writableDatabase.query("linked_notes", new String[] { "is_active" }, "guid=?", new String[] { guid }, (String)null, (String)null, (String)null);
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0) > 0;
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return false;
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * The three values getSnippet2 uses to choose between a local read, a snippet fetch and a
         * full sync.
         */
        private static final class NoteCacheEntry
        {
            protected final boolean active;
            protected final boolean cached;
            protected final long contentLength;

            protected NoteCacheEntry(final boolean cached, final long contentLength, final boolean active) {
                this.cached = cached;
                this.contentLength = contentLength;
                this.active = active;
            }
        }
    }

    /**
     * 判断note是否在上传过程中又有编辑
     */
    boolean isEditedDuringUpload(String guid) throws IOException;

    Intent getViewIntent(final String guid, final boolean fullscreen);

    int updateNoteStateMask(final String guid, final boolean isLinked, final int stateMask);

    String getNoteSource(final String guid, final boolean isLinked);

    int getNoteStateMask(final String guid, final boolean isLinked);

    int getNotebookUsn(final String guid, final boolean isLinked) throws Exception;

    @NonNull
    NoteListCursor.NoteSourceType getNoteAccessType(final String guid) throws Exception;

    String getLinkedNotebookGuidForNote2(final String guid);

    String getUserName2(final int userId);

    String getSnippet2(final String guid);

    /** Fills shard id, owner user id, note store url, web prefix and snippet of a note attachment from the note's row. */
    void fillAttachment(messages.Attachment2 attachment, final String noteGuid);

    /**
     * Removes all share rows of the note, for every recipient.
     */
    void deleteSharedNotes(final String guid) throws Exception;

    Set<NoteListCursor.ShareRole> getNoteShareTypes2(final String guid, final String notebookGuid, final boolean isLinked);

    @Nullable
    StringBuilder getTagsString(final String guid, final String separator, final boolean isLinked);

    void setConflictNoteGuid2(final String guid, final boolean isLinked, final String conflictGuid, final boolean requestSync);

    void deleteSharedNoteForRecipient(final String guid, final int recipientIdentity) throws Exception;

    /**
     * Active notes whose state mask is exactly 8.
     */
    List<String> getPendingNoteGuids(final boolean isLinked);

    void expungeNote2(final String guid);

    boolean isNoteUri(final Uri uri);

    void setNoteUploading(final String guid, final boolean uploading) throws IOException;

    @WorkerThread
    boolean isNoteFlagged(final String guid);

    String getNoteLinkUrl(final String guid, @Nullable final String linkedNotebookGuid);

    long getCreatedTime(final String guid, final boolean isLinked);

    boolean isSingleNoteShared(final String guid) throws Exception;

    NoteRestrictions getNoteRestrictions(final String guid, final boolean isLinked) throws Exception;

    void swapNoteGuids(final String oldGuid, final String newGuid) throws Exception;

    boolean isLinkedNote(final String guid) throws Exception;

    long getLastCreatedDateForContentClass(@NonNull final ContentClass contentClass);

    Map<String, String> getAppDataMap(final String guid, final boolean isLinked);

    boolean isNoteCached(final String guid, final boolean isLinked);

    String getContentClass(final String guid, final boolean isLinked) throws Exception;

    List<String> getTagGuids(final String guid, final boolean isLinked);

    Map<String, String> getClassificationDataMap(final String guid, final boolean isLinked);

    /**
     * Counts notes through a note list query; personal and linked counts are separate calls.
     */
    int getNoteCount(final boolean isLinked);

    String getCreatorIdSelection(final int creatorId);

    ArrayList<Uri> getImageHashUris2(final String guid, final boolean isLinked);

    void insertSharedNotes(final String guid, final List<SharedNote> sharedNotes);

    /** Stores the note shares the service returned for a note, as {@link #insertSharedNotes} does. */
    default void storeNoteShares(final String guid, final List<types.NoteShare> shares) {
        // A null list is ignored. An empty list still reaches insertSharedNotes, which writes
        // nothing for it.
        if (shares == null) {
            return;
        }
        final List<SharedNote> sharedNotes = new ArrayList<>(shares.size());
        // Copies the sharer, recipient identity and privilege of each share, the three share
        // fields insertSharedNotes writes.
        for (final types.NoteShare share : shares) {
            final SharedNote sharedNote = new SharedNote();
            sharedNote.setSharerUserID(share.getSharerUserId());
            sharedNote.setRecipientIdentity(share.getRecipientIdentity());
            sharedNote.setPrivilege(share.getPrivilege());
            sharedNotes.add(sharedNote);
        }
        insertSharedNotes(guid, sharedNotes);
    }

    int getCurrentUsn2(final String guid, final boolean isLinked);

    List<NoteListCursor.NotebookRecipient> getSharedRecipients(final String guid);

    @NonNull
    List<Long> getResourceLengths(final String guid, final boolean isLinked);

    boolean isNoteInNotebook(final String guid) throws Exception;

    String getContentClassValue(final String guid, final boolean isLinked) throws Exception;

    String getTagFilterClause(final String tagGuids, final boolean isLinked);

    long getTotalNoteSize2(final String guid, final String linkedNotebookGuid);

    Integer getHighestServiceLevel(final String guid, final boolean isLinked);

    void deleteLinkedNote(final String guid, final String linkedNotebookGuid);

    Intent createEmailIntent(final Context context, final String title, final String guid, final boolean isLinked, final String linkedNotebookGuid);

    List<String> getResourceGuids(final String guid, final boolean isLinked);

    List<String> getLinkedNoteGuids(final String guid, final boolean isLinked);

    List<String> findAppFilters(final String appDataValue, final boolean isLinked);

    int getUsn(final String guid);

    /** The note's row (guid, title, notebook, usn, update time, state mask), or null. */
    ContentValues queryNoteInfo(final String guid, final boolean isLinked);

    /** Whether the notebook belongs to a space. */
    boolean isInVelviTra(final String notebookGuid);

    /** The paywall flags (state-mask bits) of the notebook's notes. */
    int getPaywallFlags(final String notebookGuid, final boolean isLinked);

    /** Whether exporting the note is blocked (a paywall limit is set on it). */
    boolean isExportBlocked(final String guid, final boolean isLinked);

    /** Where the note comes from: a space, a linked notebook or the account's own notes. */
    NoteListCursor.NoteSourceType getNoteSourceType(final String guid);

    void moveNote(Context context, final String noteGuid, final String srcNotebook, final boolean srcIsLinked, final String srcLinkedNotebook, final boolean targetIsLinked, final ProgressDialog2 progressDialog2, final String targetNotebook, final String targetLinkedNotebook, BaseAccount targetAccount);

    List<String> filterSharedNotes2(final List<String> guids);

    void reCheckNoteSize2();

    @WorkerThread
    Pair<Integer, String> getNoteOwnerInfo(final String guid);

    boolean isSharedNote(final String guid) throws Exception;

    Single<String> getNoteLinkUrlAsync(final String guid);

    String getLinkedNotebookGuidForNotebook2(final String notebookGuid);

    boolean isNoteCorrupted2(final String guid, final boolean isLinked);

    long getNoteSizeWithResources(final String guid, final long contentLength, final SQLiteDatabase database);

    @Nullable
    StringBuilder getTagNames(final String guid, final boolean isLinked);

    Intent getViewNoteIntent(final String guid, final boolean standalone, final boolean fullscreen);

    int updateNoteStateMaskBits(final String guid, final boolean isLinked, final int flagsToSet, final int flagsToClear);

    void updateSharedNotePrivilege(final String guid, final int recipientIdentity, final int privilege) throws Exception;

    /**
     * One of the personal or linked dirty counts, not their sum.
     */
    int getUnsyncedNoteCount();

    int deleteNote2(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount);

    long getNoteContentLength(final String guid) throws Exception;

    @WorkerThread
    boolean hasNoteShareTypes(final String guid, final boolean isLinked);

    boolean isBusinessNote(final String guid);

    boolean isNoteDirty(final String guid, final boolean isLinked);

    String getNoteTitle(final String guid, final boolean isLinked);

    int deleteNoteFromUri(final String guid, final Uri uri);

    void setNoteUsn(final String guid, final int usn) throws Exception;

    @NonNull
    GetRecipientsOfNoteResult getShareRecipientMaps(final String guid);

    @WorkerThread
    boolean isNoteQueued(final String guid);

    String generateSnippet2(final String guid, final boolean isLinked);

    String getConflictNoteGuid2(final String guid, final boolean isLinked);

    <T extends Resource> long sumResourceLengths(final long total, final List<T> resources);

    long getNoteUpdatedTime(final String guid, final boolean isLinked);

    boolean isSharedWithOtherUsers(final String guid) throws Exception;

    String getNotebookGuidForNote2(final String guid, final boolean isLinked);

    void deleteSharedNotesForUser(final String guid, final int userId) throws Exception;

    int restoreNote(final String guid, final Uri uri, final boolean requestSync, final boolean updateNotebookCount);

    long getNoteSize(final String guid);

    boolean isNoteActive(final String guid, final boolean isLinked);

    final class NoteHelperFactory
    {
        /**
         * Returns a helper for the account, or a no-op helper when the account is not valid.
         */
        public static NoteHelper create(@NonNull final BaseAccount account) {
            // Validity is checked once, here; the returned helper keeps using this same account
            // object afterwards.
            return account.isValid() ? new NoteHelperImpl(account) : NoteHelperImpl.noOp;
        }
    }
}
