/*
 * Starts sign-out with a confirmation dialog whose wording depends on pending local work; yes goes
 * to SignOutConfirmListener and no does nothing.
 */
package com.obnevio.task.mine.info

import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R

internal class LogoutClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // With a null activity only showDialog is skipped; the confirmation dialog below is still
        // built and shown.
        val activity: EvernoteFragmentActivity? = fragment.mActivity as EvernoteFragmentActivity?
        activity?.showDialog(901)
        fragment.apply {
            val noteHelper = account.notes()
            // The stronger warning is picked when any note is unsynced or search indexing is
            // running, e.g. an unsynced count of 2 selects sign_out_conf_unsync_notes.
            val message = if (noteHelper.unsyncedNoteCount > 0 || account.info().isSearchIndexingInProgress) {
                R.string.sign_out_conf_unsync_notes
            } else {
                R.string.sign_out_conf
            }
            val ctx = hostActivity
            val mainSettingsDialogStyle = R.style.StandardDialogTheme
            AlertDialog.Builder(
                ContextThemeWrapper(
                    ctx,
                    mainSettingsDialogStyle
                )
            )
                .setMessage(message)
                .setTitle(R.string.sign_out)
                .setPositiveButton(R.string.yes, SignOutConfirmListener(this))
                .setNegativeButton(R.string.no, NoOpDialogListener)
                .create()
                .show()
        }
    }
}
