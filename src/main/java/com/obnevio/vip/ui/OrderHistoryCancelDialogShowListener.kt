/*
 * Dialog show listener that recolors the held AlertDialog's negative and positive buttons with
 * colors resolved from the activity's resources. The buttons are styled in onShow, so the listener
 * only takes effect if it is attached before the dialog is shown.
 */
package com.obnevio.vip.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import androidx.core.content.ContextCompat
import com.obnevio.evertask.R

class OrderHistoryCancelDialogShowListener(
    private val activity: OrderHistoryActivity,
    private val dialog: AlertDialog
) :
    DialogInterface.OnShowListener {

    override fun onShow(d: DialogInterface?) {
        // The buttons are looked up on the held dialog, not on the d argument; getButton returns
        // null when no such button exists, hence the safe calls.
        val btnNo = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val btnYes = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        btnNo?.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.color_dialog_cancel_subscribe_btn_negative
            )
        )
        btnYes?.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.color_dialog_cancel_subscribe_btn_positive
            )
        )
    }
}
