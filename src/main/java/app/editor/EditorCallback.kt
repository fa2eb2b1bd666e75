/*
 * Receives an editor load's result: a location string on success, otherwise a bare error.
 */
package app.editor

interface EditorCallback {
    fun onSuccess(path: String)
    fun onError()
}
