/*
 * Runs a daily job that clears the Collect block once the account becomes eligible and then queues
 * an immediate collect run. CollectImagesJob schedules this job while Collect is blocked. Its
 * return value decides whether it repeats: CANCEL stops the daily schedule, and SUCCESS keeps it.
 */
package com.evernote.android.collect

import com.evernote.android.collect.CollectBlockState as ActivationResult
import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.util.AppComponents
import app.collect2.FeatureStatus
import logging.Logger2

/** A daily job that clears the blocking state of Collect, if possible. */
class UnblockCollectJob : DailyJob() {

    /**
     * Both POSSIBLY_BLOCKED and any exception return SUCCESS, so the check repeats the next day.
     * Only UNBLOCKED cancels the daily schedule.
     */
    override fun onRunDailyJob(params: Params): DailyJobResult {
        return try {
            val logger = Logger2.instance
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "UnblockCollectJob - start")
            }

            val status = checkCollectBlocked(CollectManager.getOrCreate(context))

            when (status) {
                ActivationResult.UNBLOCKED -> {
                    if (logger.isLoggable(Log.DEBUG, null)) {
                        logger.log(Log.DEBUG, null, null, "UnblockCollectJob - unblocked")
                    }
                    // no need to run again once unblocked
                    DailyJobResult.CANCEL
                }
                ActivationResult.POSSIBLY_BLOCKED -> {
                    if (logger.isLoggable(Log.DEBUG, null)) {
                        logger.log(Log.DEBUG, null, null, "UnblockCollectJob - possibly blocked")
                    }
                    DailyJobResult.SUCCESS
                }
            }
        } catch (e: Exception) {
            // No message is passed, so only the exception itself is logged at error level.
            Logger2.instance.logIfLoggable(Log.ERROR, null, e, null)
            DailyJobResult.SUCCESS
        }
    }

    /**
     * Checks the blocking state of the app, and then unblocks Collect if possible
     *
     * @return [ActivationResult.UNBLOCKED] or [ActivationResult.POSSIBLY_BLOCKED]
     */
    fun checkCollectBlocked(collectManager: CollectManager): ActivationResult {
        // A null feature status counts as unblocked immediately, without clearing the blocked date
        // or queuing a run.
        val status = AppComponents.features().getCollectFeatureStatus() ?: return ActivationResult.UNBLOCKED
        return when (status) {
            FeatureStatus.ELIGIBLE -> {
                // Clearing the date first means a later CollectImagesJob run no longer sees
                // Collect as blocked, and the immediate run then starts collecting.
                collectManager.storage.clearBlockedDate()
                collectManager.scheduleCollect(CollectType.IMMEDIATELY, emptyList())
                ActivationResult.UNBLOCKED
            }
            else -> ActivationResult.POSSIBLY_BLOCKED
        }
    }

    companion object {
        const val TAG = "UnblockCollectJob"
    }
}
