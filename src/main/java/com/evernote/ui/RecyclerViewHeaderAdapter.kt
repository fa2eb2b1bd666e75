/*
 * Adapter base that shows a list of header views ahead of the data items. Positions below
 * headerViews.size are headers, and any later position p maps to data index p minus the header
 * count. Subclasses supply data view types, view holders, binding and a DiffUtil callback that
 * sees only data. HeaderDiffCallback wraps that callback and shifts its positions past the
 * headers. updateData diffs the old data against the new data with the same header list on both
 * sides, then swaps the list and dispatches the changes.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.AppComponents
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R

abstract class RecyclerViewHeaderAdapter<T>(private var dataItems: List<out T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val headerViews: MutableList<View> = ArrayList()

    class HeaderViewHolderItem(view: View) : RecyclerView.ViewHolder(view)

    class HeaderDiffCallback(private val oldHeaders: List<View>, private val newHeaders: List<View>, private val dataDiffCallback: DiffUtil.Callback) : DiffUtil.Callback() {

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when {
            // Two header positions match only when their View objects are equal, and a header
            // position never matches a data position.
            oldItemPosition < oldHeaders.size && newItemPosition < newHeaders.size -> oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
            // Each position is shifted down by its own side's header count before the data
            // callback is asked, so with 2 headers old position 5 becomes data index 3.
            oldItemPosition >= oldHeaders.size && newItemPosition >= newHeaders.size -> dataDiffCallback.areContentsTheSame(oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
            else -> false
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                when {
                    oldItemPosition < oldHeaders.size && newItemPosition < newHeaders.size -> oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
                    oldItemPosition >= oldHeaders.size && newItemPosition >= newHeaders.size -> dataDiffCallback.areItemsTheSame(oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
                    else -> false
                }

        override fun getNewListSize(): Int {
            // Both sizes count the headers as well as the data items, which keeps them consistent
            // with getItemCount.
            return dataDiffCallback.newListSize + newHeaders.size
        }

        override fun getOldListSize(): Int {
            return dataDiffCallback.oldListSize + oldHeaders.size
        }
    }

    override fun getItemCount(): Int {
        val count = dataItems.size
        return headerViews.size + count
    }

    override fun getItemViewType(i: Int): Int {
        if (i < headerViews.size) {
            return TYPE_HEADER
        }
        val type = getDataItemViewType(i)
        // A data type equal to TYPE_HEADER would make a header holder for a data row. This check
        // throws only when internal features are enabled, and otherwise the value is returned
        // unchanged.
        if (type == TYPE_HEADER && AppComponents.features().isInternalEnabled) {
            throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
        }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == TYPE_HEADER) {
            // A header row is an empty container inflated here, and the header View itself is put
            // into it on bind.
            RecyclerViewHeaderAdapter.HeaderViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_header_row, parent, false))
        } else {
            createDataViewHolder(parent, i)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is RecyclerViewHeaderAdapter.HeaderViewHolderItem) {
            val headerViewContainer = holder.itemView as ViewGroup
            // The container is emptied and the header is detached from any earlier parent first,
            // because Android lets a View have only one parent and holders get recycled.
            headerViewContainer.removeAllViews()
            ViewUtils.detachFromParent(headerViews[i])
            headerViewContainer.addView(headerViews[i])
        } else {
            // Data holders are given the raw adapter position, so implementations should use
            // getItem to apply the header offset.
            bindDataViewHolder(holder, i)
        }
    }

    /**
     * Only data positions are valid here, because a header position gives a negative index.
     */
    protected fun getItem(i: Int): T = dataItems[i - headerViews.size]

    fun updateData(newData: List<out T>) {
        // The diff is computed while dataItems still holds the old list. The list is assigned
        // before the updates are dispatched, so getItemCount already shows the new size when
        // RecyclerView asks for it again.
        val diffResult = DiffUtil.calculateDiff(RecyclerViewHeaderAdapter.HeaderDiffCallback(headerViews, headerViews, createDiffCallback(dataItems, newData)))
        dataItems = newData
        diffResult.dispatchUpdatesTo(this)
    }

    abstract fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindDataViewHolder(holder: RecyclerView.ViewHolder, i: Int)

    abstract fun getDataItemViewType(i: Int): Int

    abstract fun createDiffCallback(oldData: List<out T>, newData: List<out T>): DiffUtil.Callback

    companion object {

        /**
         * View type 0 is kept for headers, so getDataItemViewType must return other values.
         */
        protected val TYPE_HEADER: Int = 0
    }
}
