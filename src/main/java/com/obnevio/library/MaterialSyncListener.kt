/*
 * Callback contract for an upload's outcome; a failure may carry a throwable.
 */
package com.obnevio.library

import app.attachments.UploadResult

interface MaterialSyncListener {
    fun onSyncError(result: UploadResult, e: Throwable?)
    fun onSyncSuccess(result: UploadResult)
}
