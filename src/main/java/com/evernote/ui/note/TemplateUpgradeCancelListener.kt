package com.evernote.ui.note

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker

/**
 * Cancel of the custom-template upsell dialog: closes it; the note stays as it is.
 */
class TemplateUpgradeCancelListener(private val fragment: CeNoteFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        Tracker.trackEvent("templates", "dismiss_upsell", "create_custom_template", 0L)
        dialog.dismiss()
    }
}
