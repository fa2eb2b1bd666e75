/*
 * Shows a two-button alert about a note's version history. Only the positive button does more than
 * close the dialog: it logs a tracking event tagged with the note guid, then opens the upgrade
 * page for the account.
 */
package versionhistory

import android.content.Context
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.evertask.R

/**
 * Tells an account without note versions that the note's history needs an upgrade, and offers
 * the account's upgrade page.
 */
class NoteVersionUpgradeDialog(
    private val context: Context?,
    private val noteGuid: String?,
    private val account: BaseAccount
) {

    fun show() {
        // With a null context, show does nothing: no dialog appears and no event is logged.
        val context = context ?: return
        ENAlertDialogBuilder(context)
            .setTitle(R.string.note_history_title)
            .setMessage(R.string.note_history_premium)
            .setPositiveButton(R.string.upgrade) { dialog, _ ->
                Tracker.trackEvent("RTE", "noteversion_upgrade", "note_id=$noteGuid", 0L)
                dialog.dismiss()
                context.startActivity(WebActivity.createUpgradeIntent(account, context, null))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
