package com.obnevio.profile.join

import android.content.Intent
import com.evernote.ui.landing.LandingActivityV7

/*
 * Button actions of the dialogs ApplyJoinView shows on an ApplyJoinActivity.
 */

/** "Ask for access": sends the request to the note's owner. */
class ApplyPermissionListener(
        private val activity: ApplyJoinActivity,
        private val guid: String?,
        private val channel: String?
) : Runnable {
    override fun run() {
        activity.joinView?.sendApply(guid)
    }
}

/** Declining to ask for access leaves the screen. */
class ApplyCancelListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.finish()
    }
}

/** The account cannot join (not enabled for sharing): leave. */
class AccountRequiredListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.finish()
    }
}

/** The link grants no access: leave. */
class NoPermissionListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.finish()
    }
}

/** The service could not be reached: leave. */
class RequestFailListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.finish()
    }
}

/** Joining needs a signed-in account: open sign-in, then leave. */
class LoginRequiredListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, LandingActivityV7::class.java))
        activity.finish()
    }
}

/** The note cannot be joined: leave. */
class UnableJoinListener(private val activity: ApplyJoinActivity) : Runnable {
    override fun run() {
        activity.finish()
    }
}
