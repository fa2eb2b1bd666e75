/*
 * A singleton that writes each string to the debug report under CeNoteFragment.LOG20 and returns
 * an empty string.
 */
package com.evernote.ui.note;

import com.evernote.util.DebugReport;

import kotlin.jvm.functions.Function1;
public final class LogStringCallback implements Function1<String, String> {
    @Override
    public final String invoke(String s) {
        DebugReport.debugLog(CeNoteFragment.LOG20, s);
        return "";
    }

    public static final LogStringCallback INSTANCE = new LogStringCallback();

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private LogStringCallback() {
    }
}
