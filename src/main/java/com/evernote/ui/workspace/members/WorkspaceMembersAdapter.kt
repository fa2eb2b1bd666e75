/*
 * Shows workspace members as read-only rows, each with an avatar, a name worded as self or other,
 * an email and a disabled privilege spinner. The list is replaced in one of two ways. setViewers
 * replaces it silently, before the adapter is attached. The list-taking notifyDataSetChanged
 * computes a DiffUtil diff between the old and new lists and dispatches row-level updates.
 */
package com.evernote.ui.workspace.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.BaseAccount
import com.evernote.sharing.PermissionsSpinnerAdapter
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.evertask.R
import types.WorkspacePrivilege

class WorkspaceMembersAdapter(private val account: BaseAccount, viewers: List<Avatar>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    class MembersViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Every view is looked up with !!, so a row layout missing any of these ids throws when
         * the holder is built.
         */
        private val avatar: AvatarImageView = view.findViewById<AvatarImageView>(R.id.avatar)!!
        private val name: TextView = view.findViewById<TextView>(R.id.name)!!
        private val email: TextView = view.findViewById<TextView>(R.id.email)!!
        private val permissionsSpinner: Spinner = view.findViewById<Spinner>(R.id.permissions_spinner)!!
        private val permissionsPending: TextView = view.findViewById<TextView>(R.id.permissions_pending)!!
        private val horizontalRule: View = view.findViewById<View>(R.id.horizontal_rule)!!
        init {
            val spinnerAdapter = PermissionsSpinnerAdapter(view.context, true)
            spinnerAdapter.setSpinner(permissionsSpinner)
            permissionsSpinner.adapter = spinnerAdapter
        }

        fun bind(account: BaseAccount, viewer: Avatar, position: Int){
            val context = itemView.context
            avatar.loadAvatar(viewer.photoUrl)

            // The signed-in account's own entry gets the self wording, matched by user id.
            if(viewer.userId == account.userId)
                name.text = context.getString(R.string.member_self,viewer.name)
            else
                name.text = context.getString(R.string.member_other,viewer.name)
            // The name text is formatted even when the name is null; in that case the view is
            // hidden instead.
            name.visibility = if (viewer.name != null) View.VISIBLE else View.GONE
            email.text = viewer.email
            email.visibility = if (viewer.email != null) View.VISIBLE else View.GONE

            // Only privileges from READ to EDIT_AND_MANAGE inclusive show a spinner. The selected
            // index is the privilege value minus one, so privilege 2 selects index 1.
            if(viewer.privilege >= WorkspacePrivilege.READ.value &&
                    viewer.privilege <= WorkspacePrivilege.EDIT_AND_MANAGE.value) {
                permissionsSpinner.visibility = View.VISIBLE
                permissionsSpinner.setSelection(viewer.privilege - 1)
            } else {
                permissionsSpinner.visibility = View.GONE
            }

            // Rows only display privileges: the spinner is always disabled and the pending label
            // is always hidden.
            permissionsSpinner.isEnabled = false
            permissionsPending.visibility = View.GONE
            horizontalRule.visibility = if(position == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    private var viewers: List<Avatar> = viewers

    fun notifyDataSetChanged(newViewers: List<Avatar>){
        // The old list is captured before the field is replaced. The field is updated before
        // dispatch, so rebinds triggered by the diff read the new list.
        val thisViewers = this.viewers
        this.viewers = newViewers
        // Move detection is on (the true argument), so reordered members are dispatched as moves
        // rather than as removals and insertions.
        val diffResult = DiffUtil.calculateDiff(object: DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return thisViewers[oldItemPosition].userId == newViewers[newItemPosition].userId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Position zero is part of content equality because bind hides the rule only on
                // the first row. A row moving into or out of first place must therefore be
                // rebound.
                return thisViewers[oldItemPosition].userId == newViewers[newItemPosition].userId &&
                        (oldItemPosition == 0) == (newItemPosition == 0) &&
                        thisViewers[oldItemPosition].photoUrl == newViewers[newItemPosition].photoUrl &&
                        thisViewers[oldItemPosition].privilege == newViewers[newItemPosition].privilege &&
                        thisViewers[oldItemPosition].name == newViewers[newItemPosition].name &&
                        thisViewers[oldItemPosition].email == newViewers[newItemPosition].email
            }

            override fun getOldListSize() = thisViewers.size

            override fun getNewListSize() = newViewers.size
        }, true)
        diffResult.dispatchUpdatesTo(this)
    }

    fun setViewers(newViewers: List<Avatar>) {
        // Replaces the list without notifying; the fragment calls this only before attaching the
        // adapter.
        this.viewers = newViewers
    }

    override fun getItemCount() = viewers.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MembersViewHolder).bind(account, viewers[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = MembersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sharing_access_row,  parent, false))

}
