package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the views a form dialog is built from, one per form element (text input, warning
 * text, ...); each inflates its own layout into itself.
 */
abstract class FormElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
