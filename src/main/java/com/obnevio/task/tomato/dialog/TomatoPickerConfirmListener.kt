/*
 * Reads the selected item as an Int, falling back to 0 if the index or the parse fails. Passes it
 * with the dialog to the callback, which must close the dialog itself because this listener never
 * dismisses.
 */
package com.obnevio.task.tomato.dialog

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

class TomatoPickerConfirmListener(
    private val dialog: TomatoPickerDialog,
    private val pickerView: PickerView
): View.OnClickListener {

    override fun onClick(v: View) {
        val value = try {
            dialog.config.items[pickerView.selectedIndex].toInt()
        } catch (ex: Throwable) {
            0
        }
        dialog.config.callback?.invoke(value, dialog)
    }

}
