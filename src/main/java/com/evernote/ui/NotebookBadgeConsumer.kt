package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

/** Shows a count (note count of a notebook row) in the row's right-hand text. */
class NotebookBadgeConsumer<T>(private val holder: NotebookViewHolder) : Consumer<T> {

    override fun accept(valueT: T) {
        // Any Number is accepted and truncated to an Int; zero or negative hides the badge.
        val valueInt = (valueT as Number).toInt()
        if (valueInt > 0) {
            holder.extra.text = valueInt.toString()
            holder.extra.visibility = View.VISIBLE
        } else {
            holder.extra.visibility = View.GONE
        }
    }

}
