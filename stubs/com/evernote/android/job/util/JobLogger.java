// Stand-in for the vendor's job scheduling library: receives the job manager's log messages.
package com.evernote.android.job.util;

public interface JobLogger {
    void log(int priority, String tag, String message, Throwable t);
}
