/*
 * Handles the sync-import response from ExportManager.startExport: it dismisses the exporting
 * dialog, then reports an HTTP failure as export failed or passes the body to
 * handleExportResponse.
 */
package com.obnevio.c2t

import httpcallback.JsonCallback

class SyncImportCallback constructor(val type: Int) : JsonCallback() {
    override fun onFailure(code: Int, body: String?) {
        ExportManager.dismissCurrentDialog()
        ExportManager.showExportFailed(type)
    }

    override fun onSuccess(code: Int, body: String?) {
        ExportManager.dismissCurrentDialog()
        ExportManager.handleExportResponse(body, type)
    }
}
