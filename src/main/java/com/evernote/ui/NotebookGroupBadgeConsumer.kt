package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

/** Shows a count (members of a shared group) in a group row's right-hand text. */
class NotebookGroupBadgeConsumer<T>(private val holder: NotebookGroupViewHolder) : Consumer<T> {

    override fun accept(valueT: T) {
        // Any Number is accepted and truncated to an Int; zero or negative hides the count.
        val valueInt = (valueT as Number).toInt()
        if (valueInt > 0) {
            holder.extra.text = valueInt.toString()
            holder.extra.visibility = View.VISIBLE
        } else {
            holder.extra.visibility = View.GONE
        }
    }

}
