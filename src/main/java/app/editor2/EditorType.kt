/*
 * Lists the editor kinds: UNO, SUPERNOTE and NONE.
 */
package app.editor2

enum class EditorType {
    UNO,
    SUPERNOTE,
    NONE
}
