/*
 * Produces the file for a log report that can carry a note: debug info for the context is appended
 * to the inherited log text with two line separators, and DebugReport turns that text, the
 * account, the note title and the includeNote flag into the returned file.
 */
package com.evernote.util;

import com.evernote.client.BaseAccount;
import com.evernote.ui.LifecycleHost;

import java.io.File;

public class SendLogWithNoteTask extends SendLogTask {

    protected BaseAccount account;
    protected String noteTitle;
    protected boolean includeNote;

    public SendLogWithNoteTask(BaseAccount account, LifecycleHost lifecycleHost, String noteTitle, boolean includeNote) {
        super(lifecycleHost);
        this.noteTitle = noteTitle;
        this.includeNote = includeNote;
        this.account = account;
    }

    @Override
    protected File doInBackgroundInternal() {
        logBuilder.append(DebugReport.buildDebugInfo(context, true));
        logBuilder.append(DebugReport.LINE_SEPARATOR);
        logBuilder.append(DebugReport.LINE_SEPARATOR);
        return DebugReport.collectEnmlFile(this.account, context, logBuilder.toString(), noteTitle, includeNote);
    }
}
