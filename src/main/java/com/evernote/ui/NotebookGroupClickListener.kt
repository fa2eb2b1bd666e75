/*
 * A click toggles the group row's expanded state; the adapter, notebooks and position arguments
 * are accepted but not stored.
 */
package com.evernote.ui

import android.view.View

class NotebookGroupClickListener(
    adapter: NotebookPickerAdapter,
    notebooks: ExpandableNotebooks,
    position: Int,
    private val holder: NotebookGroupViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.toggleExpanded()
    }
}
