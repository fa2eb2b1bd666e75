/*
 * Error consumer matching MainTabFocusedErrorHandler: casts to Throwable, unlocks the tab view's
 * lock, then logs at INFO if loggable.
 */
package com.obnevio.main.view

import android.util.Log
import io.reactivex.functions.Consumer as f_2

class MainTabUnfocusedErrorHandler(private val tabView: MainTabView) : f_2<Any> {
    override fun accept(t: Any) {
        val error = t as Throwable
        tabView.getTabLock().unlock()
        val tag = tabView.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, error.toString())
        }
    }
}
