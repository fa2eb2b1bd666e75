/*
 * Timer consumer that hands the current activity to a callback, rescheduling while none or only
 * the landing activity is current.
 */
package com.obnevio.subapp

import android.support.v4.media.b_2
import com.evernote.ui.landing.LandingActivityV7
import io.reactivex.functions.Consumer

open class RetryCallback<T : Any>(private val attempt: Int, private val callback: SubAppRouter.ActivityCallback) : Consumer<Any> {

    override fun accept(t: Any) {

        val activity = b_2.currentActivity("AppComponents.visibility()")

        if (activity == null || activity is LandingActivityV7) {
            // Attempts 0 through 4 reschedule, so at most six checks run before the callback is
            // dropped.
            if (attempt < 5) {
                SubAppRouter.retryCallback(attempt + 1, callback)
            }
            return
        }

        callback.onActivity(activity)
    }
}
