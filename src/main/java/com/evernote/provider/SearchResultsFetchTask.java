/*
 * Fetches one linked notebook's search results from the server page by page and stores them in the
 * local database. call() looks up the linked notebook info, then requests pages of up to 200 notes
 * sorted by update time, each with a 1000 ms timeout. On the first page it inserts a
 * search_definitions row, and every page's note guids go into search_results under that row's id.
 * The returned definition carries the new id and the highest note update sequence number seen. If
 * a page brings no response, the constructor's initial definition is returned instead, and rows
 * already stored stay in place.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.LinkedNotebookInfo;
import com.evernote.util.OfflineSearchHelper;

import search.SearchDefinitionType;

import app.auth.NoteSortField;

import app.auth.Note;
import app.thrift.messages.NoteListResponse;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class SearchResultsFetchTask implements Callable<Object> {

    final SQLiteDatabase database;
    final SearchHelper.LocalSearchHelper owner;
    final SearchHelper.SearchDefinition initialState;
    final String linkedNotebookGuid;
    final String grammar;
    final int usn;

    SearchResultsFetchTask(SearchHelper.LocalSearchHelper owner, SQLiteDatabase database, String linkedNotebookGuid, SearchHelper.SearchDefinition searchDefinition, String grammar, int usn) {
        this.owner = owner;
        this.database = database;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.initialState = searchDefinition;
        this.grammar = grammar;
        this.usn = usn;
    }

    /** A failed or timed-out page is logged and treated as no response. */
    private static boolean logPageError(Throwable throwable) {
        SearchHelper.log.error("searchInLinkedNotebook - page search failed: ", throwable);
        // Returning true makes onErrorComplete end the stream empty instead of failing, so
        // blockingGet yields null and call() falls back to the initial definition.
        return true;
    }

    @Override
    public Object call() throws Exception {
        LinkedNotebookInfo linkedNotebookInfo = (LinkedNotebookInfo) this.owner.account.linkedNotebooks().queryLinkedNotebookInfo(this.database, this.linkedNotebookGuid).blockingGet();
        // A copy is built so that initialState stays unchanged for the early return when a page
        // fails.
        SearchHelper.SearchDefinition searchDefinition = new SearchHelper.SearchDefinition(this.initialState.searchId, this.initialState.maxUsn, this.initialState.ignoreCache, this.initialState.searchUsn);
        // Offset of the next page; it grows by the number of notes each page returns.
        int i = 0;
        int totalNotes;
        do {
            // Each request asks for up to 200 notes from offset i, sorted by update time, and
            // waits at most 1000 ms.
            NoteListResponse noteListResponse = (NoteListResponse) OfflineSearchHelper.networkSearch2(this.owner.account, false, NoteSortField.UPDATED.getValue(), i, 200, this.grammar, linkedNotebookInfo, false).timeout(1000L, TimeUnit.MILLISECONDS).onErrorComplete(SearchResultsFetchTask::logPageError).blockingGet();
            if (noteListResponse == null) {
                return this.initialState;
            }
            // Only the first page creates the search definition row; later pages reuse its id.
            if (i == 0) {
                StringBuilder stringBuilder;
                ContentValues contentValues = new ContentValues();
                List<String> searchedWords = noteListResponse.getSearchedWords();
                // Searched words are joined with newlines, so ["cat", "dog"] becomes "cat\ndog"; a
                // null or empty list leaves the words column out.
                if (searchedWords == null || searchedWords.size() <= 0) {
                    stringBuilder = null;
                } else {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(searchedWords.get(0));
                    for (int index = 1; index < searchedWords.size(); index++) {
                        stringBuilder.append("\n").append(searchedWords.get(index));
                    }
                }
                contentValues.put("grammar", this.grammar);
                contentValues.put("type", Integer.valueOf(SearchDefinitionType.SEARCH.getValue()));
                // A grammar with a date filter stores usn 0; any other grammar stores the usn
                // given to the constructor.
                if (OfflineSearchHelper.containsDateFilter(this.grammar)) {
                    contentValues.put("usn", Integer.valueOf(0));
                } else {
                    contentValues.put("usn", Integer.valueOf(this.usn));
                }
                contentValues.put("linked_notebook_guid", this.linkedNotebookGuid);
                if (stringBuilder != null) {
                    contentValues.put("words", stringBuilder.toString());
                }
                searchDefinition.searchId = this.database.insert("search_definitions", null, contentValues);
                // maxUsn restarts at 0 so it is rebuilt from the notes this search actually
                // returns.
                searchDefinition.maxUsn = 0;
            }
            totalNotes = noteListResponse.getTotalNotes();
            if (noteListResponse.getNotes() == null || noteListResponse.getNotes().isEmpty()) {
                // A page with no notes cannot advance the offset, so paging stops here.
                break;
            } else {
                i += noteListResponse.getNotes().size();
            }
            List<Note> notes = noteListResponse.getNotes();
            if (notes != null && notes.size() > 0) {
                this.database.beginTransaction();
                try {
                    for (Note note : notes) {
                        ContentValues resultValues;
                        // Keeps the largest update sequence number seen; notes with 5, 12 and 9
                        // leave maxUsn at 12.
                        int usn = note.getUpdateSequenceNum();
                        if (usn > searchDefinition.maxUsn) {
                            searchDefinition.maxUsn = usn;
                        }
                        resultValues = new ContentValues();
                        resultValues.put("search_def_id", Long.valueOf(searchDefinition.searchId));
                        resultValues.put("guid", note.getGuid());
                        this.database.insert("search_results", null, resultValues);
                    }
                    this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    SearchHelper.log.error(e.toString(), e);
                }
                this.database.endTransaction();
            }
        } while (i < totalNotes);
        SearchHelper.log.info("Retrieved " + totalNotes + " results.", null);
        this.owner.notifyLinkedResults = true;
        return searchDefinition;
    }
}
