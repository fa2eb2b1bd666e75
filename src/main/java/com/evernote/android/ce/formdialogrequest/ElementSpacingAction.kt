package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.obnevio.evertask.R

/**
 * Handles the adding of [FormElement] to the parent container view, while also adding spacing
 * to the view if it isn't the first view added.
 */
internal class ElementSpacingAction(
    private val index: Int,
    private val context: Context,
    private val parentView: ViewGroup
) : (FormElement) -> Unit {

    override fun invoke(view: FormElement) {
        parentView.addView(view)
        // Spacing goes on the top margin only for elements after the first, so the first sits
        // flush with the container top. Margins are set after addView, when layoutParams exists;
        // non-margin params get no spacing.
        if (index != 0) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                0,
                context.resources.getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing),
                0,
                0
            )
        }
    }
}
