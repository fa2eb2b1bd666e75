package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.evertask.R

/**
 * Each view lookup is nullable, so a row layout missing one of these ids gives a null from the
 * matching getter.
 */
class ReminderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    private val checkBox = v.findViewById<ImageView?>(R.id.reminder_checkbox)
    val titleView = v.findViewById<TextView?>(R.id.reminder_title)
    val dateView = v.findViewById<TextView?>(R.id.reminder_date)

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
