/*
 * Declares a one-method listener that receives the resolved file URL on success.
 */
package app.editor

interface SuccessCallback {
    fun onSuccess(ceFileUrl: String)
}
