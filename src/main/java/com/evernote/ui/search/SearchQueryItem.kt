/*
 * Holds a search query string, plus location text for location queries, and inflates views that
 * show the query. Wherever the query is null, the views and getQueryText show the localized none
 * string instead. Subclasses override the two view methods to change the layout.
 */
package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.broadcast.resolveResourceId
import com.obnevio.evertask.R
import java.util.Locale

open class SearchQueryItem {

    var query: String?
        protected set
    var locationText: String? = null
        protected set

    /**
     * Constructor for regular queries only!
     * @param query
     */
    constructor(query: String?) {
        this.query = query
    }

    /**
     * Constructor for location queries only!
     * @param query
     */
    constructor(query: String?, locationText: String?) {
        this.query = query
        this.locationText = locationText
    }

    fun appendQuery(query: String?) {
            // Joins with one space: a query of "cats" becomes "cats dogs" after
            // appendQuery("dogs").
            this.query = "${this.query} $query"
    }

    open fun getRefineView(activity: Activity): View {
        // Inflated with no parent, so the caller attaches the returned view.
        val v = LayoutInflater.from(activity).inflate(R.layout.refine_search_base_query_item_view, null)
        val query = v.findViewById<TextView>(R.id.search_query)
        query.text = this.query ?: (activity.getString(R.string.none))
        return v
    }

    fun getQueryText(context: Context): String {
        return query ?: context.getString(R.string.none)
    }

    open fun getQueryView(context: Context, badQuery: String): View {
        val v = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null)
        val query = v.findViewById<TextView>(R.id.search_query)
        val text = this.query ?: (context.getString(R.string.none))
        val spannable = SpannableStringBuilder(text)
        if (!TextUtils.isEmpty(badQuery)) {
            // Matching is case-insensitive and finds only the first occurrence: the text "Meeting
            // Notes" with badQuery "notes" gives index 8.
            val index = (this.query ?: (context.getString(R.string.none))).lowercase(Locale.getDefault())
                .indexOf(badQuery.lowercase(Locale.getDefault()))
            if (index != -1) {
                val color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.accentGreen))
                // The span end uses the trimmed length of badQuery, so whitespace around it is not
                // counted. In the example above the span runs from 8 to 13.
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    index,
                    index + badQuery.trim { it <= ' ' }.length,
                    0
                )
            }
        }
        query.text = spannable
        return v
    }
}
