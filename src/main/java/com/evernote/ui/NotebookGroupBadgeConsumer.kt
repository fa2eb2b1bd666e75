/*
 * Shows a count in a notebook group row's description together with the share icon, and hides both
 * when the count is zero or negative. Any Number is accepted and truncated to Int, so 2.7 shows
 * "2" and 0.5 hides the badge.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

class NotebookGroupBadgeConsumer<T>(private val holder: NotebookGroupViewHolder) : Consumer<T> {

    override fun accept(valueT: T) {
        val valueInt = (valueT as Number).toInt()
        if (valueInt > 0) {
            holder.description.text = valueInt.toString()
            holder.shareIcon.visibility = View.VISIBLE
            holder.description.visibility = View.VISIBLE
        } else {
            holder.shareIcon.visibility = View.GONE
            holder.description.visibility = View.GONE
        }
    }

}
