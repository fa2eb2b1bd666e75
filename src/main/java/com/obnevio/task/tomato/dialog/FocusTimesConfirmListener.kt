/*
 * On a click, reads the picker's selected item as an Int, passes it to the config callback if one
 * is set, then closes the dialog; a non-numeric item makes toInt throw before the dismiss.
 */
package com.obnevio.task.tomato.dialog

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

class FocusTimesConfirmListener(
    private val dialog: FocusTimesPickerDialog,
    private val pickerView: PickerView
): View.OnClickListener {

    override fun onClick(v: View) {
        dialog.config.callback?.invoke(dialog.config.items[pickerView.selectedIndex].toInt())
        dialog.dismissAllowingStateLoss()
    }

}
