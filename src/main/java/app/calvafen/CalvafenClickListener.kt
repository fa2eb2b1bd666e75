/*
 * Opens the offer's discount link when the offer image is tapped. It logs a click event, sends the
 * URL either through the in-app deep-link handler or to a web screen built with a cookie intent,
 * and then dismisses the offer dialog, whose dismiss listener clears the controller's stored
 * dialog and strategy.
 */
package app.calvafen

import android.app.Activity
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkHandler
import com.evernote.ui.WebActivity
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.util.AppComponents

internal class CalvafenClickListener constructor(
    private val strategy: WinbackOfferBaseStrategy,
    private val view: View,
    private val activity: Activity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CalvafenOfferController.trackClick("click")
        if (DeepLinkHandler.isSupportedUrl(strategy.discountUrl)) {
            activity.startActivity(
                DeepLinkHandler.getIntentForDeepLink(
                    AppComponents.accountManager().activeAccountOrDefault,
                    activity,
                    strategy.discountUrl
                )
            )
        } else {
            activity.startActivity(
                WebActivity.createCookieIntent(
                    activity,
                    Uri.parse(
                        strategy.discountUrl
                    ),
                    true,
                    true
                )
            )
        }
        // This runs after startActivity has been called, so the dialog closes once the target
        // screen has been requested.
        CalvafenOfferController.dismissDialog()
    }
}
