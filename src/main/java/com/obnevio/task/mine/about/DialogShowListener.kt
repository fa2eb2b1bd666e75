package com.obnevio.task.mine.about

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Makes the links in the dialog's message clickable once it is shown.
 */
internal class DialogShowListener(private val dialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface?) {
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
