/*
 * Builds a focusable popup holding a vertical list with one row per entry in OPTIONS. The row
 * whose level equals currentPriority is marked selected and fully opaque. A tap on any row
 * dismisses the popup and then passes that row's level to onChosen. The PopupWindow is built once
 * in init and reused by show, dismiss and isShowing; show measures the list first so it can place
 * it above the anchor, and showAtAnchor simply forwards to show.
 */
package com.evernote.task.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.obnevio.evertask.R

/**
 * Popup list of the four task priorities (3 high, 2 medium, 1 low, 0 none); the current one is
 * marked, and a tap reports the chosen level and closes the popup.
 */
class PriorityPopup(
    context: Context?,
    private val currentPriority: Int,
    private val onChosen: (Int) -> Any?
) {
    private val popupWindow: PopupWindow

    init {
        // The constructor accepts a null context, but a null one fails here with
        // IllegalArgumentException before any view is built.
        val ctx = requireNotNull(context) { "PriorityPopup needs a context" }
        val density = ctx.resources.displayMetrics.density
        // 12 dp in pixels, e.g. 36 px at density 3; rows use twice this value as their horizontal
        // padding.
        val padding = (12 * density).toInt()
        val list = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        popupWindow = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The transparent background drawable lets outside touches close the popup together with
        // isOutsideTouchable.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        OPTIONS.forEach { (level, title, icon) ->
            list.addView(TextView(ctx).apply {
                text = ctx.getString(title)
                setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                compoundDrawablePadding = padding
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding * 2, padding, padding * 2, padding)
                isSelected = level == currentPriority
                // Rows other than the current priority are dimmed to 70% opacity.
                alpha = if (level == currentPriority) 1f else 0.7f
                setOnClickListener {
                    // The popup is closed before onChosen runs, so the callback already sees it as
                    // not showing.
                    popupWindow.dismiss()
                    onChosen(level)
                }
            })
        }
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing

    fun dismiss() {
        popupWindow.dismiss()
    }

    /** Shows the list above the anchor when above is true, below it otherwise. */
    fun show(anchor: View, above: Boolean) {
        val content = popupWindow.contentView
        // UNSPECIFIED lets measuredHeight hold the list's full natural height, even before the
        // popup has ever been shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Example: anchor 120 px tall, list 400 px gives yOffset -520, so the list moves from the
        // anchor's bottom edge to end exactly at its top edge.
        val yOffset = if (above) -(anchor.height + content.measuredHeight) else 0
        popupWindow.showAsDropDown(anchor, 0, yOffset)
    }

    fun showAtAnchor(anchor: View, above: Boolean) = show(anchor, above)

    private companion object {
        // Display order is top to bottom, highest first; each Triple holds the level, its title
        // string and its icon.
        val OPTIONS = listOf(
            Triple(3, R.string.matrix_high_priority_title, R.drawable.ic_new_task_priority_high),
            Triple(2, R.string.matrix_medium_priority_title, R.drawable.ic_new_task_priority_medium),
            Triple(1, R.string.matrix_low_priority_title, R.drawable.ic_new_task_priority_low),
            Triple(0, R.string.matrix_no_priority_title, R.drawable.ic_new_task_priority_none)
        )
    }
}
