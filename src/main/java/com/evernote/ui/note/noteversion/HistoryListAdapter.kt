/*
 * Feeds a RecyclerView of note versions framed by extra rows. Position 0 is a header, versions
 * fill positions 1 to size, and the last position is a footer. With no versions, position 1 shows
 * an empty view instead and there is no footer. The caller fills versions and sets listener;
 * showLoadMore, showLoading and showLoadOver switch the footer text and rebind only the last row.
 * Binding a version row sets its portrait strip, date, latest tag and recovered-from line, and a
 * tap reports the version's index through listener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.NetworkHelper
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.utils.ThemeUtils
import logging.Logger2
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class HistoryListAdapter constructor(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Row kinds: the title header, the no-versions view, one version, and the load-more footer. */
    enum class ViewType(val type: Int) {
        HEADER(0),
        EMPTY(1),
        ITEM(2),
        FOOTER(3)
    }
    /**
     * When null, taps on version rows do nothing.
     */
    var listener: ItemClickListener? = null
    /**
     * Read by position during binding; the adapter calls no notify method when this list changes,
     * so the caller must.
     */
    var versions: MutableList<NoteVersion> = ArrayList()
    /**
     * Starts as the load-more text and survives rebinds until a show method replaces it.
     */
    private var footerText: String = context.resources.getString(R.string.note_history_load_more)

    /**
     * Minute-precision format in the device's default locale, used for both the version time and
     * the recovered-from time.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun getItemCount(): Int {
        // Two rows beyond the versions: with 3 versions there are 5 rows, with the header at 0,
        // versions at 1 to 3 and the footer at 4; with none there are 2.
        return versions.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // when data is empty, the empty view takes the footer's place after the header
            position == 0 -> ViewType.HEADER.type
            // This test must precede the footer test, because with no versions position 1 is also
            // itemCount - 1 and would otherwise become the footer.
            position == 1 && itemCount == 2 -> ViewType.EMPTY.type
            position == itemCount - 1 -> ViewType.FOOTER.type
            else -> ViewType.ITEM.type
        }
    }

    fun showLoadOver() {
        footerText = context.resources.getString(R.string.note_history_load_over)
        // The last row is the footer only when versions is non-empty; with none, this rebinds the
        // empty view and footerText is not displayed.
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadMore() {
        footerText = context.resources.getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    fun showLoading() {
        footerText = context.resources.getString(R.string.note_history_loading)
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ViewType.HEADER.type) {
            val viewHolder = holder as ViewHeaderHolder
            // With no versions the header's layout is hidden, so only the empty view shows.
            if (itemCount == 2) {
                viewHolder.headerView.visibility = View.GONE
            } else {
                viewHolder.headerView.visibility = View.VISIBLE
            }
        } else if (type == ViewType.EMPTY.type) {
            val viewHolder = holder as ViewEmptyHolder
            if (ThemeUtils.isDarkMode()) {
                viewHolder.iconView.alpha = 0.2f
            } else {
                viewHolder.iconView.alpha = 1.0f
            }
            // The empty view shows a network-error message when NetworkHelper reports one,
            // otherwise the no-versions text.
            if (NetworkHelper.isNetworkError(context)) {
                viewHolder.textView.text = context.getString(R.string.note_history_list_network_error)
            } else {
                viewHolder.textView.text = context.getString(R.string.note_history_load_empty)
            }
        } else if (type == ViewType.FOOTER.type) {
            val viewHolder = holder as ViewFooterHolder
            viewHolder.textView.text = footerText
        } else if (type == ViewType.ITEM.type) {
            val viewHolder = holder as ViewItemHolder
            // Shift past the header: adapter position 3 reads versions[2].
            val offsetPosition = position - 1
            val version = versions[offsetPosition]
            val userInfos = version.userInfos
            if (userInfos.isNullOrEmpty()) {
                viewHolder.recyclerView.visibility = View.GONE
            } else {
                viewHolder.recyclerView.visibility = View.VISIBLE
                // A fresh layout manager and portrait adapter are built on every bind of a row
                // that has users.
                val layoutManager = PortraitLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                viewHolder.recyclerView.layoutManager = layoutManager
                val adapter = ItemHistoryPortraitAdapter(context)
                // draw the portraits in reverse order
                viewHolder.recyclerView.setChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
                adapter.users = userInfos
                viewHolder.recyclerView.adapter = adapter
            }
            viewHolder.titleView.text = dateFormat.format(version.ts)

            // Only index 0 is tagged as latest, so versions is expected newest first; the else
            // branch clears the tag from a recycled holder.
            if (offsetPosition == 0) {
                viewHolder.newestView.text = context.getString(R.string.note_history_latest_version)
                viewHolder.newestView.visibility = View.VISIBLE
            } else {
                viewHolder.newestView.visibility = View.GONE
            }

            // desc is JSON holding the source version's timestamp; if parsing fails the view is
            // hidden.
            if (version.desc != null) {
                viewHolder.descView.visibility = View.VISIBLE
                try {
                    // Desc is parsed again on every bind, and any exception, not only bad JSON,
                    // takes the catch branch.
                    val desc = Gson().fromJson(version.desc, NoteVersion.Desc::class.java)
                    viewHolder.descView.text = context.getString(R.string.note_history_recover_from) + " ${dateFormat.format(desc.ts)}"
                } catch (e: Exception) {
                    viewHolder.descView.visibility = View.GONE
                    if (Logger2.isLoggable(Log.ERROR, null)) {
                        Logger2.log(Log.ERROR, null, null, "###### HistoryListAdapter e : $e")
                    }
                }
            } else {
                viewHolder.descView.visibility = View.GONE
            }

            // The handler is replaced on each bind and captures the bind-time position, so the
            // reported index matches the versions index used above.
            viewHolder.itemView.onClick {
                listener?.onItemClick((position - 1))
            }
        }
    }

    /**
     * Any view type other than header, empty and footer inflates the version row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.HEADER.type) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false)
            return ViewHeaderHolder(itemView)
        } else if (viewType == ViewType.EMPTY.type) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false)
            return ViewEmptyHolder(itemView)
        } else if (viewType == ViewType.FOOTER.type) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_version_history_footer, parent, false)
            return ViewFooterHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false)
            return ViewItemHolder(itemView)
        }
    }

    /**
     * Child views are looked up once when the holder is created and reused across binds.
     */
    class ViewItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.itemHistoryTitle)
        val newestView: TextView = itemView.findViewById(R.id.itemHistoryNewest)
        val descView: TextView = itemView.findViewById(R.id.itemHistoryDesc)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.itemHistoryRv)
    }

    class ViewHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerView: LinearLayout = itemView.findViewById(R.id.versionHistoryHeader)
    }

    class ViewEmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.ivEmpty)
        val textView: TextView = itemView.findViewById(R.id.tvEmpty)
    }

    class ViewFooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.footer)
    }

    /**
     * Receives the index into versions, not the adapter position.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}
