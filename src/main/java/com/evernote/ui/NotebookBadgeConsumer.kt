package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

class NotebookBadgeConsumer<T>(private val holder: NotebookViewHolder) : Consumer<T> {

    override fun accept(valueT: T) {
        // Any Number is accepted and truncated to an Int; zero or negative hides the badge.
        val valueInt = (valueT as Number).toInt()
        if (valueInt > 0) {
            holder.countText.text = valueInt.toString()
            holder.countIcon.visibility = View.VISIBLE
            holder.countText.visibility = View.VISIBLE
        } else {
            holder.countIcon.visibility = View.GONE
            holder.countText.visibility = View.GONE
        }
    }

}
