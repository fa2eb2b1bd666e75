package com.evernote.ui

import android.graphics.drawable.Drawable

/**
 * One group of the notebook picker list: a title row (header, workspace, co-space or single
 * notebook) with the notebooks listed under it while the group is expanded.
 */
open class ExpandableNotebookItem(
    val title: String,
    val subtitle: String,
    val items: List<NotebookItem>,
    val icon: Drawable?
) {
    /** Whether the children are shown; only groups with children can be expanded. */
    var expanded: Boolean = false
}
