package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import com.obnevio.discoveryinxiang.EverhubConfigManager

/**
 * What the discovery homepage does when the user comes back to it: it records its host activity
 * and refreshes the discovery configuration (page sizes, card group interval, feature switches),
 * which the next page load reads.
 */
object EverhubResumeHandler {

    fun handleResume(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        EverHubPageManager.register(activity)
        EverhubConfigManager.getInstance().fetchConfig()
    }
}
