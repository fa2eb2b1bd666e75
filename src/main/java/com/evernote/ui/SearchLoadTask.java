/*
 * Loads search results for a query and passes them to the search activity. The header is set from
 * the loader's title before results are added one by one. Each result carries the scope and
 * business flag given at construction.
 */
package com.evernote.ui;

import com.evernote.ui.search.SearchResult;
import com.evernote.ui.search.SearchResultsLoader;

import java.util.Iterator;

class SearchLoadTask implements Runnable {
    SearchLoadTask(SearchActivity searchActivity, String query, String title, boolean isBusiness) {
        this.activity = searchActivity;
        this.query = query;
        // The title argument is stored as the scope passed with each result.
        this.scope = title;
        this.isBusiness = isBusiness;
    }

    @Override
    public void run() {
        SearchResultsLoader loader = SearchResultsLoader.create(activity.getApplicationContext(), query);
        Iterator<SearchResult> iterator = loader.resultsIterator();
        activity.setHeader(loader.buildTitle(activity));
        while (iterator.hasNext()) {
            activity.addResult(iterator.next(), scope, isBusiness);
        }
    }

    final SearchActivity activity;
    final String query;
    final String scope;
    final boolean isBusiness;
}
