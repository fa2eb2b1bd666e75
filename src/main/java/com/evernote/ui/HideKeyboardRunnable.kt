package com.evernote.ui

import com.evernote.util.SystemServices

class HideKeyboardRunnable(private val host: SplitTestPreferenceHost): Runnable {

    override fun run() {
        // Uses the host view's window token; flag 0 means no hide options.
        SystemServices.getInputMethodBridge(host.activity).hideSoftInputFromWindow(host.view.windowToken, 0)    }
}
