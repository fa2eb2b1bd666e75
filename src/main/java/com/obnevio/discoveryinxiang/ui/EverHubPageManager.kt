package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the activity that hosts the discovery (hub) pages. The reference is weak, so a
 * finished host is not kept alive.
 */
object EverHubPageManager {

    private var host: WeakReference<Activity?>? = null

    /** Records [activity] as the current host of the hub pages. */
    @JvmStatic
    fun register(activity: Activity?) {
        host = WeakReference(activity)
    }
}
