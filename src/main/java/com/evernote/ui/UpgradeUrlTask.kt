/*
 * Checks the web activity's account and posts the next step to the activity's handler. When logged
 * out, it posts LoginRequiredRunnable. Otherwise it posts UpgradeDialogRunnable with the
 * authentication result.
 */
package com.evernote.ui

import android.text.TextUtils
import com.evernote.client.EvernoteService

class UpgradeUrlTask(val activity: WebActivity, val url: String) : Runnable {

    override fun run() {
        if (!activity.account.isLoggedIn) {
            activity.handler.post(LoginRequiredRunnable(this))
        } else {
            // Starts as true so an exception from getSession2 still counts as failure. A null or
            // empty token also counts as failure.
            var authFailed = true
            try {
                val session = EvernoteService.getSession2(activity, activity.account.info)
                authFailed = TextUtils.isEmpty(session.getAuthenticationToken())
            } catch (e: Exception) {
                /* an exception was thrown, so assume failure */
            }

            activity.handler.post(UpgradeDialogRunnable(this, authFailed))
        }
    }
}
