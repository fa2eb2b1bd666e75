/*
 * Extends SearchQueryItem with a SearchQueryType whose letter is shown beside the query text in
 * both views, which use the image-style layouts. For LOCATION queries, getLocationParam parses the
 * location text into a center point and a precision string. Other types, missing text and
 * malformed text all yield null. The highlight logic mirrors the base class but matches against
 * getQueryText, so a null query is matched against the none string.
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
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.SearchActivity
import com.obnevio.evertask.R
import java.util.Locale
import services.ServiceLocator
import logging.Logger2
open class TypedSearchQueryItem : SearchQueryItem {
    /**
     * Each type carries a one-character letter shown in the query_type view. NOTEBOOK and
     * LINKED_NOTEBOOK share the same letter, so the letter alone does not tell them apart.
     */
    enum class SearchQueryType(val letter: String) {
        NOTEBOOK("b"), TAG("c"), IMAGE("F"), AUDIO("i"), ATTACHMENT("l"), SOURCE("("), DATE("C"), REMINDER("r"),
        TODO("y"), ENCRYPTION("O"), LOCATION("d"), SEARCH("s"), SAVED_SEARCH("$"), LINKED_NOTEBOOK("b"), NOTE("A")
    }

    val type: SearchQueryType

    /**
     * Constructor for regular queries only!
     * @param type
     * @param query
     */
    constructor(type: SearchQueryType, query: String?) : super(query) {
        this.type = type
    }

    /**
     * Constructor for location queries only!
     * @param type
     * @param query
     */
    constructor(type: SearchQueryType, query: String?,
                locationText: String?) : super(query, locationText) {
        this.type = type
    }

    override fun getRefineView(activity: Activity): View {
        val v = LayoutInflater.from(activity).inflate(R.layout.refine_search_image_query_item, null)
        val queryType = v.findViewById<TextView>(R.id.query_type)
        queryType.text = type.letter
        val query = v.findViewById<TextView>(R.id.search_query)
        query.text = getQueryText(activity)
        return v
    }

    override fun getQueryView(context: Context, badQuery: String): View {
        val v = LayoutInflater.from(context).inflate(R.layout.search_image_query_item, null)
        val queryType = v.findViewById<TextView>(R.id.query_type)
        queryType.text = type.letter
        val query = v.findViewById<TextView>(R.id.search_query)
        val text = getQueryText(context)
        val spannable = SpannableStringBuilder(text)
        if (!TextUtils.isEmpty(badQuery)) {
            // text is never null here, because getQueryText falls back to the none string.
            val index = text.lowercase(Locale.getDefault()).indexOf(badQuery.lowercase(Locale.getDefault()))
            if (index != -1) {
                val color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.accentGreen))
                spannable.setSpan(
                    ForegroundColorSpan(color), index, index + badQuery.trim { it <= ' ' }.length,
                    0
                )
            }
        }
        query.text = spannable
        return v
    }

    fun getLocationParam(context: Context): SearchActivity.LocationParam? {
        if (type == SearchQueryType.LOCATION && locationText != null) {
            val tokens =
                locationText!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Expects exactly four space-separated tokens in the order minLat, maxLat, minLon,
            // maxLon, such as values 37, 38, -122.5 and -121.5. Only the text between a token's
            // first and second colons is parsed. Trailing empty tokens are dropped, but a doubled
            // space adds an empty token, so the count check fails.
            if (tokens.size == 4) {
                try {
                    // A token with no colon throws ArrayIndexOutOfBoundsException, which the catch
                    // below handles.
                    val minLat = tokens[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val maxLat = tokens[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val minLon = tokens[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val maxLon = tokens[3].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    // roughly 69 miles per degree
                    val distance = Math.round((maxLon - minLon) / 2.0 * 69.0).toInt()
                    // With minLon -122.5 and maxLon -121.5 the span is 1.0, so distance is
                    // round(34.5) = 35. That number is passed as a string to the plural formatter
                    // with the "N" argument.
                    val precision = ServiceLocator.getComponent(context, PluralFormatterProvider::class.java)
                        .getFormatter().format(
                            R.string.plural_location_precision, "N",
                            distance.toString()
                        )
                    // Longitude comes first. The example gives a center longitude of -122.0 and,
                    // with minLat 37 and maxLat 38, a center latitude of 37.5.
                    return SearchActivity.LocationParam(
                        (minLon + maxLon) / 2.0, (minLat + maxLat) / 2.0,
                        precision
                    )
                } catch (nfe: NumberFormatException) {
                    // Parse errors are logged and fall through to return null.
                    LOG.error("error parsing location", nfe)
                } catch (aioobe: ArrayIndexOutOfBoundsException) {
                    LOG.error("error parsing location", aioobe)
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Shared logger tagged with the class's simple name.
         */
        protected val LOG = Logger2(TypedSearchQueryItem::class.java.simpleName, null)
    }
}
