/*
 * Sorts the elements, makes and binds a view for each supported kind, and passes each view with a
 * running index to ElementSpacingAction, which places it in the container.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.widget.LinearLayout
import com.evernote.android.ce.binding.FormDialogElement
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.evertask.R
import logging.Logger2
import javax.inject.Inject

/**
 * Builds the views of a form dialog's elements, in their sort order, into the container (with
 * the spacing between them). Element kinds without a view are left out.
 */
class FormElementToViewConverter @Inject constructor() {

    fun convert(context: Context, elements: List<FormDialogElement>, container: LinearLayout) {
        // Counts added views only. For sorted elements [input, unknown, warning], the input gets
        // index 0 and the warning gets 1, because a skipped element never reaches the increment.
        var index = 0
        elements.sortedWith(SortOrderComparator()).forEach { element ->
            val view: FormElement = when (element) {
                is FormDialogElementTextInput -> FormDialogTextInput(context).also { input ->
                    input.id = element.id
                    (input.getChildAt(0) as? TextInputLayout)?.hint = element.label
                    // The hint goes on the layout's first child when it is a TextInputLayout, and
                    // the initial value goes on the edit text found by id. Either step is skipped
                    // when its view is absent.
                    input.findViewById<TextInputEditText>(R.id.text_input_edit_text)?.setText(element.initialValue)
                }
                is FormDialogElementWarningText -> FormDialogWarningText(context).also { it.bindWarningText(element) }
                else -> {
                    Logger2.w("Form element without a view: $element")
                    // Ends only this element's lambda, so the remaining elements are still
                    // converted.
                    return@forEach
                }
            }
            ElementSpacingAction(index++, context, container).invoke(view)
        }
    }
}
