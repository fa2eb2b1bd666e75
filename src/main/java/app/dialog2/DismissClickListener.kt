/*
 * Button listener that dismisses the given NoteErrorDialog on any click, whichever button was
 * pressed.
 */
package app.dialog2

import android.content.DialogInterface

internal class DismissClickListener(private val dialog: NoteErrorDialog) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialog.dismiss()
    }
}
