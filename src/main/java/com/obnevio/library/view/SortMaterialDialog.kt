/*
 * Builds one padded text row for each SortOrder and marks the row of the current order as
 * selected. A tap passes that row's order to the listener and then closes the dialog, so the
 * caller gets the choice only through the listener.
 */
package com.obnevio.library.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import library.ui.SortOrder

/**
 * The library's sort choice: one row per sort order, the current one selected; a tap hands the
 * order to the listener and closes the dialog.
 */
internal class SortMaterialDialog(
    context: Context,
    private val current: SortOrder,
    private val listener: OnSortSelectedListener
) : Dialog(context) {

    interface OnSortSelectedListener {
        fun onSortSelected(view: View, sortOrder: SortOrder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        // The 16 dp padding is converted to pixels; at density 2.0 each side gets 32 px.
        val padding = (16 * density).toInt()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (order in SortOrder.values()) {
            val row = TextView(context)
            row.setText(order.resId)
            row.setPadding(padding, padding, padding, padding)
            // Only one row is selected, because current is itself one of the enum's values.
            row.isSelected = order == current
            row.setOnClickListener {
                // The listener runs before dismiss(), so it is called while the dialog is still
                // showing.
                listener.onSortSelected(it, order)
                dismiss()
            }
            list.addView(row)
        }
        setContentView(list)
    }
}
