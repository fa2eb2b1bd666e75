/*
 * Tracks acceptance of the custom-template upsell, closes the dialog and opens the account's
 * upgrade page.
 */
package com.evernote.ui.note

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity

/**
 * "Upgrade" of the custom-template upsell dialog: opens the account's upgrade page.
 */
class TemplateUpgradeConfirmListener(private val fragment: CeNoteFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        Tracker.trackEvent("templates", "accept_upsell", "create_custom_template", 0L)
        dialog.dismiss()
        // A detached fragment has no activity, so the event is still tracked and the dialog
        // closed, but no page opens.
        val activity = fragment.activity ?: return
        fragment.startActivity(WebActivity.createUpgradeIntent(fragment.account, activity, null))
    }
}
