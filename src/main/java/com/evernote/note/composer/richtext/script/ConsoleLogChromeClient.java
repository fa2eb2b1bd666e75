/*
 * Forwards the page's JavaScript console messages to a logger tagged Javascript, translating each
 * console level into an android.util.Log priority.
 */
package com.evernote.note.composer.richtext.script;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import logging.Logger2;

public class ConsoleLogChromeClient extends WebChromeClient {

    protected static final Logger2 LOG = new Logger2("Javascript", null);

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        int level;
        // DEBUG, ERROR and WARNING map to the matching Log levels; TIP, LOG and any other level
        // are logged as INFO.
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                level = Log.DEBUG;
                break;
            case ERROR:
                level = Log.ERROR;
                break;
            case WARNING:
                level = Log.WARN;
                break;
            case TIP:
            case LOG:
            default :
                level = Log.INFO;
        }
        LOG.log(level, consoleMessage.message());
        // Returning true reports the message as handled, so the WebChromeClient default console
        // output is skipped.
        return true;
    }
}
