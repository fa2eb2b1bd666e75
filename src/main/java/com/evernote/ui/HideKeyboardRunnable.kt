/*
 * Hides the soft keyboard for the window that holds the given view, using that view's window
 * token.
 */
package com.evernote.ui

import android.view.View
import com.evernote.util.SystemServices

class HideKeyboardRunnable(private val host: View): Runnable {

    override fun run() {
        SystemServices.getInputMethodBridge(host.context).hideSoftInput(host.windowToken, 0)    }
}
