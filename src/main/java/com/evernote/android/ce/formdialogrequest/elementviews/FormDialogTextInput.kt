/*
 * Form element that inflates the text-input layout into itself when constructed and carries a
 * string id, which must be assigned before anything reads it.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obnevio.evertask.R

class FormDialogTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormElement(context, attrs, defStyleAttr) {
    init {
        FrameLayout.inflate(context, R.layout.ce_form_dialog_text_input, this)
    }

    lateinit var id: String
}
