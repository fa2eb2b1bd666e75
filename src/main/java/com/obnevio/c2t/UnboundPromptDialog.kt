/*
 * Tracks an unbound_prompt show event, then shows ReminderDialog; ExportManager uses it for status
 * 13015.
 */
package com.obnevio.c2t

import android.app.Activity
import org.jetbrains.anko.alert

object UnboundPromptDialog : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        C2tUtils.trackAction("unbound_prompt",
                "show")
        activity.alert(ReminderDialog).show()
    }
}
