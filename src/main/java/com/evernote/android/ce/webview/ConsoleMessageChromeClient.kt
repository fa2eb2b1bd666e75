/*
 * Forwards the page's JavaScript console messages to Logger2, mapping error, warning and debug to
 * the same levels and every other level to info.
 */
package com.evernote.android.ce.webview

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import logging.Logger2

class ConsoleMessageChromeClient : WebChromeClient() {
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        cm.apply {
            val msg = message()
            when (messageLevel()) {
                ConsoleMessage.MessageLevel.ERROR -> Logger2.e { msg }
                ConsoleMessage.MessageLevel.WARNING -> Logger2.w { msg }
                ConsoleMessage.MessageLevel.DEBUG -> Logger2.d { msg }
                else -> Logger2.i { msg }
            }
        }
        // Returning true marks the message as handled.
        return true
    }
}
