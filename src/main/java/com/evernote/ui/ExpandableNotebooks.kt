package com.evernote.ui

/**
 * groupItem is optional; the subtitle is always empty.
 */
class ExpandableNotebooks(
    title: String,

    public val groupItem: NotebookItem?,

    items: MutableList<NotebookItem>

) : ExpandableNotebookItem(title, "", items, null)
