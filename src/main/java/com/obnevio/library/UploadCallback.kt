/*
 * Callback for an upload's outcome: an error with its cause, or completion.
 */
package com.obnevio.library

import app.attachments.UploadResult

interface UploadCallback {

    fun onError(responseType: UploadResult, e: Throwable?)

    fun onComplete(responseType: UploadResult)
}
