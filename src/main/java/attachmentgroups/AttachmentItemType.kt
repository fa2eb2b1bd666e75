package attachmentgroups

/**
 * The kinds of rows of the shared-with-me list: a group header, a shared note, a shared notebook.
 * [viewType] is the number app.util2.Utils.getViewType gives for the row.
 */
enum class AttachmentItemType(val viewType: Int) {
    HEADER(1),
    NOTE(2),
    NOTEBOOK(3);

    companion object {
        @JvmStatic
        fun fromViewType(viewType: Int): AttachmentItemType = values().firstOrNull { it.viewType == viewType } ?: HEADER
    }
}
