package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.evertask.R

/**
 * A reminder row (redesign_reminder_item): check box, title and date. The adapter uses the
 * fields; the getters are for Java callers.
 */
class ReminderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    // Fields (no Kotlin getters), so the Java-style getters below do not clash with them.
    @JvmField
    val checkBox: ImageView = v.findViewById(R.id.reminder_checkbox)
    @JvmField
    val titleView: TextView = v.findViewById(R.id.reminder_title)
    @JvmField
    val dateView: TextView = v.findViewById(R.id.reminder_date)

    fun getCheckBox(): ImageView? {
        return checkBox
    }

    fun getDateView(): TextView? {
        return dateView
    }

    fun getTitleView(): TextView? {
        return titleView
    }
}
