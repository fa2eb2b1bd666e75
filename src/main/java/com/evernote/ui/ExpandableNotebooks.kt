package com.evernote.ui

/**
 * A selectable group: its own notebook (groupItem: a notebook, a workspace or a co-space) and
 * the notebooks inside it. The subtitle is always empty.
 */
class ExpandableNotebooks(
    title: String,

    val groupItem: NotebookItem?,

    items: List<NotebookItem>

) : ExpandableNotebookItem(title, "", items, null) {

    /** The group's own notebook; every group built by the picker has one. */
    val notebook: NotebookItem
        get() = groupItem!!
}
