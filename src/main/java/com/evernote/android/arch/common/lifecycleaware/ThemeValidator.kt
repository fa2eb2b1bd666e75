/*
 * Watches an activity's lifecycle and recreates the activity when night mode changed while it was
 * stopped. On stop it records whether night mode is on. On the next start it compares that record
 * with the current setting and calls recreate if they differ. The activity is held weakly, so once
 * it is collected both callbacks do nothing.
 */
package com.evernote.android.arch.common.lifecycleaware

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import logging.Logger2
import app.broadcast.isNightModeEnabled
import java.lang.ref.WeakReference

// Theme state remembered between stop and start
private const val STATE_DARK = 1
private const val STATE_LIGHT = 2
private const val STATE_UNDEFINED = 3

class ThemeValidator @VisibleForTesting constructor(activity: AppCompatActivity) : LifecycleObserver {
    private val activity: WeakReference<AppCompatActivity>

    /**
     * Starts undefined, so the first start after construction never triggers a recreate.
     */
    private var savedState = STATE_UNDEFINED

    init {
        this.activity = WeakReference(activity)
        // Registering in the constructor means the callbacks arrive without any further setup.
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        if (Logger2.isEnabled(Log.INFO, null)) {
            Logger2.println(Log.INFO, null, null, "${activity.get()} :: on start is called")
        }

        activity.get()?.run {
            // Example: stopped in light mode (STATE_LIGHT), then the user switches to dark. On
            // start the setting maps to STATE_DARK, the values differ, and the activity is
            // recreated.
            if (
                savedState != STATE_UNDEFINED &&
                savedState != when(isNightModeEnabled()) {true -> STATE_DARK; else -> STATE_LIGHT} ) {
                if (Logger2.isEnabled(Log.INFO, null)) {
                    Logger2.println(Log.INFO, null, null, "state is different, recreating")
                }

                recreate()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        activity.get()?.run {
            savedState = when(isNightModeEnabled()) {true -> STATE_DARK; else -> STATE_LIGHT}
        }
    }
}
