/*
 * RecyclerView adapter for the new-note type menu. setItems stores the list, and reorders it first
 * when there are more than 8 types, so that the horizontal two-row grid shows the first eight row
 * by row. Each bound holder shows the type's string and icon and publishes taps on clickSubject.
 * Item width is a quarter of itemWidth, applied when a holder is created.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.evernote.Evernote
import com.evernote.ui.skittles.NoteType
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.Pair as Pair2

class MainTabMenuAdapter(width: Int) : RecyclerView.Adapter<MainTabMenuAdapter.Holder>() {
    /**
     * Width of the whole grid. Changing it affects only holders created afterwards, because the
     * width is set in onCreateViewHolder.
     */
    var itemWidth = width
    override fun getItemCount(): Int = items.size
    /**
     * May hold null slots after a reorder; onBindViewHolder leaves those holders unbound.
     */
    private var items: List<NoteType?> = listOf()
    /**
     * Taps are published as (item view, type) pairs; MainMenu exposes this subject to its owner.
     */
    val clickSubject = io.reactivex.subjects.PublishSubject.create<Pair2<View, NoteType>>()

    fun setItems(it: List<NoteType>) {
        // Eight or fewer items are shown in a 4-column vertical grid and keep their order.
        if (it.size <= 8) {
            items = it
            notifyDataSetChanged()
            return
        }

        // Full-size list of nulls that the two loops below fill in.
        val list = Array<NoteType?>(it.size) { null }.toMutableList()
        val itemSize = kotlin.math.min(8, it.size)
        val row = it.subList(0, 8)
        val col = it.subList(8, it.size)

        // A two-row horizontal grid fills its positions column by column, so even positions are
        // the top row and odd positions the bottom row. With itemSize 8, indices 0..3 map to
        // positions 0, 2, 4, 6 and indices 4..7 map to 1, 3, 5, 7. The first four types therefore
        // read across the top row and the next four across the bottom row.
        row.forEachIndexed { index, _item ->
            val re = index / itemSize * itemSize
            val rem = index % itemSize
            val p = re + rem * 2 + when {
                rem < itemSize / 2 -> 0
                else -> -(itemSize - 1)
            }
            if (p < list.size) {
                list[p] = _item
            }
        }
        // Items after the eighth keep their order from position 8 onward and fill the grid column
        // by column.
        col.forEachIndexed { index, _item ->
            if (index + row.size < list.size) {
                list[index + row.size] = _item
            }
        }

        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Null slots are skipped, so their holder keeps whatever it showed before.
        items[position]?.let { item ->
            (holder.findView(R.id.title) as TextView).setText(Evernote.getEvernoteApplicationContext().getString(item.text))
            (holder.findView(R.id.icon) as ImageView).setImageResource(item.icon)
            // The listener is replaced on every bind, so a recycled holder always publishes its
            // current item.
            holder.containerView.onClick {
                clickSubject.onNext(Pair2(holder.containerView, item))
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(com.obnevio.evertask.R.layout.item_home_menu, parent, false)).apply {
            containerView.layoutParams = containerView.layoutParams.apply {
                // Four items span the grid width; e.g. an itemWidth of 968 gives 242 px per item.
                width = itemWidth / 4
            }
        }

    }

    class Holder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        /**
         * Id-to-view map, created on the first lookup.
         */
        private var viewCache: HashMap<Int, View?>? = null

        // 缓存已查找过的子View
        fun findView(id: Int): View? {
            // A missing view is stored as null, and the cache == null test looks it up again on
            // the next call.
            val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
            var view = cache[id]
            if (view == null) {
                view = containerView.findViewById<View>(id)
                cache[id] = view
            }
            return view
        }
    }
}
