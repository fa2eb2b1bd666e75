/*
 * When the network is unavailable and the account is either invalid or valid in the China region,
 * a tap opens PrivacyActivity with type 1, the bundled privacy text. Every other case opens a
 * browser URL: a fixed legal page when an active account fails ApiHelpers.isCurrentAccountEnabled,
 * or otherwise marketingUrl with the evertime privacy path appended.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import org.jetbrains.anko.info
import util.ApiHelpers

/**
 * A ClickableSpan which shows the privacy terms, either in [PrivacyActivity]
 * or in a browser.
 */
class PrivacyTermsSpan(private val dialog: PrivacyDialog, private val marketingUrl: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Offline with a valid account outside the China region still falls through to the
        // browser.
        if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
            if (!AppComponents.accountManager().account.isValid()) {
                PrivacyActivity.launch(dialog.context, 1)
                return
            }
            if (AppComponents.accountManager().account.isValid() && AppComponents.accountManager().account.info().isChinaRegion) {
                PrivacyActivity.launch(dialog.context, 1)
                return
            }
        }
        val url: String?
        url = if (AppComponents.accountManager().hasActiveAccount() && !ApiHelpers.isCurrentAccountEnabled()) {
            "https://www.notes.example/en/legal-privacy/"
        } else {
            "$marketingUrl/legal-privacy/evertime/"
        }
        dialog.info(url)
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        dialog.context.startActivity(intent)
    }


}
