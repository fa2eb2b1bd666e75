/*
 * Handles a tap on the other-login control of QuickLoginActivity. It clears the
 * WeChat-from-one-click flag, sets the bob-landing flag and shows the back image. It then has the
 * activity finish the auth screen, hide its progress and log a tracking event.
 */
package com.obnevio.cmicsso

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.landing.LandingActivity

internal class OtherLoginClickListener(
    private val activity: QuickLoginActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        LandingActivity.isWechatLoginFromOneClick = false
        QuickLoginActivity.setBobLanding(activity, true)
        QuickLoginActivity.getBackImg(activity).visibility = View.VISIBLE
        QuickLoginActivity.invokeFinishAuthActivity(activity)
        QuickLoginActivity.invokeHideGenericProgress(activity)
        Tracker.trackEvent("one_step", "click_other_button", " ", null)
    }
}
