package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.client.SyncUsnStore;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteSortHelper;
import com.evernote.ui.helper.TagListAdapter;
import com.evernote.util.AppComponents;
import com.evernote.util.DebugReport;
import com.evernote.util.FeatureFlags;
import com.evernote.util.OfflineSearchHelper;
import com.evernote.util.SqlLikeEscaper;
import com.evernote.util.StringUtils;

import app.auth.Note;
import app.thrift.messages.NoteListResponse;
import app.thrift.messages.SearchSuggestionsResponse;
import app.thrift.messages.TypeAheadSuggestion;

import app.auth.NoteSortField;

import app.broadcast.ContextDeviceKt;

import app.model.enums.SharingLevel;

import logging.Logger2;
import query.StringConverter;
import database.DatabaseScheduler;
import search.SearchDefinitionType;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


/**
 * Each query method returns a Cursor that the caller then owns and must close, or null (or an
 * empty Maybe) when there is nothing to return; callers therefore have to handle a missing cursor
 * on every path.
 */
public abstract class SearchHelper {
    /**
     * Shared helper returned by forAccount when the account is not logged in. Each of its methods
     * logs a warning and returns null, except searchInLinkedNotebook, which returns Maybe.empty()
     * so that reactive callers complete without a value instead of receiving a null Maybe.
     */
    private static final SearchHelper NO_OP = new SearchHelper() {
        @Override
        protected Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchBusinessTag(String tagName, String searchString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchTag(String tagName, String searchString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean isLinked, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySuggestions(String searchString, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor search(Context context, String searchString, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder, String limit,
                                SQLiteDatabase db, String groupBy, String groupByColumn) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            SearchHelper.log.warn("Called on no-op search helper", null);
            return Maybe.empty();
        }
    };
    /**
     * Logger shared by the outer class and every nested class. In public builds, log lines that
     * would carry the query text or guids are replaced by bare method names.
     */
    protected static final Logger2 log = Logger2.getLogger(SearchHelper.class);

    /**
     * Mutable accumulator for one raw SQL statement. The builders append SQL text and push an
     * argument for each "?" in the same order, so any argument added out of step with its
     * placeholder binds to the wrong position in the compound query.
     */
    public static final class SearchQuery {
        public String sql = "";
        public ArrayList<String> args = new ArrayList<>();

        /**
         * Copies the argument list into the array form that rawQuery takes. An empty list gives a
         * zero-length array, which suits SQL that has no placeholders.
         */
        public String[] getArgs() {
            String[] argsArray = new String[args.size()];
            args.toArray(argsArray);
            return argsArray;
        }
    }

    /**
     * Implementation bound to one logged-in account. It keeps the account info (business id), the
     * application context used by the background suggestion threads, and the markers that stop the
     * same server request from being issued twice at once.
     */
    static final class LocalSearchHelper extends SearchHelper {
        private final AppAccountInfo accountInfo;

        /**
         * Account whose usn, feature flags and server connection are used by every network search
         * and suggestion fetch.
         */
        final BaseAccount account;

        private final Context context;

        /**
         * Reset to false at the start of each linked search and read once after every linked
         * notebook has answered, to decide whether a result broadcast is sent. It is volatile
         * because the read and any write can happen on different scheduler threads.
         */
        volatile boolean notifyLinkedResults = false;

        /**
         * Paired with suggestionsQueryInProgress: a request counts as a duplicate only if both the
         * text and this business flag match. Both fields are written only through the synchronized
         * setSuggestionsInProgress.
         */
        private boolean suggestionsBusinessInProgress = false;

        /**
         * Tokenized query currently being fetched from the server by getOnlineSearchResult; null
         * when no fetch is running. It is cleared in a finally block on every exit.
         */
        private String onlineSearchInProgress;

        /**
         * Suggestion text currently being fetched by fetchOnlineSuggestions, or null. A second
         * request with the same text and business flag returns early instead of calling the
         * server.
         */
        private String suggestionsQueryInProgress;

        /**
         * Pages through the server's matches for the tokenized query, stores one
         * search_definitions row plus a search_results row per note guid, and returns a WHERE
         * fragment that selects those guids from the notes table. It returns null when the same
         * token is already being fetched, when the server returns no response, or on any
         * exception. Example: a total of 450 notes is fetched at offsets 0, 200 and 400, and the
         * loop stops once 450 notes have been counted.
         */
        final String getOnlineSearchResult(Context context, String searchStringToken, String searchString, boolean sendBroadcast, SQLiteDatabase db) {
            if (!Evernote.isPublicBuild()) {
                SearchHelper.log.debug("getOnlineSearchResult()::tokenisedSearchStr=" + searchStringToken, null);
            } else {
                SearchHelper.log.debug("getOnlineSearchResult()::", null);
            }
            // Duplicate guard: a second caller with the same token gets null at once rather than
            // starting a second download of the same results.
            if (searchStringToken.equals(this.onlineSearchInProgress)) {
                SearchHelper.log.debug("getOnlineSearchResult()::already in progress", null);
                return null;
            }
            try {
                this.onlineSearchInProgress = searchStringToken;
                // Account usn captured before the download starts. It is stored on the definition
                // row so that searchPersonal can later reuse these results only while the account
                // usn has not moved past it.
                int maxUSN = SyncUsnStore.getUsn(this.account);
                // Highest note usn seen so far. It stays -1 until the first page has been
                // processed, then starts from 0 and is raised by each returned note.
                int max = -1;
                long searchId = -1;
                int totalReturned = 0;
                int totalNotes;
                // Page through the server results and record the matching note guids
                do {
                    // Requests one page of up to 200 notes sorted by update time, starting at the
                    // number of notes already received. blockingGet blocks the calling thread for
                    // the network round trip.
                    NoteListResponse noteListResponse = (NoteListResponse) OfflineSearchHelper.networkSearch(this.account, false, NoteSortField.UPDATED.getValue(), totalReturned, 200, searchStringToken, null, false).blockingGet();
                    if (noteListResponse == null) {
                        SearchHelper.log.info("getOnlineSearchResult()::No matches returned", null);
                        return null;
                    }
                    ContentValues values = new ContentValues();
                    // Only the first page (offset 0) creates the definition row; later pages reuse
                    // its searchId when they insert their guids.
                    if (totalReturned == 0) {
                        StringBuilder searchedPhrase;
                        // The server's list of searched words is stored joined by newlines; for
                        // example, ["cat", "dog"] becomes "cat\ndog". With no words, the words
                        // column is left unset.
                        List<String> list = noteListResponse.getSearchedWords();
                        if (list != null && list.size() > 0) {
                            searchedPhrase = new StringBuilder();
                            searchedPhrase.append(list.get(0));
                            for (int i = 1; i < list.size(); i++) {
                                String searchedPhraseCurrentLine = list.get(i);
                                searchedPhrase.append("\n");
                                searchedPhrase.append(searchedPhraseCurrentLine);
                            }
                            if (!Evernote.isPublicBuild()) {
                                SearchHelper.log.info("networkSearch()::This was searched=" + searchedPhrase.toString(), null);
                            } else {
                                SearchHelper.log.info("networkSearch()::This was searched:", null);
                            }
                        } else {
                            searchedPhrase = null;
                        }
                        SearchHelper.log.info("TotalNotes=" + noteListResponse.getTotalNotes(), null);
                        values.put("grammar", searchStringToken);
                        values.put("type", SearchDefinitionType.SEARCH.getValue());
                        if (searchedPhrase != null) {
                            values.put("words", searchedPhrase.toString());
                        }
                        // Queries that OfflineSearchHelper marks as uncacheable are stored with
                        // usn 0. Every cache lookup in this class requires usn > 0, so those rows
                        // are never picked up again as cached results.
                        if (!OfflineSearchHelper.isUncacheableQuery(searchStringToken)) {
                            values.put("usn", maxUSN);
                        } else {
                            values.put("usn", 0);
                        }
                        // insert returns the new row id, which every search_results row of this
                        // download refers to through search_def_id.
                        searchId = db.insert("search_definitions", null, values);
                        max = 0;
                    }
                    // A page without a note list counts as zero notes. The running total is the
                    // offset for the next page and is compared with the server's total to end the
                    // loop.
                    totalReturned += noteListResponse.getNotes() == null ? 0 : noteListResponse.getNotes().size();
                    totalNotes = noteListResponse.getTotalNotes();
                    List<Note> notes = noteListResponse.getNotes();
                    if (notes != null && notes.size() > 0) {
                        // One transaction per page. setTransactionSuccessful is reached only when
                        // every insert succeeded, so if one throws, the whole page is rolled back
                        // at endTransaction, the error is logged, and paging goes on with the next
                        // page.
                        db.beginTransaction();
                        try {
                            for (Note n : notes) {
                                int usn = n.getUpdateSequenceNum();
                                if (usn > max) {
                                    max = usn;
                                }
                                values.clear();
                                values.put("search_def_id", searchId);
                                values.put("guid", n.getGuid());
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            SearchHelper.log.error(e.toString(), e);
                        }
                        db.endTransaction();
                    }
                } while (totalReturned < totalNotes);
                SearchHelper.log.info("Retrieved " + totalNotes + " results.::searchId=" + searchId, null);
                // A note whose usn is above the account usn captured at the start means the local
                // copy is older than the server's. Example: captured usn 100 and a returned note
                // at 105 triggers a sync request.
                if (max > maxUSN) {
                    SearchHelper.log.info("Search has notes that are not up to date.  Starting sync", null);
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + LocalSearchHelper.class.getName());
                }
                // searchPersonal passes false, so its synchronous fetches send no broadcast; other
                // callers can ask for one to announce that results for this query are stored.
                if (sendBroadcast) {
                    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED").putExtra("SEARCH_QUERY", searchStringToken).putExtra("SEARCH_QUERY_STRING", searchString));
                }
                // The fragment names the notes table and embeds the numeric searchId directly, so
                // it only works in a query whose FROM includes notes.
                String inClause = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
                return inClause;
            } catch (Exception e2) {
                SearchHelper.log.error("Error searching online", e2);
                return null;
            } finally {
                // Runs on every exit, including the early null returns inside the try, so a failed
                // fetch never leaves the duplicate guard set.
                this.onlineSearchInProgress = null;
            }
        }

        /**
         * Reads the account and the application context once; every later search and suggestion
         * call on this instance uses them.
         */
        LocalSearchHelper(AppAccountInfo appAccountInfo) {
            this.account = appAccountInfo.getAccount();
            this.accountInfo = appAccountInfo;
            this.context = Evernote.getAppContext();
        }

        /**
         * Appends a WHERE fragment for the tokenized query to sb and reports whether it came from
         * the local offline index. When offline search is disabled, only the synchronous server
         * search is tried. Otherwise the offline query runs first and the server is asked only
         * when sb is still empty afterwards. The return value is true only on the offline-only
         * path, and searchPersonal uses it to decide whether to try refining the results online.
         */
        private boolean getSearchResult(Context context, String searchStringToken, String searchString, StringBuilder sb, SQLiteDatabase database) {
            boolean isOfflineSearch = false;
            if (!OfflineSearchHelper.isOfflineSearchEnabled()) {
                SearchHelper.log.debug("getSearchResult(): synchronous online search based on user preference", null);
                String result = getOnlineSearchResult(context, searchStringToken, searchString, false, database);
                sb.append(result);
            } else {
                String localSearchResult = com.evernote.offlineSearch.OfflineSearchHelper.getOfflineSearchQuery2(searchStringToken, this.accountInfo);
                if (localSearchResult != null) {
                    sb.append(localSearchResult);
                }
                // The test covers all of sb, so it relies on the caller passing an empty builder;
                // searchPersonal passes a new one.
                if (TextUtils.isEmpty(sb.toString())) {
                    SearchHelper.log.debug("getSearchResult(): synchronous online search", null);
                    String result2 = getOnlineSearchResult(context, searchStringToken, searchString, false, database);
                    sb.append(result2);
                } else {
                    SearchHelper.log.debug("getSearchResult(): synchronous local search only", null);
                    isOfflineSearch = true;
                }
            }
            return isOfflineSearch;
        }

        /**
         * Collects the guids of linked notebooks that are outside the account's own business and
         * synced with SharingLevel ALL or META, then searches each notebook, running at most four
         * at a time. Cursors with no rows are dropped, each search is cut off when the shared
         * budget runs out, and errors or timeouts complete without a value. The result is one
         * MergeCursor over every non-empty cursor, or an empty Maybe.
         */
        private Maybe<Cursor> searchInLinked(final Context context, final String searchString, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String groupBy, final String limit, final SQLiteDatabase database) {
            SearchHelper.log.debug("srch | searchInLinked() called", null);
            this.notifyLinkedResults = false;
            final long startTime = System.currentTimeMillis();
            // The business exclusion clause contains OR, so it is wrapped in parentheses before it
            // is ANDed with the sync-mode test.
            String where = "(" + getBusinessExclusionClause() + ") AND sync_mode IN (" + SharingLevel.ALL.getValue() + ", " + SharingLevel.META.getValue() + ")";
            final ProviderQueries.SqlQuery query = ProviderQueries.query("remote_notebooks").columns("guid").where(where);
            // defer delays reading the notebook list until subscription, so the database read runs
            // on the database scheduler and not on the calling thread.
            return Observable.defer(() -> Observable.fromIterable(query.toFetcher(database).fetchList(StringConverter.STRING)))
                    .subscribeOn(DatabaseScheduler.forDatabase(database))
                    .flatMap(linkedNotebookGuid -> {
                        // Linked notebook searches share a 2 second budget
                        long remainingTime = 2000L - (System.currentTimeMillis() - startTime);
                        // Example: a notebook that starts 1500 ms after startTime gets a 500 ms
                        // timeout, and any notebook that starts after 2000 ms is skipped entirely
                        // and contributes no cursor.
                        if (remainingTime <= 0L) {
                            return Observable.<Cursor>empty();
                        }
                        // The timeout is applied after the non-empty filter, so a slow notebook is
                        // abandoned whether or not it would have found rows; the logger then turns
                        // the timeout error into completion so the other notebooks still report.
                        return LocalSearchHelper.this.searchInLinkedNotebook(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, database)
                                .filter(new NonEmptyCursorPredicate())
                                .timeout(remainingTime, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new LinkedSearchTimeoutLogger(linkedNotebookGuid))
                                .toObservable();
                    }, false, 4)
                    .toList()
                    .filter(cursors -> {
                        // The broadcast decision is made before the empty check, so a broadcast
                        // can go out even when no linked notebook returned rows.
                        if (LocalSearchHelper.this.notifyLinkedResults) {
                            ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
                                    .putExtra("SEARCH_QUERY", searchString)
                                    .putExtra("SEARCH_QUERY_STRING", searchString));
                        }
                        // Returning false turns an empty list into an empty Maybe, so callers
                        // receive no linked cursor rather than a MergeCursor over zero cursors.
                        if (cursors.isEmpty()) {
                            SearchHelper.log.debug("srch | Found no results for all linked results", null);
                            return false;
                        }
                        return true;
                    })
                    .map(cursors -> {
                        // The cursors keep the order in which their searches finished, not the
                        // order of the notebook list, because flatMap emits results as they
                        // arrive.
                        int size = cursors.size();
                        SearchHelper.log.debug("srch | Found and merged " + size + " total all linked results", null);
                        // All linked notebook cursors are merged into one.
                        return (Cursor) new MergeCursor(cursors.toArray(new Cursor[size]));
                    });
        }

        /**
         * Searches the personal notes while holding the offline search lock, so only one personal
         * or business search runs at a time. It reuses the cached server result when it is
         * current, otherwise asks getSearchResult, and then queries at most 200 notes that are
         * active and unrestricted. It returns null when the account usn cannot be read or no
         * filter was produced.
         */
        private Cursor searchPersonal(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, SQLiteDatabase database) {
            Cursor cursor = null;
            SearchHelper.log.debug("srch | searchPersonal() called", null);
            synchronized (com.evernote.offlineSearch.OfflineSearchHelper.LOCK) {
                int cachedUSN = -1;
                // The tokenized string is the cache key and the text sent to the server; the raw
                // string is only logged and placed in broadcasts.
                String searchString2 = OfflineSearchHelper.tokenize(searchString);
                DebugReport.logDetails(SearchHelper.log, "srch | search()::Searching...", "for: " + searchString + "::selection=" + selection + "::tokenizedSearchStr" + searchString2);
                long searchId2;
                try {
                    SearchHelper.log.debug("srch | searchPersonal() db cursor start", null);
                    // Only personal rows (no linked notebook guid) with usn > 0 qualify, which
                    // leaves out the uncacheable rows stored with usn 0.
                    cursor = database.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?", new String[]{searchString2, String.valueOf(SearchDefinitionType.SEARCH.getValue()), String.valueOf(0)}, null, null, null);
                    SearchHelper.log.debug("srch | searchPersonal() db cursor done", null);
                    // Only the first matching definition row is used; if no row matches, searchId2
                    // stays -1, meaning nothing is cached.
                    if (cursor != null && cursor.moveToFirst()) {
                        searchId2 = cursor.getLong(cursor.getColumnIndex("_id"));
                        cachedUSN = cursor.getInt(cursor.getColumnIndex("usn"));
                    } else {
                        searchId2 = -1L;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                int userUSN;
                try {
                    // If the account usn cannot be read, the search ends with null; the definition
                    // cursor was already closed in the finally block above.
                    userUSN = SyncUsnStore.getUsn(this.account);
                } catch (Exception e) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                boolean skipCachedSearchResults;
                // The skip-cache test preference is read only when the cache would otherwise be
                // used, and only in builds that are neither release nor beta.
                if (searchId2 != -1L && userUSN <= cachedUSN && !AppComponents.features().isReleaseBuild() && !AppComponents.features().isBetaBuild()) {
                    skipCachedSearchResults = AppPreferences.TestPreferences.skipCachedSearchResults.get();
                    SearchHelper.log.debug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skipCachedSearchResults = false;
                }

                boolean localSearch;
                // Example: a definition cached at usn 120 is reused while the account is still at
                // 120, but at 121 the query goes through getSearchResult again.
                if (!skipCachedSearchResults && searchId2 != -1L && userUSN <= cachedUSN) {
                    SearchHelper.log.info("Using cached search results.", null);
                    sb.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    sb.append(searchId2);
                    sb.append("' )");
                    localSearch = false;
                } else {
                    localSearch = getSearchResult(context, searchString2, searchString, sb, database);
                }

                // An empty filter means neither the cache nor the offline index nor the server
                // yielded anything, so no personal cursor is produced.
                if (TextUtils.isEmpty(sb.toString())) {
                    SearchHelper.log.info("No results found.", null);
                    return null;
                }

                // Example: a selection of "notes.notebook_guid=?" becomes "notes.notebook_guid=?
                // AND notes.note_restrictions =0 AND notes.is_active =1 AND notes.guid IN (...)".
                // The cached fragment adds no placeholders, so the caller's selectionArgs still
                // bind to the caller's own "?".
                String searchClause = (selection != null ? selection + " AND " : "")
                        + "notes.note_restrictions =0 AND notes.is_active =1 AND " + sb;

                // With a null projection every column of notes is read; otherwise NoteQueryHelper
                // maps the requested columns and can also name a different table to query.
                String queryTable = "notes";
                String[] queryProjection = projection;
                if (projection != null) {
                    NoteQueryHelper.QueryColumnsAndTables queryColumns = NoteQueryHelper.resolveNoteColumns(null, projection, false);
                    queryProjection = queryColumns.columns;
                    if (queryColumns.table != null) {
                        queryTable = queryColumns.table;
                    }
                }

                long startTime = System.currentTimeMillis();
                if (!Evernote.isPublicBuild()) {
                    Logger2 logger2 = SearchHelper.log;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("search() table:");
                    sb2.append(queryTable);
                    sb2.append(" projection:");
                    sb2.append(Arrays.toString(queryProjection));
                    sb2.append(" selection:");
                    sb2.append(searchClause);
                    sb2.append(" selectionArgs:");
                    sb2.append(Arrays.toString(selectionArgs));
                    logger2.debug(sb2.toString(), null);
                }

                // The personal result is capped at 200 rows; the caller's limit is not used on
                // this path.
                Cursor personalCursor = database.query(queryTable, queryProjection, searchClause, selectionArgs, groupBy, null, sortOrder, String.valueOf(200));

                SearchHelper.log.debug("Actual SearchQuery took " + (System.currentTimeMillis() - startTime) + "ms::isOfflineSearch=" + localSearch, null);

                if (personalCursor != null) {
                    SearchHelper.log.info("Found " + personalCursor.getCount() + " local results.", null);
                }
                // Only results that came from the offline index are refined online; cached or
                // server results are returned as they are.
                if (localSearch) {
                    // Give the online search a second to refine the offline results
                    try {
                        // The online fetch runs on the database scheduler with a 1000 ms timeout.
                        // A timeout or error completes with no value, so blockingGet returns null
                        // and the empty check below keeps the local cursor.
                        SearchCallable callable = new SearchCallable(this, context, searchString2, searchString, database);
                        String onlineClause = (String) Maybe.fromCallable(callable)
                                .subscribeOn(DatabaseScheduler.forDatabase(database))
                                .timeout(1000L, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new SearchTimeoutLogger(this))
                                .blockingGet();
                        if (!TextUtils.isEmpty(onlineClause)) {
                            // On success the refined query replaces the local cursor; the caller's
                            // selection is ANDed in front, as in the local query.
                            personalCursor = database.query(queryTable, queryProjection,
                                    (selection != null ? selection + " AND " : "")
                                    + "notes.note_restrictions =0 AND notes.is_active =1 AND " + onlineClause, selectionArgs, groupBy,
                                    null, sortOrder, String.valueOf(200));
                        }
                    } catch (Throwable th) {
                        // Any failure keeps the local cursor open; it is the one returned.
                    }
                }
                // Returned to search() or searchAll(), which either merge it with other cursors or
                // return it as it is.
                return personalCursor;
            }
        }

        /**
         * Synchronized on this helper, the same monitor fetchOnlineSuggestions holds when it reads
         * both fields, so a reader never sees the text from one request paired with the business
         * flag of another.
         */
        private synchronized void setSuggestionsInProgress(String searchString, boolean isBusiness) {
            this.suggestionsQueryInProgress = searchString;
            this.suggestionsBusinessInProgress = isBusiness;
        }

        /**
         * Fetches type-ahead or context suggestions from the server and stores them under a new
         * definition row; it is called from background threads started by the suggestion queries.
         * It runs only when the feature flag is on and the text is null or longer than one
         * character. It returns early when a cached row for the same key matches the current usn,
         * when the same request is already running, or when the server returns nothing. Example:
         * "a" is ignored, while "ab" proceeds.
         */
        static void fetchOnlineSuggestions(SearchHelper.LocalSearchHelper helper, Context context, String searchString, boolean sendBroadcast, SQLiteDatabase db, boolean isBusiness, String notebookGuid, String grammar, SearchDefinitionType type) {
            if ((searchString == null || searchString.length() > 1) && AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, helper.account)) {
                Cursor cursor = null;
                int usn;
                try {
                    // Business suggestions are checked against the business usn and personal ones
                    // against the account usn; the value read here is also stored on the new row.
                    usn = isBusiness ? SyncUsnStore.getBusinessUsn(helper.account) : SyncUsnStore.getUsn(helper.account);
                    String[] searchArgs;
                    String searchClause;
                    String searchBIZ = isBusiness ? "1" : "0";

                    // Context-notebook rows are keyed by words = notebook guid and grammar =
                    // search text, which matches how referenceString is written below; other types
                    // leave words out of the lookup.
                    if (type == SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH) {
                        searchArgs = new String[]{notebookGuid, String.valueOf(type), searchString, String.valueOf(0), searchBIZ};
                        searchClause = "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    } else {
                        searchArgs = new String[]{searchString, String.valueOf(type), String.valueOf(0), searchBIZ};
                        searchClause = "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    }

                    cursor = db.query("search_definitions", new String[]{"_id", "usn"}, searchClause,
                            searchArgs, null, null, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        long searchId = cursor.getLong(cursor.getColumnIndex("_id"));
                        int lastUSN = cursor.getInt(cursor.getColumnIndex("usn"));
                        // The cache is used only on an exact usn match, so any change in either
                        // direction triggers a fetch. Example: a row stored at 50 is reused at usn
                        // 50 and refetched at 51.
                        if (searchId != -1 && (lastUSN == usn)) {
                            SearchHelper.log.debug("getOnlineSearchSuggestions()::use cached result", null);
                            return;
                        }
                    }
                } catch (Exception e) {
                    SearchHelper.log.error("error fetching online search results", e);
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // A null text is never treated as in progress, so null requests are not
                // deduplicated.
                boolean alreadyInProgress = false;
                if (searchString != null) {
                    synchronized (helper) {
                        alreadyInProgress = searchString.equals(helper.suggestionsQueryInProgress) && isBusiness == helper.suggestionsBusinessInProgress;
                    }
                }
                if (alreadyInProgress) {
                    SearchHelper.log.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness, null);
                    return;
                }

                try {
                    // The marker is set before the network call and cleared in the finally block
                    // on every exit, including the early return when there are no suggestions.
                    helper.setSuggestionsInProgress(searchString, isBusiness);

                    SearchSuggestionsResponse suggestionsResponse = OfflineSearchHelper.networkSuggestions(helper.account, searchString, notebookGuid, grammar, isBusiness);
                    // A null response or an empty suggestion list stores nothing, so the next
                    // request for the same text goes to the server again.
                    if ((suggestionsResponse == null) || (suggestionsResponse.getTypeAheadSuggestions() == null) || (suggestionsResponse.getTypeAheadSuggestions().size() == 0)) {
                        SearchHelper.log.info("getOnlineSearchResult()::No matches returned", null);
                        return;
                    }

                    // Context-notebook rows store the notebook guid in words so that
                    // queryContextSearchNotebook can match on it; every other type stores the
                    // search text.
                    String referenceString = type != SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH ? searchString : notebookGuid;

                    ContentValues values = new ContentValues();
                    values.put("grammar", searchString);
                    values.put("type", type.getValue());
                    values.put("usn", usn);
                    values.put("words", referenceString);
                    // Stored as the string "1" or "0", the same values the cache lookup above
                    // binds for is_business.
                    values.put("is_business", isBusiness ? "1" : "0");

                    // Each successful fetch inserts a new definition row; rows stored earlier for
                    // the same key are left in place.
                    long snippetSearchId = db.insert("search_definitions", null, values);
                    List<TypeAheadSuggestion> suggestions = suggestionsResponse.getTypeAheadSuggestions();
                    if (suggestions != null && suggestions.size() > 0) {
                        db.beginTransaction();
                        try {
                            for (TypeAheadSuggestion suggestion : suggestions) {
                                values.clear();
                                values.put("search_def_id", snippetSearchId);
                                // The suggestion text goes into the guid column, which is why
                                // every suggestion query reads it as "guid AS name".
                                values.put("guid", suggestion.getSuggestionText());
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e2) {
                            SearchHelper.log.error(e2.toString(), e2);
                        }
                        db.endTransaction();
                        // The broadcast goes out only after suggestions were stored; SearchType is
                        // 3 for business and 2 for personal, so listeners can tell which list to
                        // refresh.
                        if (sendBroadcast) {
                            Intent intent = new Intent("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
                            intent.putExtra("SEARCH_QUERY", searchString);
                            intent.putExtra("SearchType", isBusiness ? 3 : 2);
                            ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                        }
                        return;
                    }
                    SearchHelper.log.debug("No results found", null);
                } finally {
                    helper.setSuggestionsInProgress(null, false);
                }
            }
        }

        /**
         * Appends a UNION of personal suggestion sources, each yielding type, name, query and
         * is_business (always 0). The type numbers are 0 for stored type-ahead, 1 for search
         * history, 2 for tags, 3 for notebooks, 4 for saved searches, 5 for linked notebooks and 6
         * for note titles. The arguments are pushed in the same order as the placeholders appear
         * in the joined SQL.
         */
        private SearchQuery buildPersonalSuggestions(String searchString, SearchQuery searchQuery, boolean orderByType) {
            String searchText = SqlLikeEscaper.escapeLike(searchString);
            String grammarSQL;
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                grammarSQL = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchDefinitionType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = 0";
                searchQuery.args.add(searchText);
            } else {
                grammarSQL = null;
            }
            // Example: "ab" gives "ab%", used only for the history match, and "%ab%", used by
            // every other source.
            String searchTextStartsWith = searchText + "%";
            String searchTextContains = "%" + searchText + "%";
            // These three arguments bind, in order, to the history, tag and notebook placeholders
            // of the joined list below.
            searchQuery.args.add(searchTextStartsWith);
            searchQuery.args.add(searchTextContains);
            searchQuery.args.add(searchTextContains);
            String linkedNotebooksSQL = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND ("
                    + getBusinessExclusionClause() + ")";
            // Binds to linkedNotebooksSQL; the next argument binds to the saved-search
            // placeholder, which comes after it in the joined list.
            searchQuery.args.add(searchTextContains);
            searchQuery.args.add(searchTextContains);
            // The note source also applies NoteQueryHelper's filter, formatted with the current
            // account's user id.
            String notesSQL = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER, Integer.valueOf(AppComponents.accountManager().getCurrentAccount().getUserId()));
            searchQuery.args.add(searchTextContains);
            String linkedNotesSQL = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1  AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND ("
                    + getBusinessExclusionClause() + ")";
            searchQuery.args.add(searchTextContains);
            // The SQL order here fixes the binding order: grammar, history, tags, notebooks,
            // linked notebooks, saved searches, notes, linked notes.
            String multipleSuggestionSQL = StringUtils.join(Arrays.asList(new String[]{grammarSQL == null ? "" : grammarSQL,
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ?  AND deleted = 0  AND is_cooperation_space=0",
                    linkedNotebooksSQL,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                    notesSQL, linkedNotesSQL}), " UNION ");
            // When several builders are combined, the caller passes false and adds one ORDER BY at
            // the end, since a compound SELECT can only be ordered once, at the end.
            if (orderByType) {
                multipleSuggestionSQL = multipleSuggestionSQL + " ORDER BY type ASC ";
            }
            // Appends rather than replaces, so a caller can chain several builders into one
            // statement with " UNION " between them.
            searchQuery.sql = searchQuery.sql + multipleSuggestionSQL + " ";
            return searchQuery;
        }

        /**
         * Appends a UNION of suggestions from linked notebooks. When isBusiness is true it covers
         * notebooks of the account's business; otherwise it covers notebooks with no business id.
         * Argument order is grammar, history, then the business id (business only) and the tag
         * pattern, the notebook pattern, then the business id (business only) and the note
         * pattern, matching the placeholders in the final SQL.
         */
        private SearchQuery buildLinkedSuggestions(String searchString, SearchQuery searchQuery, boolean orderByType, boolean isBusiness) {
            String searchText = SqlLikeEscaper.escapeLike(searchString);
            // The flag is written into every row's is_business column and into the type-ahead
            // filter, so business and personal suggestions stay separate.
            int businessFlag = isBusiness ? 1 : 0;
            String grammarSQL;
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                grammarSQL = "SELECT 0 AS type, guid AS name, guid AS query, " + businessFlag
                        + " AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchDefinitionType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = " + businessFlag;
                searchQuery.args.add(searchText);
            } else {
                grammarSQL = null;
            }
            String searchTextContains = "%" + searchText + "%";
            String searchTextStartsWith = searchText + "%";
            String historySQL = "SELECT 1 AS type, query AS name, query AS query, " + businessFlag
                    + " AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ";
            searchQuery.args.add(searchTextStartsWith);
            String tableJoin;
            String selection;
            // Business tags join notebooks by linked notebook guid and filter on a bound business
            // id; personal tags put "business_id IS NULL" into the join condition and need no
            // extra argument.
            if (isBusiness) {
                tableJoin = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                selection = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                tableJoin = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                selection = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }
            String linkedTagsSQL = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + businessFlag
                    + " AS is_business  FROM linked_note_tag LEFT JOIN remote_notebooks" + tableJoin
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" + selection
                    + " GROUP BY linked_note_tag.tag_guid";
            if (isBusiness) {
                searchQuery.args.add(String.valueOf(this.accountInfo.getBusinessId()));
            }
            searchQuery.args.add(searchTextContains);
            // In the business case the business id is written into the SQL text, not bound, so no
            // argument is added for it; only the share-name pattern is bound.
            String notebooksClause = isBusiness
                    ? " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + this.accountInfo.getBusinessId()
                    + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)"
                    : " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
            String notebooksSQL = "SELECT 5 AS type, share_name AS name, guid AS query, " + businessFlag
                    + " AS is_business FROM remote_notebooks WHERE share_name" + notebooksClause;
            searchQuery.args.add(searchTextContains);
            String notesClause = isBusiness ? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
                    : " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";
            String linkedNotesSQL = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + businessFlag
                    + " AS is_business FROM linked_notes JOIN remote_notebooks ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid"
                    + notesClause;
            if (isBusiness) {
                searchQuery.args.add(String.valueOf(this.accountInfo.getBusinessId()));
            }
            searchQuery.args.add(searchTextContains);
            String multipleSuggestionSQL = (grammarSQL == null ? "" : grammarSQL + " UNION ") + historySQL + " UNION " + linkedTagsSQL
                    + " UNION " + notebooksSQL + " UNION " + linkedNotesSQL;
            if (orderByType) {
                multipleSuggestionSQL = multipleSuggestionSQL + " ORDER BY type ASC ";
            }
            searchQuery.sql = searchQuery.sql + multipleSuggestionSQL + " ";
            return searchQuery;
        }

        /**
         * Returns a condition that keeps linked notebooks with no business id, business id 0, or
         * any business id other than the account's. Example: for business 42, rows with 42 are
         * excluded and rows with 7 are kept. It contains OR, so callers put it in parentheses.
         */
        @NonNull
        private String getBusinessExclusionClause() {
            int businessId = this.accountInfo.getBusinessId();
            return "remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0  OR remote_notebooks.business_id != "
                    + String.valueOf(businessId);
        }

        /**
         * Returns tags (type 2) whose names start with the text and active notes (type 6) whose
         * titles contain it, both limited to one business notebook. Arguments come in two triples
         * of business id, notebook guid and pattern, one for each half of the UNION. Example:
         * "pro" gives "pro%" for tags and "%pro%" for titles.
         */
        @Override
        protected Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db) {
            if (!Evernote.isPublicBuild()) {
                SearchHelper.log.debug("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid, null);
            } else {
                SearchHelper.log.debug("queryContextSearchBusinessNotebook()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String searchTextStartsWith = searchString + "%";
            String searchTextContains = "%" + searchTextStartsWith;
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(searchTextStartsWith);
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(searchTextContains);
            String[] mergedArgs = new String[args.size()];
            args.toArray(mergedArgs);
            return db.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business  FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid) JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_tags_table.name LIKE ? GROUP BY linked_tags_table.name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_notes.title LIKE ? AND linked_notes.is_active =1  ORDER BY type ASC",
                    mergedArgs);
        }

        /**
         * Returns business notebooks (type 3) whose share name contains the text and active notes
         * (type 6) whose titles contain it, both limited to notes carrying the exact tag name.
         * Each UNION half binds business id, tag name and pattern, in that order.
         */
        @Override
        protected Cursor queryContextSearchBusinessTag(String tagName, String searchString, SQLiteDatabase db) {
            if (!Evernote.isPublicBuild()) {
                SearchHelper.log.debug("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tagName, null);
            } else {
                SearchHelper.log.debug("queryContextSearchBusinessTag()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String searchTextContains = "%" + (searchString + "%");
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(tagName);
            args.add(searchTextContains);
            args.add(String.valueOf(this.accountInfo.getBusinessId()));
            args.add(tagName);
            args.add(searchTextContains);
            String[] mergedArgs = new String[args.size()];
            args.toArray(mergedArgs);
            return db.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND remote_notebooks.share_name LIKE ? GROUP BY remote_notebooks.share_name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM linked_tags_table JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid) JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid) JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND linked_notes.is_active =1 AND linked_notes.title LIKE ? GROUP BY linked_notes.title ORDER BY type ASC",
                    mergedArgs);
        }

        /**
         * Starts a background fetch of server suggestions for this notebook and, without waiting
         * for it, queries what is stored locally. The cursor therefore holds only previously
         * stored suggestions; newer ones arrive later through the fetch's broadcast. The
         * type-ahead part matches rows written with grammar = search text and words = notebook
         * guid, which is how fetchOnlineSuggestions stores context-notebook rows.
         */
        @Override
        protected Cursor queryContextSearchNotebook(final String searchString, final String notebookGuid, final SQLiteDatabase db) {
            ArrayList<String> list = new ArrayList<>();
            String escapedSearchString = "%" + SqlLikeEscaper.escapeLike(searchString) + "%";
            String grammarSQL;
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalSearchHelper helper = LocalSearchHelper.this;
                        LocalSearchHelper.fetchOnlineSuggestions(helper, helper.context, searchString, true, db, false, notebookGuid, null, SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();
                grammarSQL = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";
                list.add(searchString);
                list.add(notebookGuid);
            } else {
                grammarSQL = null;
            }
            // Whether or not the grammar part is present, these four arguments bind the notebook
            // guid and pattern for the tag half and then for the note half, in the order the
            // SELECTs are appended below.
            list.add(notebookGuid);
            list.add(escapedSearchString);
            list.add(notebookGuid);
            list.add(escapedSearchString);
            StringBuilder buffer = new StringBuilder();
            if (grammarSQL != null) {
                buffer.append(grammarSQL);
                buffer.append(" UNION ");
            }
            buffer.append("SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business  FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid) JOIN notebooks ON (notebooks.guid=notes.notebook_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE notebooks.guid = ? AND tags_table.name LIKE ? GROUP BY tags_table.name");
            buffer.append(" UNION ");
            buffer.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notes.notebook_guid=notebooks.guid) WHERE notebooks.guid = ? AND notes.title LIKE ? AND is_active =1 ");
            buffer.append(" ORDER BY type ASC");
            String[] mergedArgs = new String[list.size()];
            list.toArray(mergedArgs);
            return db.rawQuery(buffer.toString(), mergedArgs);
        }

        /**
         * Same pattern as the notebook variant but scoped to one tag: notebooks (type 3) and
         * active notes (type 6) that carry the exact tag name, plus stored server suggestions
         * keyed by a tag grammar string.
         */
        @Override
        protected Cursor queryContextSearchTag(String tagName, final String searchString, final SQLiteDatabase db) {
            String grammarSQL = null;
            if (!Evernote.isPublicBuild()) {
                SearchHelper.log.debug("queryContextSearchTag()::searchString=" + searchString + " tag=" + tagName, null);
            } else {
                SearchHelper.log.debug("queryContextSearchTag()::", null);
            }
            ArrayList<String> list = new ArrayList<>();
            String searchStr2 = "%" + (searchString + "%");
            // Example: tagName Work gives the grammar tag:"Work", which is both sent to the server
            // and used as the words key of the stored rows.
            final String grammar = "tag:\"" + tagName + "\"";
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalSearchHelper.fetchOnlineSuggestions(LocalSearchHelper.this, Evernote.getAppContext(), searchString, true, db, false, null, grammar, SearchDefinitionType.CONTEXT_TAG_SEARCH);
                    }
                }).start();
                grammarSQL = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchDefinitionType.CONTEXT_TAG_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";
                list.add(searchString);
                list.add(grammar);
            }
            list.add(tagName);
            list.add(searchStr2);
            list.add(tagName);
            list.add(searchStr2);
            StringBuilder sb = new StringBuilder();
            if (grammarSQL != null) {
                sb.append(grammarSQL);
                sb.append(" UNION ");
            }
            sb.append("SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid) JOIN note_tag ON (notes.guid=note_tag.note_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE tags_table.name = ? AND notebooks.name LIKE ? GROUP BY notebooks.name");
            sb.append(" UNION ");
            sb.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM tags_table JOIN note_tag ON (note_tag.tag_guid=tags_table.guid) JOIN notes ON (notes.guid=note_tag.note_guid) WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? GROUP BY notes.title");
            sb.append(" ORDER BY type ASC");
            String[] mergedArgs = new String[list.size()];
            list.toArray(mergedArgs);
            return db.rawQuery(sb.toString(), mergedArgs);
        }

        /**
         * Lists saved searches flagged as personal linked notebooks, or as include-account and not
         * business; the SQL has no placeholders, so null args are passed.
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            return db.rawQuery(" SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches WHERE is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)",
                    null);
        }

        /**
         * Returns at most the 3 most recent searches, merging the plain history for the chosen
         * business flag with linked-notebook history whose notebooks match the same kind (business
         * id above 0, or 0 or null). GROUP BY query collapses a query that appears in both sources
         * into one row.
         */
        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBiz) {
            int business = isBiz ? 1 : 0;

            String allPersonalSearhces = "SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated FROM search_history WHERE is_business = " + business;

            String linkedSearches = " UNION SELECT 1 AS type, query AS name, query AS query, updated FROM linked_search_history WHERE linked_notebook_guid IN (SELECT guid FROM remote_notebooks WHERE business_id " + (isBiz ? "> 0)" : "= 0 OR business_id IS NULL)") + ")"
                    + " GROUP BY query ORDER BY " + "updated" + " DESC limit 3";

            return db.rawQuery((allPersonalSearhces + linkedSearches), null);
        }

        /**
         * Appends the caller's filter as raw SQL; queryArgs must supply a value for each
         * placeholder in it. A null filter returns every saved search.
         */
        @Override
        protected Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase db, @Nullable String filter, @Nullable String[] queryArgs) {
            StringBuilder sb = new StringBuilder();
            sb.append(" SELECT ");
            sb.append(4);
            sb.append(" AS type, ");
            sb.append("name");
            sb.append(" AS name, ");
            sb.append("query");
            sb.append(" AS query, ");
            sb.append("guid");
            sb.append(" AS guid");
            sb.append(" FROM ");
            sb.append("saved_searches");
            if (filter != null) {
                sb.append(" WHERE ");
                sb.append(filter);
            }

            return db.rawQuery(sb.toString(), queryArgs);
        }

        /**
         * With empty text it returns the 5 latest history entries plus every saved search.
         * Otherwise it replaces the marker "yx$xy" in the grammar with "/", may start a background
         * server fetch, and builds the personal suggestion UNION when there is no grammar and no
         * notebook, or the offline query builder's statement otherwise.
         */
        @Override
        protected Cursor querySearchSuggestions(final String searchString, final String notebookGuid, String searchGrammarString, boolean isLinked, final SQLiteDatabase db) {
            DebugReport.logDetails(SearchHelper.log, "srch | querySearchSuggestions()", "searchString=" + searchString + " notebookGuid=" + notebookGuid + " searchGrammarString=" + searchGrammarString);
            if (TextUtils.isEmpty(searchString)) {
                return db.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches",
                        null);
            }
            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                final String grammarString = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This choice tests for null, while the builder choice below tests for
                        // emptiness, so an empty but non-null notebook guid or grammar is stored
                        // as CONTEXT_SEARCH yet still gets the personal builder.
                        SearchDefinitionType type = notebookGuid == null && grammarString == null ? SearchDefinitionType.TYPE_AHEAD : SearchDefinitionType.CONTEXT_SEARCH;
                        LocalSearchHelper helper = LocalSearchHelper.this;
                        LocalSearchHelper.fetchOnlineSuggestions(helper, helper.context, searchString, true, db, false, notebookGuid, grammarString, type);
                    }
                }).start();
            }
            SearchQuery searchQuery = new SearchQuery();

            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                // orderByType is true because this is the only builder in the statement, so it can
                // end with its own ORDER BY.
                buildPersonalSuggestions(searchString, searchQuery, true);
            } else {
                searchQuery = OfflineSearchHelper.buildOfflineSearchQuery(this.account, searchString, notebookGuid, searchGrammarString, false, isLinked, true);
            }
            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Combines suggestions from every scope without starting a server fetch. With no grammar
         * and no notebook, the business linked, personal linked and personal builders are chained
         * into one SearchQuery, so their arguments accumulate in placeholder order, and a single
         * ORDER BY type ends the compound query.
         */
        @Override
        protected Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            SearchQuery searchQuery = new SearchQuery();
            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                buildLinkedSuggestions(searchString, searchQuery, false, true);
                searchQuery.sql = searchQuery.sql + " UNION ";
                buildLinkedSuggestions(searchString, searchQuery, false, false);
                searchQuery.sql = searchQuery.sql + " UNION ";
                buildPersonalSuggestions(searchString, searchQuery, false);
                searchQuery.sql = searchQuery.sql + " ORDER BY type ASC";
            } else {
                // With context present, three offline queries (personal, business, linked) are
                // joined by UNION; each one's args are appended right after its SQL so the
                // bindings stay in order.
                searchQuery = OfflineSearchHelper.buildOfflineSearchQuery(this.account, searchString, notebookGuid, searchGrammarString, false, false, false);
                if (AppComponents.features().isQueryLoggingEnabled()) {
                    SearchHelper.log.debug("Personal Query:" + searchQuery.sql, null);
                }
                searchQuery.sql = searchQuery.sql + " UNION ";
                SearchQuery businessQuery = OfflineSearchHelper.buildOfflineSearchQuery(this.account, searchString, notebookGuid, searchGrammarString, true, false, false);
                searchQuery.sql = searchQuery.sql + businessQuery.sql;
                searchQuery.args.addAll(businessQuery.args);
                if (AppComponents.features().isQueryLoggingEnabled()) {
                    SearchHelper.log.debug("Business Query:" + searchQuery.sql, null);
                }
                searchQuery.sql = searchQuery.sql + " UNION ";
                SearchQuery linkedQuery = OfflineSearchHelper.buildOfflineSearchQuery(this.account, searchString, notebookGuid, searchGrammarString, false, true, false);
                searchQuery.sql = searchQuery.sql + linkedQuery.sql + " ORDER BY type ASC";
                searchQuery.args.addAll(linkedQuery.args);
                if (AppComponents.features().isQueryLoggingEnabled()) {
                    SearchHelper.log.debug("Linked Query:" + searchQuery.sql, null);
                }
            }
            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Business-only suggestions. The server fetch always uses TYPE_AHEAD with the business
         * flag set, even when a notebook or grammar is given, while the local query follows the
         * same builder choice as querySearchSuggestions.
         */
        @Override
        protected Cursor querySearchSuggestionsBusiness(final String searchString, final String notebookGuid, String searchGrammarString, final SQLiteDatabase db) {
            DebugReport.logDetails(SearchHelper.log, "querySearchSuggestionsBusiness()", "searchString=" + searchString);
            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (AppComponents.features().isEnabled(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                final String grammarString = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalSearchHelper helper = LocalSearchHelper.this;
                        LocalSearchHelper.fetchOnlineSuggestions(helper, helper.context, searchString, true, db, true, notebookGuid, grammarString, SearchDefinitionType.TYPE_AHEAD);
                    }
                }).start();
            }
            SearchQuery searchQuery = new SearchQuery();
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                buildLinkedSuggestions(searchString, searchQuery, true, true);
            } else {
                searchQuery = OfflineSearchHelper.buildOfflineSearchQuery(this.account, searchString, notebookGuid, searchGrammarString, true, false, true);
            }
            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Builds rows in the column layout of the platform search-suggestion provider
         * (suggest_text_1, suggest_intent_data, suggest_icon_1). Notebook rows open
         * notebook:"name", tag rows open tag:"name", and note rows carry the note guid. what_order
         * puts notes (1) before tags (2) before notebooks (3), and rows are sorted by title within
         * each group.
         */
        @Override
        protected Cursor querySuggestions(String searchString, SQLiteDatabase db) {
            // The trailing "*" is added before tokenizing, and the note half uses the full-text
            // clause built from that token; notebooks and tags use the escaped "%text%" pattern
            // instead. Example: "rec" yields a tokenized "rec*" and the pattern "%rec%".
            String searchString2 = OfflineSearchHelper.tokenize(searchString + "*");
            String searchStr2 = "%" + SqlLikeEscaper.escapeLike(searchString) + "%";
            StringBuilder searchBuffer = new StringBuilder("");
            com.evernote.offlineSearch.OfflineSearchHelper.appendSearchQuery(searchString2, searchBuffer, new StringBuilder(""));
            String sql = "SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notebooks WHERE name LIKE ? UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
                    + "is_active = 1 AND " + searchBuffer.toString()
                    + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC";
            // Five arguments in placeholder order: icon, notebook pattern, icon, tag pattern,
            // icon.
            String[] selectionArgs = new String[]{"android.resource://com.evernote/2131231317", searchStr2, "android.resource://com.evernote/2131231318", searchStr2, "android.resource://com.evernote/2131231316"};
            return db.rawQuery(sql, selectionArgs);
        }

        /**
         * Uses the general suggestion path with no grammar and isLinked set, so the offline
         * builder is used whenever a notebook guid is given.
         */
        @Override
        protected Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db) {
            SearchHelper.log.debug("srch | querySearchSuggestionsLinked() called", null);
            return querySearchSuggestions(searchString, notebookGuid, null, true, db);
        }

        /**
         * Runs the personal search on the database scheduler and, unless the query names a
         * notebook or no linked projection could be chosen, the linked-notebook search in
         * parallel, then blocks until both finish. With grouping, the linked projection and order
         * come from the SortCriteria whose name equals groupByColumn. Without grouping, the
         * tag-list columns are used and the caller's sort order is translated to its linked form.
         * Returns null, the single cursor, or a MergeCursor.
         */
        @Override
        protected Cursor search(@NonNull final Context context, @NonNull final String searchString, @Nullable final String[] projection,
                                @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder,
                                @Nullable String limit, @NonNull final SQLiteDatabase db, @Nullable final String groupBy,
                                @Nullable String groupByColumn) {
            String searchSortOrder = sortOrder;
            SearchHelper.log.debug("srch | search() called", null);
            Callable personalSearch = new Callable() {
                @Override
                public Object call() throws Exception {
                    return LocalSearchHelper.this.searchPersonal(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, db);
                }
            };
            // cache() makes the early subscription below and the later merge share one run of
            // searchPersonal; without it the merge would run the personal search a second time. A
            // null result from searchPersonal completes the Maybe with no value.
            Maybe<Cursor> personalCursor = Maybe.fromCallable(personalSearch).map(c -> (Cursor) c)
                    .subscribeOn(DatabaseScheduler.forDatabase(db)).cache();
            // Subscribing now starts the personal search while the linked search is prepared.
            personalCursor.subscribe(c -> { }, e -> { });
            String[] searchProjection;
            // Grouped queries need a projection that matches the group column; when none matches,
            // searchProjection stays null and the linked search is skipped.
            if (groupBy != null) {
                NoteSortHelper.SortQuery sortQuery = null;
                if (groupByColumn != null) {
                    for (NoteListCursor.SortCriteria criteria : NoteListCursor.SortCriteria.values()) {
                        if (criteria.toString().equals(groupByColumn)) {
                            sortQuery = NoteSortHelper.buildQuery(true, criteria);
                            break;
                        }
                    }
                }
                if (sortQuery != null) {
                    searchSortOrder = sortQuery.orderBy;
                    searchProjection = sortQuery.columns;
                } else {
                    SearchHelper.log.warn(" Projection info for group by is null", null);
                    searchProjection = null;
                }
            } else {
                searchProjection = new TagListAdapter.TagColumns().getColumns();
                // Sorting by note size is not offered for linked results, so that order falls back
                // to recently updated. Example: a size sort order is replaced by the updated-date
                // order in its linked form.
                if (!NoteSortHelper.getSortString2(NoteListCursor.SortCriteria.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    for (NoteListCursor.SortCriteria criteria : NoteListCursor.SortCriteria.values()) {
                        String sortOrderCtoN = NoteSortHelper.getSortString2(criteria, false);
                        // Finds the criteria whose personal sort string equals the caller's order
                        // and swaps in its linked form; an order that matches none is passed on
                        // unchanged.
                        if (sortOrderCtoN != null && sortOrderCtoN.equals(sortOrder)) {
                            searchSortOrder = NoteSortHelper.getSortString2(criteria, true);
                            break;
                        }
                    }
                } else {
                    SearchHelper.log.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated", null);
                    searchSortOrder = NoteSortHelper.getSortString2(NoteListCursor.SortCriteria.BY_DATE_UPDATED_91, true);
                }
            }

            Maybe<Cursor> linkedCursor;
            // A query containing "notebook:" is limited to one notebook, so linked notebooks are
            // not searched for it.
            if (!searchString.contains("notebook:") && searchProjection != null) {
                linkedCursor = searchInLinked(context, searchString, searchProjection, selection, selectionArgs, searchSortOrder, groupBy, limit, db);
            } else {
                linkedCursor = Maybe.empty();
            }
            // Blocks until both sources complete; each contributes at most one cursor, so the list
            // holds 0, 1 or 2 entries.
            List<Cursor> allCursors = Maybe.merge(personalCursor, linkedCursor).toList().blockingGet();
            int cursorSize = allCursors.size();
            if (cursorSize == 0) {
                SearchHelper.log.debug("srch | No cursors returned", null);
                return null;
            } else if (cursorSize != 1) {
                MergeCursor mergedCursor = new MergeCursor((Cursor[]) allCursors.toArray(new Cursor[allCursors.size()]));
                SearchHelper.log.debug("srch | Found and merged " + mergedCursor.getCount() + " total personal + linked search results", null);
                return mergedCursor;
            } else {
                Cursor cursor = (Cursor) allCursors.get(0);
                SearchHelper.log.debug("srch | Found and merged " + cursor.getCount() + " total personal + linked search timed out or cursor was null", null);
                return cursor;
            }
        }

        /**
         * Runs the personal, business and linked searches one after another on the calling thread
         * and merges the three results in that order. Any of them can be null (blockingGet returns
         * null when no linked cursor is produced), and MergeCursor skips null entries. Business
         * and linked results use the tag-list columns; the personal search keeps the caller's
         * projection.
         */
        @Override
        protected Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            SearchHelper.log.debug("srch | searchAll() called", null);
            Cursor[] searchCursors = new Cursor[3];
            Cursor personalCursor = searchPersonal(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, db);

            String[] businessProjection = new TagListAdapter.TagColumns().getColumns();
            Cursor businessCursor = searchInBusiness(context, searchString, businessProjection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);

            Cursor linkedCursor = (Cursor) searchInLinked(context, searchString, businessProjection, selection, selectionArgs, sortOrder, groupBy, limit, db).blockingGet();

            searchCursors[0] = personalCursor;
            searchCursors[1] = businessCursor;
            searchCursors[2] = linkedCursor;
            MergeCursor returnCursor = new MergeCursor(searchCursors);
            SearchHelper.log.debug("srch | Found and merged " + returnCursor.getCount() + " total all search results", null);

            return returnCursor;
        }

        /**
         * Searches the account's business notebooks while holding the offline search lock.
         * Definitions are cached under the marker linked notebook guid
         * "LINKED_NOTEBOOK_GUID_BUSINESS". When the device is offline and nothing is cached,
         * linked_notes is queried directly with the local filter. Otherwise the server is paged in
         * 200-note pages with the business flag, and active linked notes are selected by the
         * stored guids.
         */
        @Override
        protected Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            String[] actualProjection = projection;
            synchronized (com.evernote.offlineSearch.OfflineSearchHelper.LOCK) {
                DebugReport.logDetails(SearchHelper.log, "srch | searchInBusiness()", "for: " + searchString);
                Cursor searchCursor = db.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{searchString, String.valueOf(SearchDefinitionType.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)}, null, null, null);
                int lastCursorUSN;
                Long searchId;
                if (searchCursor != null) {
                    try {
                        if (searchCursor.moveToFirst()) {
                            searchId = searchCursor.getLong(searchCursor.getColumnIndex("_id"));
                            lastCursorUSN = searchCursor.getInt(searchCursor.getColumnIndex("usn"));
                        } else {
                            searchId = null;
                            lastCursorUSN = 0;
                        }
                    } finally {
                        searchCursor.close();
                    }
                } else {
                    searchId = null;
                    lastCursorUSN = 0;
                }
                boolean skipCachedSearchResults;
                // The test preference that skips cached results is read only when a cached row
                // exists and the build is neither release nor beta.
                if (searchId != null && !AppComponents.features().isReleaseBuild() && !AppComponents.features().isBetaBuild()) {
                    skipCachedSearchResults = AppPreferences.TestPreferences.skipCachedSearchResults.get();
                    SearchHelper.log.debug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skipCachedSearchResults = false;
                }
                // Unlike the personal search, no usn comparison is made: any stored business row
                // with usn above 0 is reused.
                if (!skipCachedSearchResults && searchId != null) {
                    SearchHelper.log.info("Using cached search results.", null);
                } else {
                    // The offline path returns directly and stores nothing, so the next online
                    // call still goes to the server.
                    if (DisplayUtils.isOffline(context)) {
                        String clause = com.evernote.offlineSearch.OfflineSearchHelper.buildLinkedNotesFilter(searchString);
                        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                        qb.appendWhere("linked_notes.is_active=1");
                        qb.setTables("linked_notes");
                        // With a null projection, actualProjection is also null and every column
                        // is selected.
                        Cursor c = db.rawQuery(qb.buildQuery(projection != null ? NoteQueryHelper.resolveNoteColumns(qb, projection, true).columns
                                : actualProjection, selection != null ? selection + " AND " + clause : clause, groupBy, null, sortOrder, limit), selectionArgs);
                        if (c != null) {
                            SearchHelper.log.info("Found " + c.getCount() + " local results.", null);
                        }
                        return c;
                    }
                    int returnedSoFar = 0;
                    int totalNotes;
                    do {
                        // The last argument requests a business search; each page holds up to 200
                        // notes starting at the count received so far.
                        NoteListResponse businessSearchResults = (NoteListResponse) OfflineSearchHelper.networkSearch(this.account, false, NoteSortField.UPDATED.getValue(), returnedSoFar, 200, searchString, null, true).blockingGet();
                        if (businessSearchResults == null) {
                            return null;
                        }
                        ContentValues values = new ContentValues();
                        if (returnedSoFar == 0) {
                            StringBuilder searchedTerms;
                            List<String> searchedWords = businessSearchResults.getSearchedWords();
                            if (searchedWords != null && searchedWords.size() > 0) {
                                searchedTerms = new StringBuilder();
                                searchedTerms.append(searchedWords.get(0));
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String keyword = searchedWords.get(i);
                                    searchedTerms.append("\n");
                                    searchedTerms.append(keyword);
                                }
                            } else {
                                searchedTerms = null;
                            }
                            values.put("grammar", searchString);
                            values.put("type", SearchDefinitionType.SEARCH.getValue());
                            // Cacheable queries store usn 1 and uncacheable ones 0; since the
                            // lookup requires usn > 0, only cacheable definitions are found on
                            // later calls.
                            if (!OfflineSearchHelper.isUncacheableQuery(searchString)) {
                                values.put("usn", 1);
                            } else {
                                values.put("usn", 0);
                            }
                            values.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
                            if (searchedTerms != null) {
                                values.put("words", searchedTerms.toString());
                            }
                            searchId = db.insert("search_definitions", null, values);
                            lastCursorUSN = 0;
                        }
                        returnedSoFar += businessSearchResults.getNotes() == null ? 0 : businessSearchResults.getNotes().size();
                        totalNotes = businessSearchResults.getTotalNotes();
                        List<Note> thriftNotes = businessSearchResults.getNotes();
                        if (thriftNotes != null && thriftNotes.size() > 0) {
                            // As in the personal download, the page's inserts are committed only
                            // if all succeed; a failure rolls the page back, is logged, and the
                            // loop continues.
                            db.beginTransaction();
                            try {
                                for (Note thriftNote : thriftNotes) {
                                    int currentNoteUSN = thriftNote.getUpdateSequenceNum();
                                    if (currentNoteUSN > lastCursorUSN) {
                                        lastCursorUSN = currentNoteUSN;
                                    }
                                    values.clear();
                                    values.put("search_def_id", searchId);
                                    values.put("guid", thriftNote.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                SearchHelper.log.error(e.toString(), e);
                            }
                            db.endTransaction();
                        }
                    } while (returnedSoFar < totalNotes);
                    SearchHelper.log.info("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
                }
                // searchId now holds either the cached row id or the id inserted on the first
                // page, and it is embedded as a quoted literal.
                String searchCommand = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";
                // Example: with no selection the clause is "linked_notes.guid IN (SELECT guid ...)
                // AND linked_notes.is_active=1"; a caller selection is ANDed in front and keeps
                // its own arguments.
                String searchClause = selection == null ? "linked_notes.guid IN (" + searchCommand + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + searchCommand + ") AND linked_notes.is_active=1 ";
                String localTable = "linked_notes";
                if (projection != null) {
                    NoteQueryHelper.QueryColumnsAndTables queryInfo = NoteQueryHelper.resolveNoteColumns(null, projection, true);
                    actualProjection = queryInfo.columns;
                    if (queryInfo.table != null) {
                        localTable = queryInfo.table;
                    }
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(localTable);
                String query = qb.buildQuery(actualProjection, searchClause, groupBy, null, sortOrder, limit);
                // The offset is quoted with sqlEscapeString before it is appended; for example, 20
                // becomes OFFSET '20'.
                return db.rawQuery(offset != null ? query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : query, selectionArgs);
            }
        }

        /**
         * Searches one linked notebook reactively. The stored definition and the notebook's usn
         * are read in parallel on the database scheduler and zipped; results are downloaded
         * through SearchResultsFetchTask only when the cache is ignored; a sync is requested when
         * the definition's usn is above the notebook's; and finally active linked notes of that
         * notebook are selected by stored guid. A missing notebook row makes the whole Maybe fail
         * after logging. cache() at the end lets several subscribers share one run.
         */
        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(Context context, final String searchString, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String groupBy, final String limit, final String linkedNotebookGuid, final SQLiteDatabase db) {
            DebugReport.logDetails(SearchHelper.log, "srch | searchInLinkedNotebook()::linked Searching", " for: " + searchString);
            final ProviderQueries.SqlQuery definitionQuery = ProviderQueries.query("search_definitions").columns("_id", "usn")
                    .where("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?")
                    .args(searchString, String.valueOf(SearchDefinitionType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0));
            final ProviderQueries.SqlQuery notebookUsnQuery = ProviderQueries.query("remote_notebooks").columns("usn").whereEquals("guid", linkedNotebookGuid);
            // Zips the cached search definition with the linked notebook's stored usn; if no
            // definition row exists, an empty definition (searchId -1) is used, so the cache is
            // ignored below.
            Single<SearchDefinition> storedDefinition = Observable.defer(() -> Observable.fromIterable(definitionQuery.toFetcher(db).fetchList(SearchDefinition.CONVERTER)))
                    .subscribeOn(DatabaseScheduler.forDatabase(db))
                    .first(SearchDefinition.EMPTY)
                    .map(def -> def == SearchDefinition.EMPTY ? SearchDefinition.empty() : def);
            // firstOrError turns a missing remote_notebooks row into an error, which ends this
            // notebook's search; searchInLinked turns that error into completion.
            Single<Integer> notebookUsnTask = Observable.defer(() -> Observable.fromIterable(notebookUsnQuery.toFetcher(db).fetchList(StringConverter.INTEGER)))
                    .subscribeOn(DatabaseScheduler.forDatabase(db))
                    .firstOrError()
                    .doOnError(throwable -> SearchHelper.log.error("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db", null));
            // searchUsn is set to the notebook's current usn, while maxUsn keeps the usn stored on
            // the definition. Example: stored 80 with notebook 80 reuses the cache; notebook 81
            // makes searchUsn exceed maxUsn, so the cache is ignored.
            Single<SearchDefinition> searchDefinitionTask = Single.zip(storedDefinition, notebookUsnTask, (searchDef, userSyncUsn) -> {
                int notebookUsn = searchDef.searchUsn = userSyncUsn;
                boolean skipCachedSearchResults;
                if (searchDef.searchId != -1L && notebookUsn <= searchDef.maxUsn && !AppComponents.features().isReleaseBuild() && !AppComponents.features().isBetaBuild()) {
                    skipCachedSearchResults = AppPreferences.TestPreferences.skipCachedSearchResults.get();
                    if (skipCachedSearchResults) {
                        SearchHelper.log.debug("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                    }
                } else {
                    skipCachedSearchResults = false;
                }
                // The cache is ignored when the test preference asks for it, when no definition
                // exists (searchId -1), or when the notebook has moved past the stored usn.
                searchDef.ignoreCache = skipCachedSearchResults || searchDef.searchId == -1L || searchDef.searchUsn > searchDef.maxUsn;
                return searchDef;
            }).<SearchDefinition>flatMap(searchDef -> {
                if (searchDef.ignoreCache) {
                    // The fetch runs on the database scheduler; its result (the updated
                    // definition, or searchDef when nothing was fetched) is passed on.
                    SearchResultsFetchTask fetchTask = new SearchResultsFetchTask(LocalSearchHelper.this, db, linkedNotebookGuid, searchDef, searchString, searchDef.searchUsn);
                    return Maybe.fromCallable(fetchTask).map(o -> (SearchDefinition) o)
                            .subscribeOn(DatabaseScheduler.forDatabase(db))
                            .toSingle(searchDef);
                }
                SearchHelper.log.info("Using cached search results.", null);
                return Single.just(searchDef);
            }).map((SearchDefinition searchDef) -> {
                // When the cache was reused, maxUsn is at least searchUsn, so only a strictly
                // greater stored or fetched usn requests a sync; equal values do not.
                if (searchDef.maxUsn > searchDef.searchUsn) {
                    SearchHelper.log.info("Search has notes that are not up to date.  Starting sync", null);
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date," + EvernoteProvider.class.getName());
                }
                return searchDef;
            }).observeOn(DatabaseScheduler.forDatabase(db));
            return searchDefinitionTask.flatMapMaybe(searchDef -> {
                // A searchId still at -1 means there is nothing stored to select from, so this
                // notebook contributes no cursor.
                if (searchDef.searchId == -1L) {
                    return Maybe.<Cursor>empty();
                }
                String searchResults = "SELECT guid FROM search_results WHERE search_def_id='" + searchDef.searchId + "'";
                String selectionPrefix = selection == null ? "" : selection + " AND ";
                String resolvedTableName = "linked_notes";
                // The clause names remote_notebooks and passes the linked notebook guid as an
                // escaped literal, so selectionArgs bind only to the caller's own selection.
                String searchClause = selectionPrefix + "linked_notes.guid IN (" + searchResults
                        + ") AND linked_notes.is_active= 1 AND linked_notes.notebook_guid=remote_notebooks.notebook_guid"
                        + " AND linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(linkedNotebookGuid);
                String[] searchProjection = projection;
                if (searchProjection != null) {
                    NoteQueryHelper.QueryColumnsAndTables queryInfo = NoteQueryHelper.resolveNoteColumns(null, searchProjection, true);
                    searchProjection = queryInfo.columns;
                    if (queryInfo.table != null) {
                        resolvedTableName = queryInfo.table;
                    }
                }
                final String table = resolvedTableName;
                final String[] columns = searchProjection;
                // The query runs on the database scheduler; its errors go to onErrorComplete with
                // a SearchErrorLogger as the predicate.
                return Maybe.fromCallable(() -> db.query(table, columns, searchClause, selectionArgs, groupBy, null, sortOrder, limit))
                        .onErrorComplete(new SearchErrorLogger())
                        .subscribeOn(DatabaseScheduler.forDatabase(db));
            }).cache();
        }
    }

    /**
     * Mutable carrier passed through the linked-notebook pipeline. searchId is the definition row
     * id, or -1 when there is none. maxUsn is the usn stored on that row. searchUsn is the
     * notebook's current usn, filled in by the zip. ignoreCache is decided from these values.
     */
    static final class SearchDefinition {
        /**
         * Maps one search_definitions row (_id, usn) to a definition; searchUsn starts at 0 and is
         * overwritten when the row is zipped with the notebook usn.
         */
        static final StringConverter<SearchDefinition> CONVERTER = new StringConverter() {
            @Override
            @Nullable
            public Object convert(@NonNull Cursor cursor) {
                return new SearchDefinition(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("usn")), false, 0);
            }
        };
        /**
         * Sentinel passed as the default to first() and recognised by identity. The pipeline swaps
         * it for a fresh copy before mutating, so this shared instance keeps its -1 values.
         */
        static final SearchDefinition EMPTY = new SearchDefinition(-1L, -1, false, -1);

        /** A fresh definition equal to EMPTY (EMPTY itself must not be changed). */
        static SearchDefinition empty() {
            return new SearchDefinition(-1L, -1, false, -1);
        }
        /**
         * These fields are written in the zip and read by later stages of the same pipeline; each
         * subscription works on its own instance, apart from the EMPTY sentinel that is always
         * replaced.
         */
        long searchId;
        int maxUsn;
        boolean ignoreCache;
        int searchUsn;

        SearchDefinition(long searchId, int maxUsn, boolean ignoreCache, int searchUsn) {
            this.searchId = searchId;
            this.maxUsn = maxUsn;
            this.ignoreCache = ignoreCache;
            this.searchUsn = searchUsn;
        }
    }

    protected abstract Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchBusinessTag(String tagName, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchTag(String tagName, String searchString, SQLiteDatabase db);

    protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase db);

    protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness);

    protected abstract Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs);

    /**
     * isLinked is passed on to the offline query builder when a notebook guid or grammar is given.
     */
    protected abstract Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean isLinked, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor querySuggestions(String searchString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db);

    /**
     * Returns null when neither the personal nor the linked search produced a cursor.
     */
    protected abstract Cursor search(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String groupByColumn);

    protected abstract Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset);

    protected abstract Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db);

    /**
     * Returns a Maybe so callers can apply timeouts and combine several notebooks; an empty Maybe
     * means no rows or no stored results.
     */
    protected abstract Maybe<Cursor> searchInLinkedNotebook(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db);

    /**
     * A logged-out account gets the shared no-op helper. Each call for a logged-in account creates
     * a new LocalSearchHelper, so the in-progress markers only deduplicate requests made through
     * the same instance.
     */
    public static SearchHelper forAccount(@NonNull BaseAccount account) {
        return account.isLoggedIn() ? new LocalSearchHelper(account.getAccountInfo()) : NO_OP;
    }
}
