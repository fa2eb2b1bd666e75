/*
 * Notebook kinds, each paired with an integer code.
 */
package app.model.enums

enum class NotebookKind(val value: Int) {
    LINKED_NOTEBOOK(0),
    BUSINESS(1),
    ;

    companion object {
        private val lookup = enumValues<NotebookKind>().associateBy { it.value }
    }
}
