/*
 * Supplies privilege pages to a RecyclerView-based pager. updatePrivileges replaces the whole
 * backing list and redraws, and onCreateViewHolder inflates the page layout. onBindViewHolder maps
 * a position onto the list with a modulo, then fills the image, title, description and free badge.
 * Positions past the end of the list therefore reuse items in a cycle.
 */
package com.obnevio.vip.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.privilege2.PrivilegeItem
import com.obnevio.evertask.R

class PrivilegePagerAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds its own copy of the items from the last updatePrivileges call, so later changes to the
     * caller's list are not seen.
     */
    private val privileges = mutableListOf<PrivilegeItem>()

    class PrivilegePagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.privilege_image)
        val title = itemView.findViewById<TextView>(R.id.privilege_title)
        val desc = itemView.findViewById<TextView>(R.id.privilege_desc)
        val freeBadge = itemView.findViewById<View>(R.id.privilege_free)
    }

    /**
     * Redraws everything, since the list is replaced wholesale and no item diffing is done.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updatePrivileges(list: List<PrivilegeItem>) {
        privileges.clear()
        privileges.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return privileges.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_privilege_pager, parent, false)
        return PrivilegePagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val privilegePagerViewHolder = holder as PrivilegePagerViewHolder
        // Wraps the position into the list; for example, position 7 with 3 privileges binds index
        // 1.
        val index = position % privileges.size
        if (privileges.size == 0 || privileges.size <= index) {
            return
        }
        val privilege = privileges[index]
        privilegePagerViewHolder.image.setImageResource(privilege.imageResId)
        privilegePagerViewHolder.title.setText(privilege.title)
        privilegePagerViewHolder.desc.setText(privilege.desc)
        // The badge is shown only for items that are currently free. Otherwise it is set to GONE,
        // so it takes no space.
        if (privilege.freeForNow) {
            privilegePagerViewHolder.freeBadge.visibility = View.VISIBLE
        } else {
            privilegePagerViewHolder.freeBadge.visibility = View.GONE
        }
    }

}
