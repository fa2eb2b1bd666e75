/*
 * Handles the result of UpgradeUrlTask's session check on the activity's handler. With valid
 * authentication it opens the upgrade page through loadUrlWithAuth. On authentication failure it
 * logs an error and shows dialog 2. Nothing happens if the activity is finishing.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.constants.WebUrls
import com.evernote.util.PreferenceHelper
import com.obnevio.evertask.R

class UpgradeDialogRunnable(private val task: UpgradeUrlTask, private val authFailed: Boolean) : Runnable {

    override fun run() {
        if (task.activity.isFinishing) {
            return
        }
        if (!authFailed) {
            var dialogTitle = ""
            // The title is chosen from the item codes found in the URL. Because the premium loop
            // runs second, a URL with both a plus and a premium code gets the premium title, and a
            // URL with neither keeps an empty title.
            for (ipc in WebActivity.PLUS_ITEM_CODES) {
                if (task.url.contains(ipc)) {
                    dialogTitle = task.activity.resources.getString(R.string.upgrade_to_plus_title)
                    break
                }
            }
            for (ipc in WebActivity.PREMIUM_ITEM_CODES) {
                if (task.url.contains(ipc)) {
                    dialogTitle = task.activity.resources.getString(R.string.upgrade_to_premium_title)
                    break
                }
            }
            // Query parameters are appended in this order; for example, "upgrade?x=1" becomes
            // "upgrade?x=1&origin=evernote-android", then "&offer=..." if a value is stored, then
            // "&layout=" with the platform name.
            val urlBuilder = Uri.parse(task.url)
                .buildUpon()
                .appendQueryParameter("origin", Uri.encode("evernote-android"))
            val offer = PreferenceHelper.getStringPreference(task.activity, "action.tracker.upgrade_to_premium")
            // The offer parameter is added only when the tracker preference holds a value.
            if (offer != null) {
                urlBuilder.appendQueryParameter("offer", offer)
            }
            urlBuilder.appendQueryParameter("layout", WebUrls.getPlatformName())
            task.activity.loadUrlWithAuth(dialogTitle, urlBuilder.toString(), "WebUpgrade")
        } else {
            WebActivity.LOGGER.error("WebActivity: authentication error", null)
            task.activity.betterShowDialog(2)
        }
    }
}
