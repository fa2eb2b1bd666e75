/*
 * Keeps one process-wide note indexer that sends notes to Firebase App Indexing and records
 * Firebase user actions, or does nothing when the app-indexing feature flag is off. getInstance
 * picks the real or the empty implementation on first use. initFirebase initializes FirebaseApp
 * and, on success, can drop a cached empty indexer so the real one gets built later. The real
 * indexer reads note rows through NoteListCursor or raw SQL on the account database and turns each
 * row into a URL, title, snippet, creation date, thumbnail URI and offline flag for indexNote.
 * Removal, update and action calls first work out whether a note is linked, because linked notes
 * live in other tables and need their notebook guid to build the note URL.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.offlineSearch.OfflineSearchHelper;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.NoteDigitalDocumentBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import query.StringConverter;
import logging.Logger2;

public class AppIndexHelper {
    protected static final Logger2 log = new Logger2(AppIndexHelper.class.getSimpleName(), null);
    /**
     * Cached shared indexer, written only while holding the class lock in getInstance and
     * initFirebase; null means the next getInstance call chooses an implementation again.
     */
    private static AppIndexer indexer = null;

    /**
     * Driven by a test preference; it turns on the extra debug lines in indexNote.
     */
    static boolean isVerboseLogging() {
        return AppPreferences.TestPreferences.appIndexVerboseLogging.isEnabled();
    }

    /**
     * Synchronized so that callers racing on first use all get the same instance. The choice is
     * cached, so a later change to the feature flag has no effect until indexer is reset to null,
     * which only initFirebase does here.
     */
    public static synchronized AppIndexer getInstance() {
        if (indexer == null) {
            if (AppComponents.features().isFeatureEnabled(FeatureFlags.Feature.APP_INDEXING)) {
                indexer = new AppIndexerImpl();
            } else {
                indexer = new NoOpAppIndexer();
            }
        }
        return indexer;
    }

    /**
     * Returns true only when FirebaseApp.initializeApp returns a non-null app. It returns false
     * when CrashReporter says data usage must be blocked, when initialization returns null, or
     * when anything is thrown, because every Throwable is caught and logged as a warning.
     */
    public static boolean initFirebase() {
        synchronized (AppIndexHelper.class) {
            try {
                if (!CrashReporter.shouldBlockDataUsage()) {
                    if (FirebaseApp.initializeApp(Evernote.getAppContext()) == null) {
                        log.error("FirebaseApp initialization unsuccessful", null);
                        return false;
                    } else {
                        log.info("FirebaseApp initialization successful", null);
                        // An empty indexer may have been cached before Firebase was ready.
                        // Clearing it, and only when the flag is on, lets the next getInstance
                        // call create AppIndexerImpl; a cached real indexer is kept.
                        if (indexer instanceof NoOpAppIndexer && AppComponents.features().isFeatureEnabled(FeatureFlags.Feature.APP_INDEXING)) {
                            synchronized (AppIndexHelper.class) {
                                indexer = null;
                            }
                        }
                        return true;
                    }
                } else {
                    log.info("FirebaseApp can't be initialized, network blocked", null);
                    return false;
                }
            } catch (Throwable t) {
                log.warn("Firebase failed to initialize. ", t);
                return false;
            }
        }
    }

    /**
     * Operations callers invoke as notes change. Where isLinked is given, it chooses between the
     * personal and the linked note tables and URL forms.
     */
    public interface AppIndexer {
        void removeAllIndex();

        void removeNoteById(@NonNull BaseAccount account, String guid);

        void removeIndexForAccount(BaseAccount account);

        void removeNote(@NonNull BaseAccount account, String guid, boolean isLinked);

        void updateNote(@NonNull BaseAccount account, String guid);

        void updateNoteIndex(@NonNull BaseAccount account, String guid, boolean isLinked);

        void indexAllNotes(@NonNull BaseAccount account);

        void addNote(@NonNull BaseAccount account, String guid, boolean isLinked);

        void logEnd(@NonNull BaseAccount account, String guid, boolean isLinked);

        void forceOfflineSearchIndex();
    }

    /**
     * Chosen when the feature flag is off. Every method body is empty, so callers can use the
     * indexer without checking the flag themselves.
     */
    static class NoOpAppIndexer implements AppIndexer {

        @Override
        public void removeNoteById(@NonNull BaseAccount account, String guid) {

        }

        @Override
        public void removeIndexForAccount(BaseAccount account) {

        }

        @Override
        public void removeAllIndex() {

        }

        @Override
        public void removeNote(@NonNull BaseAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void updateNote(@NonNull BaseAccount account, String guid) {

        }

        @Override
        public void updateNoteIndex(@NonNull BaseAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void indexAllNotes(@NonNull BaseAccount account) {

        }

        @Override
        public void addNote(@NonNull BaseAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void logEnd(@NonNull BaseAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void forceOfflineSearchIndex() {

        }
    }

    /**
     * Most methods here catch and log their own exceptions instead of throwing, so one bad note
     * does not break the caller; createAction is the exception and rethrows.
     */
    static class AppIndexerImpl implements AppIndexer {

        /**
         * The linked-note lookup runs inside the try, so a failure there is logged the same way as
         * a failed removal.
         */
        @Override
        public void removeNoteById(@NonNull final BaseAccount account, String guid) {
            try {
                removeNote(account, guid, account.getNoteHelper().isLinkedNote(guid));
            } catch (Exception e) {
                log.error("remove(): APPINDEX: failed " + guid, e);
            }
        }

        /**
         * Personal notes are removed first, then linked ones. An IOException from the first query
         * skips the linked pass completely.
         */
        @Override
        public void removeIndexForAccount(BaseAccount account) {
            try {
                removeNotesFromIndex(account, false);
                removeNotesFromIndex(account, true);
            } catch (IOException e) {
                log.error("Failed to remove index for " + account.getUserId(), null);
            }
        }

        /**
         * Reads every guid in the notes or linked_notes table for the account and issues one index
         * removal per guid. Each removal is asynchronous, so returning does not mean the removals
         * are done.
         */
        private void removeNotesFromIndex(BaseAccount account, boolean isLinked) throws IOException {
            List<String> guids = ProviderQueries.query(isLinked ? "linked_notes" : "notes")
                    .select("guid")
                    .execute(account)
                    .toList(StringConverter.INSTANCE);
            for (String guid : guids) {
                removeNote(account, guid, isLinked);
            }
        }

        @Override
        public void removeAllIndex() {
            log.info("removeAllPrivateIndex(): APPINDEX: Removing all indexed app URLs " + CrashReporter.getCallerTrace(5), null);
            try {
                FirebaseAppIndex.getInstance().removeAll();
            } catch (Exception e) {
                log.error("removeAllPrivateIndex(): APPINDEX: failed ", e);
            }
        }

        /**
         * Builds the note URL the same way indexNote does, so the removal targets the same index
         * entry. For linked notes the notebook guid comes from row 0 of the cursor. The Firebase
         * task finishes later, and only its listeners see the outcome.
         */
        @Override
        public void removeNote(@NonNull final BaseAccount account, final String guid, boolean isLinked) {
            // Remove from public app index
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ProviderContract.getNotesUri(false, isLinked), guid);
            try {
                String linkedNotebookGuid = null;
                if (isLinked) {
                    linkedNotebookGuid = cursor.getNotebookGuid(0);
                }
                // For personal notes linkedNotebookGuid stays null, which selects the personal URL
                // form.
                final String url = account.getNoteHelper().getNoteLinkUrl(guid, linkedNotebookGuid);
                Task<Void> task = FirebaseAppIndex.getInstance().remove(url);
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void o) {
                        log.debug("remove(): APPINDEX: Successfully indexed: " + guid + ", url: " + url, null);
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        log.error("remove(): APPINDEX: Error when indexing: " + guid + ", url: " + url, e);
                    }
                });
            } catch (Exception e2) {
                log.error("remove(): APPINDEX: failed " + guid, e2);
            } finally {
                // Errors from releaseResources are swallowed so that cleanup never replaces the
                // original failure.
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e3) {
                    }
                }
            }
        }

        /**
         * Resolves the linked state the same way removeNoteById does, then delegates.
         */
        @Override
        public void updateNote(@NonNull BaseAccount account, String guid) {
            try {
                updateNoteIndex(account, guid, account.getNoteHelper().isLinkedNote(guid));
            } catch (Exception e) {
                log.error("update(): APPINDEX: failed " + guid, e);
            }
        }

        /**
         * Refreshes the offline search index first, then reads the note row and re-indexes it in
         * Firebase. The first resource URI, when present, is passed as thumbnailHash; indexNote
         * only checks it against null and builds the thumbnail URI from the note guid.
         */
        @Override
        public void updateNoteIndex(@NonNull BaseAccount account, String guid, boolean isLinked) {
            // Update in offline search
            OfflineSearchHelper.updateNoteIndex(account, guid);
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ProviderContract.getNotesUri(false, isLinked), guid);
            try {
                String linkedNotebookGuid = null;
                if (isLinked) {
                    linkedNotebookGuid = cursor.getNotebookGuid(0);
                }
                String title = cursor.getTitle(0);
                String snippet = cursor.getSnippet(0);
                String resHash = null;

                ArrayList<Uri> uris = cursor.getResourceUris(0, null);
                // A failure while reading the resource URI is logged and leaves resHash null, so
                // the note is still indexed, just without an image.
                try {
                    if (!CollectionUtils.isNullOrEmpty(uris)) {
                        resHash = uris.get(0).toString();
                    }
                } catch (Exception e) {
                    log.error("update(): APPINDEX: failed to get resource hash " + guid, e);
                }
                // The created time and the offline flag are read from fixed column positions of
                // the cursor. Any nonzero int counts as true.
                indexNote(account, guid, linkedNotebookGuid, title, snippet, resHash, new Date(cursor.getLongValue(0, 2)), cursor.getInt2(0, 19) != 0);

            } catch (Exception e) {
                log.error("update(): APPINDEX: failed " + guid, e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e2) {
                    }
                }
            }
        }

        /**
         * Rebuilds the index for every active note of the account in two passes, personal notes
         * and then linked notes. Each query inner joins search_index, so notes without a
         * search_index row are skipped. The left joins let snippet and resource guid be null.
         * GROUP BY guid folds the extra rows that multiple resources produce into one row per
         * note.
         */
        @Override
        public void indexAllNotes(@NonNull BaseAccount account) {
            log.info("***** APPINDEXSERVICE: start query.", null);
            // Declared outside the try so the finally block can close whichever cursor is open
            // when an error happens.
            Cursor cursor = null;
            try {
                // Query local notes
                long localQueryAt = System.currentTimeMillis();
                SQLiteDatabase db = account.getDatabase().getReadableDatabase();
                cursor = db.rawQuery(
                        "SELECT notes.guid,notes.title,notes.created,notes.cached," +
                                "snippets_table.snippet," +
                                "resources.guid," +
                                "search_index.keywords " +
                                "FROM notes " +
                                "INNER JOIN search_index ON notes.guid=search_index.note_guid " +
                                "LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid " +
                                "LEFT JOIN resources ON notes.guid=resources.note_guid" +
                                " WHERE " + "notes.is_active=1 " + " GROUP BY notes.guid", null);
                // The count is used only for logging. Elapsed time is integer seconds, so a query
                // taking 900 ms is logged as 0 seconds.
                int size = cursor.getCount();
                log.info("***** APPINDEXSERVICE: personal query done for " + size + " entries after " + (System.currentTimeMillis() - localQueryAt) / 1000L + " seconds", null);
                // Column positions follow the SELECT order: 0 guid, 1 title, 2 created, 3 cached,
                // 4 snippet, 5 resource guid, 6 keywords.
                while (cursor.moveToNext()) {
                    // keywords column is read but not used
                    cursor.getString(6);
                    String thumbnailHash = cursor.getString(5);
                    String snippet = cursor.getString(4);

                    final String noteguid = cursor.getString(0);
                    final String noteTitle = cursor.getString(1);
                    final Date created = new Date(cursor.getLong(2));
                    // A cached value above zero marks the note as usable offline in the index
                    // metadata.
                    final boolean cached = cursor.getInt(3) > 0 ? true : false;

                    // Personal notes pass a null notebook guid, which selects the personal URL and
                    // the personal thumbnail URI in indexNote.
                    indexNote(account, noteguid, null, noteTitle, snippet, thumbnailHash, created, cached);
                }
                // Closed before the variable is reused; the finally block only sees the latest
                // cursor, so skipping this would leave the first one open.
                cursor.close();
                // The linked pass also selects linked_notebook_guid as column 7, so indexNote
                // builds linked URLs and note-thumbnail URIs for these notes.
                long s2 = System.currentTimeMillis();
                // Query linked notes
                cursor = db.rawQuery(
                        "SELECT linked_notes.guid,linked_notes.title,linked_notes.created,linked_notes.cached," +
                                "snippets_table.snippet," +
                                "linked_resources.guid," +
                                "search_index.keywords," +
                                "linked_notes.linked_notebook_guid " +
                                "FROM linked_notes " +
                                "INNER JOIN search_index ON linked_notes.guid=search_index.note_guid " +
                                "LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid " +
                                "LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid" +
                                " WHERE " + "linked_notes.is_active=1 " + " GROUP BY linked_notes.guid", null);
                log.info("***** APPINDEXSERVICE: linked query done for " + cursor.getCount() + " entries after " + (System.currentTimeMillis() - s2) / 1000L + " seconds", null);
                // Same column layout as the personal pass, plus the notebook guid at position 7.
                while (cursor.moveToNext()) {
                    // keywords column is read but not used
                    cursor.getString(6);
                    String thumbnailHash = cursor.getString(5);
                    String snippet = cursor.getString(4);

                    final String noteguid = cursor.getString(0);
                    final String linkedNotebookGuid = cursor.getString(7);
                    final String noteTitle = cursor.getString(1);
                    final Date created = new Date(cursor.getLong(2));
                    final boolean cached = cursor.getInt(3) > 0 ? true : false;

                    indexNote(account, noteguid, linkedNotebookGuid, noteTitle, snippet, thumbnailHash, created, cached);
                }
            } catch (Exception e) {
                // Any exception stops the current pass and skips the linked pass if it has not
                // started. Updates already sent for earlier notes are not undone.
                log.error("***** APPINDEXSERVICE: error ", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            log.info("***** APPINDEXSERVICE: done! ", null);
        }

        /**
         * Runs on BackgroundTaskRunner because createAction queries the database. It ends an
         * AddAction and then a ViewAction for the note. A failure in either step, including a
         * createAction error, is logged and stops what is left.
         */
        @Override
        public void addNote(@NonNull final BaseAccount account, final String guid, final boolean isLinked) {
            BackgroundTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseUserActions.getInstance().end(createAction(account, guid, isLinked, "AddAction"));
                        FirebaseUserActions.getInstance().end(createAction(account, guid, isLinked, "ViewAction"));
                        if (AppComponents.features().isDebugBuild()) {
                            log.debug("addNote(): APPINDEX: " + guid + "," + isLinked, null);
                        }
                    } catch (Exception e) {
                        log.error("addNote(): APPINDEX: " + guid + "," + isLinked, e);
                    }
                }
            });
        }

        /**
         * Like addNote, but it ends only a ViewAction.
         */
        @Override
        public void logEnd(@NonNull final BaseAccount account, final String guid, final boolean isLinked) {
            BackgroundTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseUserActions.getInstance().end(createAction(account, guid, isLinked, "ViewAction"));
                        if (AppComponents.features().isDebugBuild()) {
                            log.debug("logEnd(): APPINDEX: " + guid + "," + isLinked, null);
                        }
                    } catch (Exception e) {
                        log.error("logEnd(): APPINDEX: " + guid + "," + isLinked, e);
                    }
                }
            });
        }

        /**
         * Works on the account returned by the account manager, not on a passed account, and does
         * not touch Firebase App Indexing.
         */
        @Override
        public void forceOfflineSearchIndex() {
            log.info("forceOfflineSearchIndex(): APPINDEX: forcing app index", null);
            OfflineSearchHelper.requestSearchIndexing(AppComponents.accountManager().getAccount());
        }

        /**
         * Reads the note title and builds the same URL used for indexing, then wraps both in an
         * Action of the given type. It must run off the main thread because it queries the
         * database. Unlike the other methods it logs and then rethrows, so the catch block in the
         * caller handles the failure.
         */
        @WorkerThread
        Action createAction(@NonNull final BaseAccount account, String guid, boolean isLinked, String type) throws Exception {
            String title = null;
            String url = null;
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ProviderContract.getNotesUri(false, isLinked), guid);

            try {
                String linkedNotebookGuid = null;
                if (isLinked) {
                    linkedNotebookGuid = cursor.getNotebookGuid(0);
                }
                title = cursor.getTitle(0);
                url = account.getNoteHelper().getNoteLinkUrl(guid, linkedNotebookGuid);
                log.debug("getAction(): APPINDEX: " + title + "," + url, null);
                return new Action.Builder(type).setObject(title, url).build();
            } catch (Exception e) {
                log.error("getAction(): APPINDEX: error", e);
                throw e;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e2) {
                    }
                }
            }
        }

        /**
         * Builds a note document for one note and sends it as an asynchronous Firebase update. A
         * null linkedNotebookGuid means a personal note. A null title makes requireNonNull throw,
         * and a null created date throws when getTime is called. Callers catch and log both cases.
         */
        public void indexNote(@NonNull final BaseAccount account, final String guid, final String linkedNotebookGuid, final String noteTitle, final String snippet, @Nullable final String thumbnailHash, final Date created, final boolean cached) {
            final String url = account.getNoteHelper().getNoteLinkUrl(guid, linkedNotebookGuid);

            log.debug("xxxxxxxxx APPINDEXUPDATE: update()" + guid + " / " + thumbnailHash + " / " + CrashReporter.getCallerTraceString(3, true), null);

            NoteDigitalDocumentBuilder builder = Indexables.noteDigitalDocumentBuilder();
            builder.setUrl(url);
            Objects.requireNonNull(noteTitle, "null reference");
            builder.put("name", noteTitle);
            builder.put("dateCreated", created.getTime());

            // The snippet is optional; the text property is left out when it is null.
            if (snippet != null) {
                builder.put("text", snippet);
            }

            Uri uri = null;
            // The thumbnail URI is built from the note guid and the account user id.
            // Note-thumbnail URIs are used for linked notes and thumbnail URIs for personal ones.
            // The thumbnailHash value itself matters only as a null check.
            if (thumbnailHash != null) {
                if (linkedNotebookGuid != null) {
                    uri = ProviderContract.addUserId(ProviderContract.NoteThumbnailUris.getThumbnailUri(guid), account.getUserId());
                } else {
                    uri = ProviderContract.addUserId(ProviderContract.ThumbnailUris.getThumbnailUri(guid), account.getUserId());
                }
            } else if (AppPreferences.TestPreferences.appIndexUseGenericImage.isEnabled()) {
                // With no thumbnail, a test preference can force a fixed image URI so that entries
                // still show an image.
                uri = Uri.parse("http://freedesignfile.com/upload/2012/10/Shopping-3.jpg");
            }
            if (uri != null) {
                String thumbnail = uri.toString();
                Objects.requireNonNull(thumbnail, "null reference");

                builder.put("image", thumbnail);
                if (isVerboseLogging()) {
                    log.debug("%%% APPINDEXUPDATE: " + uri, null);
                }
            }

            // setWorksOffline comes from the cached flag, so only notes marked as cached are
            // listed as usable offline.
            Indexable.Metadata.Builder metadata = new Indexable.Metadata.Builder();
            metadata.setWorksOffline(cached);
            builder.setMetadata(metadata);

            // The update is asynchronous, so this method returns before it finishes. Only the
            // attached listeners see whether it succeeded.
            Task<Void> task = FirebaseAppIndex.getInstance().update(builder.build());
            task.addOnSuccessListener(new AppIndexSuccessListener(this, guid, url));
            task.addOnFailureListener(new AppIndexFailureListener(this, guid, url));
            if (isVerboseLogging()) {
                log.debug("update(): APPINDEX: " + guid + "," + (linkedNotebookGuid != null), null);
            }
        }
    }
}
