/*
 * Holds one eagerly created shared instance whose rememberActivity wraps the given activity in a
 * weak reference while holding a private lock.
 */
package com.obnevio.utils

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityRefHolder private constructor() {
    private val lock = Object()

    fun rememberActivity(activity: Activity) {
        synchronized(lock) {
            WeakReference(activity)
        }
    }

    companion object {
        @JvmStatic
        val instance = ActivityRefHolder()
    }
}
