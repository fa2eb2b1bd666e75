/*
 * Schedules the daily clean-up job at most once per run. It passes the tag CollectCleanUpJob to
 * the job manager's k. It builds a new request only when the returned collection is empty, and
 * logs at debug level when it does.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import io.reactivex.functions.Action
import logging.Logger2 as Logger
import java.util.concurrent.TimeUnit

internal object CleanUpJobScheduler : Action {
    override fun run() {
        val allJobRequestsForTag = JobManager.instance()
            .k("CollectCleanUpJob")
        if (allJobRequestsForTag.isEmpty()) {
            val builder = JobRequest.Builder("CollectCleanUpJob").apply {
                D(true)
                C(true)
            }
            // The two windows passed to DailyJob.d are 1 h (3,600,000 ms) and 7 h (25,200,000 ms).
            DailyJob.d(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(7))
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "scheduled daily clean up job")
            }
        }
    }
}
