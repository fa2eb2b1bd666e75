/*
 * Turns each search view query-text event into its query as a String, and EXTRACTOR gives one
 * shared instance to pass to Rx map calls.
 */
package com.evernote.ui

import com.jakewharton.rxbinding3.appcompat.SearchViewQueryTextEvent
import io.reactivex.functions.Function

class QueryTextMapper : Function<SearchViewQueryTextEvent, String> {

    override fun apply(event: SearchViewQueryTextEvent): String {
        return event.queryText.toString()
    }

    companion object {
        val EXTRACTOR = QueryTextMapper()
    }
}
