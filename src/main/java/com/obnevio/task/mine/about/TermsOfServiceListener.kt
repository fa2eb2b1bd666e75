/*
 * Opens the terms of service page for the fragment's account in the in-app web screen and records
 * a tracking event for the view.
 */
package com.obnevio.task.mine.about

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.constants.WebUrls
import com.evernote.ui.WebActivity

/**
 * Open [WebActivity] to show terms of service.
 */
internal class TermsOfServiceListener(private val fragment: ProfileAboutFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.mActivity
        // The terms URL is derived from the account's web prefix, so each account's service host
        // decides which page is shown.
        val intent = WebActivity.createBasicIntent(
            context, Uri.parse(
                WebUrls.getTermsUrl(
                    fragment.account.info().webPrefixUrl
                )
            )
        )
        fragment.mActivity.startActivity(intent)
        // Logged under settings and support, unlike the privacy view, which is logged under legal.
        Tracker.trackEvent(
            "settings",
            "support",
            "view_terms_service",
            0
        )
    }
}
