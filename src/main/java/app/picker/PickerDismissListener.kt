/*
 * Forwards every popup dismissal, whatever caused it, to the optional onDismissed callback.
 */
package app.picker

import android.widget.PopupWindow

internal class PickerDismissListener(private val owner: DatePickerPopup) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.onDismissed?.invoke()
    }
}
