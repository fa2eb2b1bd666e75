package com.evernote.messaging.notesoverview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.evertask.R

/**
 * The list of people who shared notes or notebooks with the user (the shared-by filter): one row
 * per sender, their avatar and name. A null list shows no rows.
 */
class SharedByListAdapter(private val context: Context?, items: List<AttachmentSender>?) : BaseAdapter() {

    private var items: List<AttachmentSender> = items ?: emptyList()

    fun updateItems(newItems: List<AttachmentSender>?) {
        items = newItems ?: emptyList()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): AttachmentSender = items[position]

    override fun getItemId(position: Int): Long = items[position].userId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context ?: parent.context)
                .inflate(R.layout.shared_by_filter_item, parent, false)
        val sender = items[position]
        view.findViewById<TextView>(R.id.shared_by_name).text = sender.contactName
        view.findViewById<AvatarImageView>(R.id.shared_by_avatar).setAvatarUrl(sender.photoUrl)
        return view
    }
}
