/*
 * Supplies a scheduler and checks whether code runs on its thread.
 */
package com.evernote.android.media.processor

import io.reactivex.Scheduler

interface MediaProcessorWorker {

    val scheduler: Scheduler

    fun isOnThread(): Boolean

    fun assertThread()
}
