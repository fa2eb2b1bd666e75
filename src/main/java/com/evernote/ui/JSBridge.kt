/*
 * Exposes a log method to page JavaScript that writes messages at info level.
 */
package com.evernote.ui

import android.webkit.JavascriptInterface
import com.evernote.ui.helper.BaseHelper

class JSBridge(fragment: NoteViewFragment) : BaseHelper() {
    @JavascriptInterface
    fun log(msg: String?) {
        NoteViewFragment.LOG.info(msg, null)
    }
}
