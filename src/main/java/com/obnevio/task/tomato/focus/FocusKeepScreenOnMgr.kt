package com.obnevio.task.tomato.focus

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps the screen on while a focus run is shown (when the user asked for it), by the window flag
 * of the focus activity.
 */
class FocusKeepScreenOnMgr private constructor() {

    companion object {
        private val INSTANCE by lazy { FocusKeepScreenOnMgr() }

        @JvmStatic
        fun getInstance(): FocusKeepScreenOnMgr = INSTANCE
    }

    fun startKeepScreenOn(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun stopKeepScreenOn(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
