/*
 * Shows Privilege entries, each as one text view with its title string and its icon drawn above
 * the text, and passes item clicks to an optional listener. setPrivileges replaces the whole list
 * and redraws every row. The listener is set through setOnPrivilegeClickListener, and the per-item
 * click handler reads it back.
 */
package com.obnevio.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.privilege.Privilege
import com.obnevio.evertask.R

class PrivilegeListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnPrivilegeClickListener {
        fun onPrivilegeClick(privilege: Int)
    }

    /**
     * setPrivileges copies the elements into this list, so later changes to the caller's list do
     * not change what is shown.
     */
    private var privileges: MutableList<Privilege> = ArrayList<Privilege>()

    class PrivilegesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById<TextView>(R.id.item_privilege_tv)
    }

    // Read by the item click handler to dispatch clicks
    var listener: OnPrivilegeClickListener? = null
        private set

    fun setPrivileges(privileges: List<Privilege>) {
        this.privileges.clear()
        this.privileges.addAll(privileges)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return privileges.size
    }

    fun setOnPrivilegeClickListener(listener: OnPrivilegeClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PrivilegesViewHolder
        val privilege = privileges[position]

        viewHolder.textView.text = context.getString(privilege.titleId)
        val drawable = context.getDrawable(privilege.iconId)
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        // The handler captures the position at bind time; each rebind installs a new handler with
        // the current position.
        viewHolder.itemView.setOnClickListener(PrivilegeClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return PrivilegesViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_privilege, parent, false)
        )
    }
}
