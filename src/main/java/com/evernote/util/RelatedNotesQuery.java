/*
 * Returns a cursor of local notes related to a search string, using a cached result set while it
 * is current and asking the service for one otherwise. A search_definitions row, keyed by grammar
 * and type, stores the USN at which its results were saved, and search_results maps that row's id
 * to note guids. If the account's USN is not above the stored one, the cached guids are used.
 * Otherwise up to three related notes are fetched, the definition is updated or inserted, its
 * result rows are replaced, and a sync starts when a returned note is newer than the stored USN.
 * The final query reads active notes whose guid is in the result set, limited to 200 rows, and
 * null is returned when the USN can't be read or no result set is available.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncUsnStore;
import com.evernote.provider.NoteQueryHelper;

import logging.Logger2;
import app.auth.Note;
import app.thrift.messages.NoteFilter;
import notestore.NoteStoreClient;
import notestore.RelatedQuery;
import notestore.RelatedResultSpec;
import search.SearchDefinitionType;

import java.util.List;
import java.util.TimeZone;

public class RelatedNotesQuery {

    private static final Logger2 LOG = new Logger2(RelatedNotesQuery.class.getSimpleName(), null);

    /**
     * projection, selection, selectionArgs and sortOrder apply only to the final notes query. A
     * non-empty business value goes into the filter's emphasized field. The caller's db is both
     * read and written here.
     */
    public static Cursor queryRelatedNotes(Context context, String searchStr, String business, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder,
                                           SQLiteDatabase db, @NonNull BaseAccount account) {

        Logger2 logger = LOG;
        NoteStoreConnection noteStoreConnection = null;
        String resultsSelect = null;
        androidx.appcompat.app.a_2.s("getRelatedNotes() for: ", searchStr, logger, null);

        /*
            Try to get the cached results from the view table
          */
        long searchId = -1;
        int remoteUsn = -1;

        Cursor cursor = db.query(
            "search_definitions",
            new String[]{"_id", "usn"},
            "grammar=? AND type =?",
            new String[]{searchStr, SearchDefinitionType.RELATED_NOTES.getValue() + ""}, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    searchId = cursor.getLong(cursor.getColumnIndex("_id"));
                    remoteUsn = cursor.getInt(cursor.getColumnIndex("usn"));
                }
            } finally {
                cursor.close();
            }
        }

        boolean useLocal = false;
        int usnToSet = -1;
        try {
            usnToSet = SyncUsnStore.getUsn(account);

            //if getUSN was successful, then we are able to check to see if we need to get the latest notes
            if (searchId != -1 && usnToSet <= remoteUsn) {
                logger.debug("Using cached related results.", null);
                useLocal = true;
            }
        } catch (Exception ex) {
            // The USN couldn't be read
            // Just return null in this case
            return null;
        }

        StringBuilder select = new StringBuilder();
        if (useLocal) {
            // searchId is written straight into the SQL, so selectionArgs only has to match the
            // placeholders in the caller's selection.
            select.append("notes")
                    .append(".guid IN (")
                    .append("SELECT guid FROM search_results WHERE search_def_id='").append(searchId).append("' )");

        } else {
            if (!Evernote.isBillingEnabled()) {
                androidx.appcompat.app.a_2.logInfo("getOnlineRelatedNotes()::searchStr=", searchStr, logger, null);
            } else {
                LOG.debug("getOnlineRelatedNotes()", null);
            }

            boolean usnRead = true;
            try {
                // This USN is read again so it can be stored with the fresh results. A failure
                // here skips the fetch, leaves resultsSelect null and leads to a null return.
                remoteUsn = SyncUsnStore.getUsn(account);
            } catch (Exception ex) {
                usnRead = false;
            }

            if (usnRead) {
                LOG.debug("networkCall", null);
                List<Note> notes;
                try {
                    EvernoteSession session = EvernoteService.getSession2(context, account.getInfo());
                    // The connection is shut down in the finally block whether the call succeeds
                    // or throws.
                    noteStoreConnection = session.getSyncConnection();
                    NoteStoreClient store = noteStoreConnection.getClient();

                    NoteFilter filter = new NoteFilter();
                    filter.setTimeZone(TimeZone.getDefault().getID());
                    filter.setInactive(false);
                    if (!TextUtils.isEmpty(business)) {
                        filter.setEmphasized(business);
                    }

                    RelatedQuery query = new RelatedQuery();
                    query.setPlainText(searchStr);
                    query.setFilter(filter);
                    RelatedResultSpec relatedResultSpec = new RelatedResultSpec();
                    relatedResultSpec.setMaxNotes(3);

                    notes = store.findRelated(session.getAuthenticationToken(), query, relatedResultSpec).getNotes();

                } catch (Exception ex) {
                    LOG.error("networkCall()::error=", ex);
                    // Any error, including a failed session lookup, leaves notes null. That skips
                    // caching and ends in a null return.
                    notes = null;
                } finally {
                    if (noteStoreConnection != null) {
                        noteStoreConnection.shutdown();
                    }
                }

                //check to see if we didnt get results back
                if (notes == null) {
                    LOG.debug("getOnlineRelatedNotes()::No matches returned", null);
                } else {
                    ContentValues values = new ContentValues();
                    LOG.info("TotalNotes=" + notes.size(), null);

                    //create the search def value
                    values.put("grammar", searchStr);
                    values.put("type", SearchDefinitionType.RELATED_NOTES.getValue());
                    values.put("words", searchStr);
                    // Storing this USN lets a later call with an unchanged account USN take the
                    // cached path.
                    values.put("usn", remoteUsn);

                    Cursor cursorSearch = null;
                    searchId = -1;
                    try {
                        cursorSearch = db.query(
                            "search_definitions",
                            new String[]{"_id"},
                            "grammar =? AND type=?",
                            new String[]{searchStr, String.valueOf(SearchDefinitionType.RELATED_NOTES.getValue())}, null, null, null);

                        //if we have gathered results from the local table, we can update the existing cache
                        //otherwise, we have to insert a new reference
                        if (cursorSearch != null && cursorSearch.moveToFirst()) {
                            searchId = cursorSearch.getLong(0);
                            db.update("search_definitions", values, "grammar =? AND type=?",
                                new String[]{searchStr, String.valueOf(SearchDefinitionType.RELATED_NOTES.getValue())});
                        } else {
                            // SQLiteDatabase.insert returns -1 when the row can't be inserted.
                            searchId = db.insert("search_definitions", null, values);
                        }
                    } catch (Exception ex) {
                        // ignored
                    } finally {
                        if (cursorSearch != null) {
                            cursorSearch.close();
                        }
                    }

                    //go through the notes and update the view table
                    int totalResults = notes.size();
                    int maxUsn = 0;
                    // Old rows are deleted even when the new list is empty. An empty fetch
                    // therefore leaves an empty cached set, and the final query returns an empty
                    // cursor rather than null.
                    db.delete("search_results", "search_def_id=?", new String[]{String.valueOf(searchId)});
                    if (!notes.isEmpty()) {
                        // All inserts run in one transaction. If any insert throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls the whole
                        // batch back.
                        db.beginTransaction();
                        try {
                            for (Note n : notes) {
                                int usn = n.getUpdateSequenceNum();
                                // Tracks the highest note USN; for example, notes at 130, 118 and
                                // 125 give 130.
                                if (usn > maxUsn) {
                                    maxUsn = usn;
                                }
                                values.clear();
                                values.put("search_def_id", searchId);
                                values.put("guid", n.getGuid());
                                // Earlier rows for this definition were deleted above, so only
                                // the current guids remain.
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception ex) {
                            LOG.error(ex.toString(), ex);
                        }
                        db.endTransaction();
                    }

                    logger.info("Retrieved " + totalResults + " results." + "::searchId=" + searchId, null);

                    // A returned note with a USN above the stored one, for example 130 against
                    // 125, means the local copy is behind, so a sync is requested.
                    if (maxUsn > remoteUsn) {
                        logger.info("Search has notes that are not up to date.  Starting sync", null);
                        androidx.appcompat.widget.a_2.startSync(RelatedNotesQuery.class,
                                new StringBuilder("search notes are not upto date,"), Evernote.getAppContext(), null);
                    }

                    resultsSelect = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
                }
            }
            // resultsSelect stays null if the USN read or the fetch failed. Nothing is appended
            // then, so the check below returns null.
            if (resultsSelect != null) {
                select.append(resultsSelect);
            }
        }

        //query the db and fetch results from the guid table
        if (TextUtils.isEmpty(select.toString())) {
            LOG.info("No results found.", null);
            return null;
        } else {
            String query_where_clause = "";

            if (selection != null) {
                // The parentheses stop an OR in the caller's selection from binding to the added
                // conditions: "a=1 OR b=2" becomes "(a=1 OR b=2) AND notes.is_active =1 AND
                // notes.guid IN (...)".
                query_where_clause = "(" + selection + ") AND ";
            }
            StringBuilder groupBy = new StringBuilder();
            groupBy.append(query_where_clause).append("notes").append(".").append("is_active").append(" =1 AND ").append(select);
            query_where_clause = groupBy.toString();

            int MAX_RESULTS = 200;
            String limit = String.valueOf(MAX_RESULTS);
            String tableName = "notes";
            String[] resolvedProjection = projection;

            // With a projection, NoteQueryHelper maps the columns and may name a different table,
            // and a null table falls back to notes. A null projection queries notes for all
            // columns.
            if (projection != null) {
                NoteQueryHelper.QueryColumnsAndTables queryColumnsAndTables = NoteQueryHelper.resolveNoteColumns(null, projection, false);
                resolvedProjection = queryColumnsAndTables.columns;
                String table = queryColumnsAndTables.table;
                tableName = table == null ? "notes" : table;
            }

            long startTime = System.currentTimeMillis();
            Cursor noteCursor = db.query(
                    tableName,
                    resolvedProjection,
                    query_where_clause,
                    selectionArgs,
                    null, null, sortOrder, limit);
            long endTime = System.currentTimeMillis();

            logger.debug("RelatedNotes query took " + (endTime - startTime) + "ms", null);

            if (noteCursor != null) {
                logger.info("Found " + noteCursor.getCount() + " local results.", null);
            }
            return noteCursor;
        }
    }

}
