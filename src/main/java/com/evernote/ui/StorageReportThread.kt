/*
 * Shows the account's storage use in a toast and logs a size report for each note and notebook.
 * Two provider queries select columns in the exact order that NoteSizeRowConverter and
 * NotebookSizeRowConverter read them by index. The converters turn each cursor row into a row
 * object, and the rows are printed in two blocks between dashed lines. Any exception shows an
 * "error" toast and is logged.
 */
package com.evernote.ui

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.ToastUtils

class StorageReportThread(private val clickListener: TestPreferenceClickListener) : Thread() {

    override fun run() {
        try {
            // The toast comes before the queries, so it still shows if they fail.
            ToastUtils.showText("Account.Size is " + clickListener.activity.account.info.currentStorageUsed
                    + ". Check logs for details.", Toast.LENGTH_LONG)

            val coldStart = Evernote.svgCrashCount

            // Query notes
            val query = (ProviderQueries.uriQuery(ProviderContract.NoteUris.NOTES_URI)
                    .select("guid", "title", "size", "size_delta", "dirty")
                    as ProviderQueries.UriQuery)
                    .execute(clickListener.activity.account)

            // The converter reads columns 0 to 4 by index, so inserting a column before any of
            // these in the select list would shift every field it fills.
            val converter =
                    NoteSizeRowConverter(this@StorageReportThread)
            val noteRows = query.toList(converter)

            // Query notebooks
            val query2 =
                    (ProviderQueries.uriQuery(
                            ProviderContract.NotebookUris.NOTEBOOKS_URI)
                            .select("guid", "name", "size") as ProviderQueries.UriQuery)
                            .execute(clickListener.activity.account)

            // Reads columns 0 to 2 by index, matching the guid, name, size select list above.
            val converter2 = NotebookSizeRowConverter(this@StorageReportThread)
            val notebookRows = query2.toList(converter2)

            // Print results
            TestPreferenceActivity.LOGGER.info("---------------------------------------------------------", null)
            TestPreferenceActivity.LOGGER.info("Notes:", null)
            // toList returns untyped rows, and this cast relies on the converter having built only
            // NoteSizeRow objects.
            for (row in noteRows as List<NoteSizeRow>) {
                TestPreferenceActivity.LOGGER.info("\tguid = ${row.guid}, title = ${row.title}, size = ${row.size}, delta = ${row.sizeDelta}, dirty = ${row.dirty}", null)
            }
            TestPreferenceActivity.LOGGER.info("\n", null)
            TestPreferenceActivity.LOGGER.info("Notebooks:", null)
            // Same reliance on NotebookSizeRowConverter producing only NotebookSizeRow objects.
            for (row in notebookRows as List<NotebookSizeRow>) {
                TestPreferenceActivity.LOGGER.info("\tguid = ${row.guid}, name = ${row.name}, size = ${row.size}", null)
            }
            TestPreferenceActivity.LOGGER.info("---------------------------------------------------------", null)

        } catch (e: Exception) {
            ToastUtils.showText("error", Toast.LENGTH_LONG)
            // Each failure is logged here as well as shown in the toast.
            TestPreferenceActivity.LOGGER.error(e, null)
        }

    }
}
