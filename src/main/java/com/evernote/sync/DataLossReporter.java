/*
 * Records server errors that suggest a note's content may not have synced, and stores them per
 * note in the data_loss_reports table. For five error codes, reportServerError can save or update
 * that note's row and its state bits, then logs the event and starts a ServerErrorReportThread for
 * the detailed report; any other code is ignored. The row is later read by
 * UpsyncFailureDialogActivity and flagged by SendDataLossLogActivity. deleteDataLossReport removes
 * the rows for a guid.
 */
package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.debuglog.ActivityLog;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.provider.ContentWriter;
import com.evernote.provider.ProviderQueries;

public class DataLossReporter {

    protected static final Logger2 DATA_LOSS_LOGGER = Logger2.forClass(DataLossReporter.class);

    /**
     * Removes the stored report rows for this guid from the same table that saveDataLossReport
     * fills.
     */
    public static void deleteDataLossReport(@NonNull BaseAccount account, String guid) {
        ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        writer.where("guid=?", guid);
        writer.delete();
    }

    /**
     * With no guid to suppress, no report row is saved, and the thread skips the note description
     * and only reports the exception.
     */
    public static void reportError(@NonNull BaseAccount account, String noteGuid, ServiceException exception, long noteUpdated) {
        reportServerError(account, noteGuid, exception, noteUpdated, null, false);
    }

    /**
     * Every failure, including a null exception failing at getErrorCode, is caught and logged, so
     * reporting never throws back into the sync caller.
     */
    public static void reportServerError(@NonNull BaseAccount account, String noteGuid, ServiceException exception, long noteUpdated, @Nullable String supressedMuteProblemReportForGuid, boolean isLinked) {
        try {
            ErrorCode errorCode = exception.getErrorCode();
            String param = exception.getParameter();
            // Only these five codes go further; any other code saves, logs and starts nothing.
            if (errorCode == ErrorCode.BAD_DATA_FORMAT || errorCode == ErrorCode.DATA_CONFLICT
                    || errorCode == ErrorCode.LIMIT_REACHED || errorCode == ErrorCode.DATA_REQUIRED
                    || errorCode == ErrorCode.ENML_VALIDATION) {
                if (supressedMuteProblemReportForGuid != null) {
                    saveDataLossReport(account, errorCode, param, supressedMuteProblemReportForGuid);
                    // Passes the constant 64 and 0 to updateNoteStateMaskBits (set 64, clear none) for the suppressed guid after
                    // saving its report.
                    account.getNoteStore().updateNoteStateMaskBits(supressedMuteProblemReportForGuid, isLinked, 64, 0);
                }

                ActivityLog.logEvent(noteGuid + ":: server error = " + errorCode + ", " + param + " note updated = " + noteUpdated + " isLinked = " + isLinked);
                // The thread receives the suppressed guid, not noteGuid, as the note it describes;
                // when that guid is null it only forwards the exception.
                new ServerErrorReportThread(supressedMuteProblemReportForGuid, isLinked, account, exception).start();
            }
        } catch (Throwable t) {
            DATA_LOSS_LOGGER.error("failed logging exception", t);
        }
    }

    /**
     * Upserts one row per guid: the writer is loaded with error_code and param first, then the
     * lookup below decides between an update and an insert.
     */
    private static void saveDataLossReport(@NonNull BaseAccount account, ErrorCode errorCode, String errorParam, String supressedMuteProblemReportForGuid) {
        ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        writer.putInt("error_code", errorCode.getValue());
        writer.putString("param", errorParam);

        // Counting existing rows for the guid lets a repeated error for the same note overwrite
        // its code and param instead of adding a second row; only the insert path adds the guid
        // column.
        int count = ProviderQueries.query("data_loss_reports")
                .select("guid")
                .whereEquals("guid", supressedMuteProblemReportForGuid)
                .execute(account)
                .count();

        if (count > 0) {
            writer.where("guid=?", supressedMuteProblemReportForGuid);
            writer.updateOrLog();
        } else {
            writer.putString("guid", supressedMuteProblemReportForGuid);
            writer.insertOrLog();
        }
    }
}
