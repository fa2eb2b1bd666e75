/*
 * Opens the privacy policy page for the fragment's account in the in-app web screen and records a
 * tracking event for the view.
 */
package com.obnevio.task.mine.about

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.constants.WebUrls
import com.evernote.ui.WebActivity

/**
 * Open [WebActivity] to show privacy url.
 */
internal class PrivacyPolicyListener(private val fragment: ProfileAboutFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.mActivity
        val intent = WebActivity.createBasicIntent(
            context, Uri.parse(
                WebUrls.getPrivacyUrl(
                    fragment.account.info().webPrefixUrl
                )
            )
        )
        fragment.mActivity.startActivity(intent)
        // The event is recorded after the web screen is started, under the settings category with
        // the legal action.
        Tracker.trackEvent(
            "settings", "legal",
            "view_privacy_policy", 0
        )
    }
}
