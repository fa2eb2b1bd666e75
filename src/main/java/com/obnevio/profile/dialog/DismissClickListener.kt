/*
 * Closes the given NoteErrorDialog whatever button or index triggered the click.
 */
package com.obnevio.profile.dialog

import android.content.DialogInterface
import app.dialog2.NoteErrorDialog

class DismissClickListener(private val dialog: NoteErrorDialog) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialog.dismiss()
    }

}
