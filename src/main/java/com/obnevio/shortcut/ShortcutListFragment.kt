/*
 * Shows the account's shortcuts as a list and opens a shortcut's intent when its row is tapped.
 * Each resume starts a background ShortcutLoader, which reports back through onLoaded or onEmpty.
 * Both callbacks post their work through mHandler, so allShortcut and displayList are replaced off
 * the loader thread and then redrawn by notifyItemList. The adapter reads displayList directly, so
 * a change to that list only shows after notifyItemList runs.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import shortcut.ShortcutItem
import shortcut.ShortcutListener
import shortcut.ShortcutLoader

/**
 * The shortcuts tab of the notes home: the account's shortcuts (notes, notebooks, tags, saved
 * searches, trash) as a list; a tap opens the shortcut's target.
 */
class ShortcutListFragment : BaseFragment(), ShortcutListener {

    /** Every shortcut of the account, as loaded. */
    val allShortcut = ArrayList<ShortcutItem>()

    /** The shortcuts shown. */
    val displayList = ArrayList<ShortcutItem>()

    private var listView: RecyclerView? = null
    private var emptyView: TextView? = null
    private val adapter = ShortcutAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_shortcut_list, container, false)
        listView = root.findViewById<RecyclerView>(R.id.shortcut_list).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
        emptyView = root.findViewById(R.id.shortcut_empty)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Loads again on every resume, so changes made on other screens appear when the user
        // returns.
        loadShortcuts()
    }

    /** Loads the shortcuts off the main thread; the result comes back through ShortcutListener. */
    private fun loadShortcuts() {
        // Does nothing while the fragment has no context. The loader gets the application context,
        // so the background thread does not hold the activity.
        val context = context ?: return
        Thread({ ShortcutLoader(context.applicationContext, this).load() }, "ShortcutListLoader").start()
    }

    override fun onEmpty() {
        // Clears both lists, so the empty text replaces any rows from an earlier load.
        mHandler.post {
            allShortcut.clear()
            displayList.clear()
            notifyItemList()
        }
    }

    override fun onLoaded(items: ArrayList<ShortcutItem>) {
        mHandler.post {
            allShortcut.clear()
            allShortcut.addAll(items)
            displayList.clear()
            displayList.addAll(items)
            notifyItemList()
        }
    }

    /** Shows displayList again (the empty text when it has nothing). */
    fun notifyItemList() {
        adapter.notifyDataSetChanged()
        // The empty text and the list are always shown one at a time.
        emptyView?.visibility = if (displayList.isEmpty()) View.VISIBLE else View.GONE
        listView?.visibility = if (displayList.isEmpty()) View.GONE else View.VISIBLE
    }

    private inner class ShortcutAdapter : RecyclerView.Adapter<ShortcutHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutHolder =
            ShortcutHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shortcut, parent, false))

        override fun getItemCount(): Int = displayList.size

        override fun onBindViewHolder(holder: ShortcutHolder, position: Int) {
            val item = displayList[position]
            // An iconResId of 0 means the item has no icon. Clearing the image stops a recycled
            // row from keeping the previous item's icon.
            if (item.iconResId != 0) {
                holder.icon.setImageResource(item.iconResId)
            } else {
                holder.icon.setImageDrawable(null)
            }
            holder.label.text = item.label
            // The listener is set again on each bind so it captures this row's current item. A
            // null intent makes the tap do nothing.
            holder.itemView.setOnClickListener {
                item.intent?.let { intent -> startActivity(intent) }
            }
        }
    }

    private class ShortcutHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.shortcut_icon)
        val label: TextView = view.findViewById(R.id.shortcut_label)
    }
}
