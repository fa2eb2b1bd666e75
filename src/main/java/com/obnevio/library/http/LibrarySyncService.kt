/*
 * Job-intent service whose background work logs a start message at level 4 and reads the
 * show-error-tips extra, which defaults to true. Its companion holds a shared AtomicBoolean flag
 * that starts false.
 */
package com.obnevio.library.http

import android.content.Intent

import com.evernote.android.service.EvernoteJobIntentService

import java.util.concurrent.atomic.AtomicBoolean

import logging.Logger2
class LibrarySyncService : EvernoteJobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val logger = Logger2
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - start execute onHandleWork")
        }
        intent.getBooleanExtra(KEY_SHOW_ERROR_TIPS, true)
    }

    companion object {
        const val KEY_SHOW_ERROR_TIPS = "show_error_tips"

        val runFlag = AtomicBoolean(false)
    }
}
