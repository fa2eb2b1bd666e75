/*
 * Handles a tap on the activation-code row by logging a tracking event for the profile page, then
 * opening an in-app web page for redeeming a code.
 */
package com.obnevio.task.mine.info

import android.net.Uri
import android.view.View
import app.tracking.TrackingParamKey
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents

internal class ActivationCodeClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val map: HashMap<TrackingParamKey, String> = HashMap()
        map[TrackingParamKey.PAGE] = "profile"
        map[TrackingParamKey.APP_CLIENT] = "task_app_android"
        Tracker.trackEvent(
            "my",
            "profile",
            "click_activation_code",
            map
        )
        val activity = fragment.mActivity
        val accountInfo = AppComponents.accountManager().activeAccountOrDefault.info()
        // The redeem page address appends a fixed path to the active account's web prefix, so it
        // follows whichever service that account uses.
        activity.startActivity(
            WebActivity.createActivateIntent(
                activity,
                Uri.parse(accountInfo.webPrefixUrl + "/embedded-web/redeem?appName=EverTime#/inputRedeem")
            )
        )
    }
}
