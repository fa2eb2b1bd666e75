/*
 * Form element that inflates its warning-text layout into itself on construction. bindWarningText
 * finds the inflated text field and copies the configured content into it, which works only
 * because init has already added that layout to this view.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.obnevio.evertask.R

/**
 * Displays some warning text configured by [FormDialogElementWarningText]
 */
class FormDialogWarningText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormElement(context, attrs, defStyleAttr) {
    init {
        FrameLayout.inflate(context, R.layout.ce_form_dialog_warning_text, this)
    }

    fun bindWarningText(warningText: FormDialogElementWarningText) {
        findViewById<TextView>(R.id.ce_warning_text_field).apply {
            text = warningText.content
        }
    }
}
