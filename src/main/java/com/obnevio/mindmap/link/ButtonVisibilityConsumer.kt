/*
 * Toggles the clear and insert buttons of the insert-link dialog on each after-text-change event
 * of its search field.
 */
package com.obnevio.mindmap.link

import android.util.Patterns
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.obnevio.evertask.R
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

internal class ButtonVisibilityConsumer<T>(private val dialog: InsertLinkDialogManager.InsertLinkDialog) : io.reactivex.functions.Consumer<T> {
    override fun accept(t: T) {
        val event = t as TextViewAfterTextChangeEvent
        dialog.findViewById<ImageView>(R.id.iv_clear)?.run {
            // The clear icon shows whenever the field holds any text.
            isVisible = !event.editable().isNullOrEmpty()
        }
        dialog.findViewById<TextView>(R.id.tv_insert)?.run {
            val link: String = event.editable().toString()
            // Insert shows only for text that matches the platform web-URL pattern or that
            // isNoteUrl accepts, so an empty field hides it.
            isVisible = (link.isNullOrEmpty().not() && Patterns.WEB_URL.matcher(link).matches())
                || dialog.isNoteUrl(link)
        }
    }
}
