/*
 * Base holder for AI result rows: it caches child views by id and fills in the content text, which
 * subclasses then extend.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

open class BaseAIResultItemHolder<T : BaseAIResultItem>(
    itemView: View,
    val onCheckListener: ((AIResultItem) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    // Caches views looked up by id inside the item view
    private val viewCache: HashMap<Int, View?>? = HashMap()

    /**
     * Checks the cache first and falls back to findViewById. Only non-null results are stored, so
     * a missing id is looked up again on each call.
     */
    open fun findItemView(id: Int): View? {
        return viewCache?.get(id) ?: itemView?.findViewById<View>(id)?.apply { viewCache?.put(id, this) }
    }

    open fun bindData(item: T) {
        findItemView(R.id.tv_content).apply {
            (this as AppCompatTextView).text =  item.content
        }
    }
}
