/*
 * Binds a list of workspaces to rows and opens a workspace's detail screen when its row is tapped.
 * One click listener is shared by every row. It finds the workspace through the view tag that bind
 * sets, then starts WorkspaceDetailFragment for result with request code 9738.
 * WorkspacesDiffCallback matches rows by workspace guid. It redraws a row only when a shown count
 * or the name changes.
 */
package com.evernote.ui.workspace.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.evertask.R
import services.ServiceLocator

class WorkspacesListAdapter(private val fragment: EvernoteFragment, workspaceList: List<WorkspaceDataObject>) : RecyclerViewHeaderAdapter<WorkspaceDataObject>(workspaceList) {

    /**
     * The cast relies on bind having stored this row's WorkspaceDataObject in itemView.tag before
     * any click can happen.
     */
    private val clickListener = View.OnClickListener {
        val workspace = it.tag as WorkspaceDataObject
        fragment.startFragmentIntentForResult(
            WorkspaceDetailFragment.newIntent(fragment.account, workspace.workspace.guid, workspace.workspace.name),
            9738)
    }

    override fun createDiffCallback(oldList: List<WorkspaceDataObject>, newList: List<WorkspaceDataObject>): DiffUtil.Callback {
        return WorkspacesDiffCallback(oldList, newList)
    }

    /**
     * Every data row reports type 1, so createDataViewHolder can ignore viewType and always
     * inflate the same layout.
     */
    override fun getDataItemViewType(position: Int): Int {
        return 1
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val inView = inflater.inflate(R.layout.workspace_list_item, parent, false)
        return WorkspaceViewHolderItem(inView)
    }

    override fun bindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Throws ClassCastException if getItem returns anything other than a WorkspaceDataObject
        // for a data position.
        val workspaceDataObject = getItem(position) as WorkspaceDataObject

        if (holder is WorkspaceViewHolderItem) {
            holder.bind(workspaceDataObject, clickListener)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal inner class WorkspaceViewHolderItem constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val title = view.findViewById<TextView>(com.obnevio.evertask.R.id.title)
        private val shareIcon = view.findViewById<ImageView>(R.id.share_icon)
        private val onlyMeText = view.findViewById<TextView>(R.id.only_me_text)
        private val description = view.findViewById<TextView>(R.id.description)

        /**
         * Stays unset when the fragment had no context at construction time; bind checks
         * isInitialized and then skips the member-count text.
         */
        lateinit var plurr: PluralFormatter

        fun bind(data: WorkspaceDataObject, onClickListener: View.OnClickListener) {
            itemView.tag = data
            itemView.setOnClickListener(onClickListener)

            title.text = data.workspace.name
            // More than one member counts as shared. For example, memberCount 3 shows the share
            // icon and the formatted count with "N" = "3", while 1 or 0 shows the only-me text and
            // hides the description.
            if (data.memberCount > 1) {
                shareIcon.visibility = View.VISIBLE
                onlyMeText.visibility = View.GONE

                if (::plurr.isInitialized) {
                    description.text = plurr.format(R.string.plural_x_members, "N", data.memberCount.toString())
                }
                description.visibility = View.VISIBLE
            } else {
                shareIcon.visibility = View.GONE
                onlyMeText.visibility = View.VISIBLE

                description.visibility = View.GONE

            }
        }

        /**
         * Runs once per holder, after the view lookups above, so each new holder fetches its
         * formatter from the ServiceLocator.
         */
        init {
            fragment.context?.let {
                val pluralProvider = ServiceLocator.get(it, PluralFormatterProvider::class.java)
                plurr = pluralProvider.getFormatter()
            }
        }
    }

    class WorkspacesDiffCallback(private val oldList: List<WorkspaceDataObject>, private val newList: List<WorkspaceDataObject>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].workspace.guid == newList[newItemPosition].workspace.guid
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * DiffUtil calls this only for pairs whose guids already matched. Changes to fields other
         * than these four do not trigger a rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.noteCount == newItem.noteCount && oldItem.notebookCount == newItem.notebookCount &&
                    oldItem.workspace.name == newItem.workspace.name &&
                    oldItem.memberCount == newItem.memberCount
        }
    }
}
