/*
 * Holds the title view of a reminder-list section header. The view is looked up once, when the
 * holder is created.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

/**
 * Header item.
 */
class ReminderHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView= view.findViewById(R.id.reminder_list_header_title)


}
