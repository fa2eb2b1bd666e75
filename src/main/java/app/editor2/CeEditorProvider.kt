/*
 * Gives callers a CeEditor builder to configure and build an editor.
 */
package app.editor2

interface CeEditorProvider {

    fun getBuilder(): CeEditor.CeEditorBuilder
}
