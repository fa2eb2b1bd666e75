/*
 * Reacts to the privacy dialog answer for QuickLoginActivity. Either answer marks the auth page as
 * not shown; refusing shows the mask view, agreeing hides it.
 */
package com.obnevio.cmicsso

import android.view.View
import com.obnevio.privacy.PrivacyDialogCallback

class QuickLoginPrivacyListener(
    private val activity: QuickLoginActivity
) : PrivacyDialogCallback {

    override fun onRefused() {
        QuickLoginActivity.setAuthPageShown(activity, false)
        QuickLoginActivity.getMaskView(activity)?.visibility = View.VISIBLE
    }

    override fun onAgreed() {
        QuickLoginActivity.setAuthPageShown(activity, false)
        QuickLoginActivity.getMaskView(activity)?.visibility = View.GONE
    }
}
