/*
 * Intents a view can send to the presenter; the presenter acts only on ConfirmIntent.
 */
package workspace

internal sealed class LeaveIntent {

    object ConfirmIntent : LeaveIntent()
}
