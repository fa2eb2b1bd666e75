package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

/**
 * Finds the active account's notes that the query matches, newest first, at most 200: through the
 * provider's search (the offline index when it is ready, else the service's search).
 */
public class SearchResultsLoader {
    private static final Logger2 LOG = new Logger2("SearchResultsLoader", null);
    private static final int MAX_RESULTS = 200;

    private final Context context;
    private final String query;

    private SearchResultsLoader(Context context, String query) {
        this.context = context;
        this.query = query == null ? "" : query;
    }

    public static SearchResultsLoader create(Context context, String query) {
        return new SearchResultsLoader(context, query);
    }

    /** The header above the results: the query in quotes. */
    public CharSequence buildTitle(Context context) {
        return "\u201C" + query + "\u201D";
    }

    /** Runs the query (on the calling thread) and iterates over its results. */
    public Iterator<SearchResult> resultsIterator() {
        List<SearchResult> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            BaseAccount account = AppComponents.accountManager().getDefaultAccount();
            cursor = account.getProvider().query(ProviderContract.SearchUris.SEARCH_URI.buildUpon().appendPath(query).build(),
                    new String[]{"guid", "title"}, null, null, "updated DESC");
            if (cursor != null) {
                while (cursor.moveToNext() && results.size() < MAX_RESULTS) {
                    results.add(new SearchResult(cursor.getString(0), cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            LOG.error("resultsIterator - search failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results.iterator();
    }
}
