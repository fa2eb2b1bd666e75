/*
 * When the network is unavailable and the account is either invalid or valid in the China region,
 * a tap opens PrivacyActivity with type 0, the bundled service terms. Otherwise the URL comes from
 * WebUrls.getTermsUrl(marketingUrl), is logged through the dialog's logger, and is opened with
 * ACTION_VIEW.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.WebUrls
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import org.jetbrains.anko.info

/**
 * A ClickableSpan which shows the service terms, either in [PrivacyActivity]
 * or in a browser.
 */
class ServiceTermsSpan(private val dialog: PrivacyDialog, private val marketingUrl: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
            if (!AppComponents.accountManager().account.isValid()) {
                PrivacyActivity.launch(dialog.context, 0)
                return
            }
            if (AppComponents.accountManager().account.isValid() && AppComponents.accountManager().account.info().isChinaRegion) {
                PrivacyActivity.launch(dialog.context, 0)
                return
            }
        }
        val url = WebUrls.getTermsUrl(marketingUrl)
        dialog.info(url)
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        dialog.context.startActivity(intent)
    }

}
