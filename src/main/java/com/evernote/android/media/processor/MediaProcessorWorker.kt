package com.evernote.android.media.processor

import tn.z_2

/**
 * Supplies the scheduler and the thread checks that storage uses for its single-thread rule.
 */
interface MediaProcessorWorker {

    fun getScheduler(): z_2

    fun isOnThread(): Boolean

    fun assertThread()
}
