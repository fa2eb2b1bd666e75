/*
 * A background thread that reports a sync ServiceException to the crash reporter. When a note guid
 * is given, it first logs a short description of that note: its linked flag, its content class and
 * the MIME types of resource rows whose guid column matches. An example is
 * "Note[isLinked=true,contentClass=C,resMimes[image/png,application/pdf,]]". If building the
 * description fails, the exception is still reported.
 */
package com.evernote.sync;

import app.debuglog.ActivityLog;
import query.StringConverter;
import errors.ServiceException;

import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderQueries;
import com.evernote.util.CrashReporter;

import java.util.List;

class ServerErrorReportThread extends Thread {

    final String noteGuid;
    final boolean linked;
    final BaseAccount account;
    final ServiceException exception;

    ServerErrorReportThread(String noteGuid, boolean linked, BaseAccount account, ServiceException exception) {
        this.noteGuid = noteGuid;
        this.linked = linked;
        this.account = account;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (noteGuid != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Note[");
                sb.append("isLinked=").append(linked);
                sb.append(",contentClass=").append(account.getNoteStore().getContentClass(noteGuid, linked));

                try {
                    //find res mime
                    String table = linked ? "linked_resources" : "resources";
                    List<String> mimes = ProviderQueries.query(table)
                            .select("mime")
                            .whereEquals("guid", noteGuid)
                            .execute(account)
                            .toList(StringConverter.STRING_CONVERTER);

                    // The resMimes section is left out when no rows match. Each MIME type is
                    // followed by a comma, including the last one.
                    if (mimes != null && !mimes.isEmpty()) {
                        sb.append(",resMimes[");
                        for (String mime : mimes) {
                            sb.append(mime).append(",");
                        }
                        sb.append("]");
                    }
                } catch (Throwable ignored) {
                    // A failed MIME lookup is only logged, and the rest of the description is
                    // still closed and logged.
                    DataLossReporter.DATA_LOSS_LOGGER.error("failed to fetch resource mimes", null);
                }

                sb.append("]");
                ActivityLog.logEvent(sb.toString());
            }

            CrashReporter.reportException(exception);
        } catch (Throwable ignored) {
            // If anything above fails, the exception is reported from here, so the crash reporter
            // still receives it.
            DataLossReporter.DATA_LOSS_LOGGER.error("failed to report exception", null);
            CrashReporter.reportException(exception);
        }
    }
}
