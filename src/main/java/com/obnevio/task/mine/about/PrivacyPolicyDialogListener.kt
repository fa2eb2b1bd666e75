/*
 * Builds a confirmation dialog for sending the activity log, with a message that embeds the
 * privacy policy address. Confirming hands off to the log sender and cancelling only closes the
 * dialog.
 */
package com.obnevio.task.mine.about

import android.text.Html
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.constants.WebUrls
import com.obnevio.evertask.R

/**
 * Asks for confirmation before sending the activity log.
 */
internal class PrivacyPolicyDialogListener(private val fragment: ProfileAboutFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val layout = ProfileAboutFragment.DEFAULT_VALUE
        // The localized message is a format string whose placeholder receives the privacy URL
        // built from the account's web prefix; the result is parsed as HTML.
        val msg = String.format(
            fragment.getString(R.string.privacy_policy_msg),
            WebUrls.getPrivacyUrl(fragment.account.info().webPrefixUrl)
        )
        // Not cancelable, so back or outside taps do not close it; only the two buttons do.
        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.activity_log)
            .setMessage(Html.fromHtml(msg))
            .setCancelable(false)
            .setPositiveButton(R.string.ok, SendLogListener(fragment))
            .setNegativeButton(R.string.cancel, CancelDismissListener)
            .create()
        // Registered before show() so it is in place when the dialog first appears.
        dialog.setOnShowListener(DialogShowListener(dialog))
        dialog.show()
    }
}
