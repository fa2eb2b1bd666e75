/*
 * On each process start, builds a ThemeChangeBroadcastReceiver for that process type and registers
 * it on the given context for the theme action. Each started process that reports here therefore
 * gets its own receiver.
 */
package com.evernote.android.arch.appstart.theming

import android.content.Context
import android.content.IntentFilter
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import services.ServiceLocator
import wrapper.Provider

/**
 * Registers [ThemeChangeBroadcastReceiver] when a process starts.
 */
class ThemeProcessStartListener : ProcessStartedReceiver() {
    override fun onProcessStarted(
        context: Context,
        processType: ProcessType
    ) {
        // The tracker is the callable of the Provider component that ServiceLocator returns for
        // this context.
        val visibilityTracker =
            ServiceLocator.getComponent(
                context,
                Provider::class.java
            ).callable

        val receiver = ThemeChangeBroadcastReceiver(
            processType,
            visibilityTracker
        )

        context.registerReceiver(receiver, IntentFilter("com.evernote.util.darktheme.THEME_ACTION"))
    }
}
