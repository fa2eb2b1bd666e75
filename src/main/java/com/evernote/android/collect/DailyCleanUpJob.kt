/*
 * Daily job that removes every processor item whose decision is not ACTIVE, then deletes storage
 * files that belong to no remaining item. Both counts live in IntRef holders shared with
 * ProcessCountingMapper and OrphanDeletionMapper. It returns SUCCESS in all cases.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.media.processor.StorageSuffix
import kotlin.jvm.internal.Ref
import logging.Logger2 as Logger
import java.util.concurrent.TimeUnit

class DailyCleanUpJob : DailyJob() {
    override fun onRunDailyJob(params: Job.Params): DailyJob.DailyJobResult {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onRunDailyJob")
        }
        val collectManager = CollectManager.getOrCreate(context)
        // Without a storage directory nothing is cleaned, yet the job still returns SUCCESS.
        if (!collectManager.storage.ensureStorageDir()) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "Storage not available")
            }
            return DailyJob.DailyJobResult.SUCCESS
        }
        val mediaProcessor = collectManager.mediaProcessor
        val deletedItems = Ref.IntRef()
        deletedItems.element = 0
        val deletedFiles = Ref.IntRef()
        deletedFiles.element = 0
        // Order matters: items are cleaned up, re-read, and the non-ACTIVE ones removed one by
        // one. The list is then read again, so orphan detection sees only the surviving items.
        val itemDeletionComplete = mediaProcessor.cleanUpItems()
            .andThen(mediaProcessor.observeItems())
            .flattenAsObservable(ListMapper)
            .filter(NotActiveFilter)
            .flatMapCompletable(ProcessCountingMapper(deletedItems, mediaProcessor))
            .andThen(mediaProcessor.observeItems())
        // Returns false if the chain takes longer than one minute, and that result is only logged.
        val orphanDeletionComplete = itemDeletionComplete.flatMapCompletable(
            OrphanDeletionMapper(
                collectManager,
                mediaProcessor,
                deletedFiles
            )
        ).blockingAwait(1, TimeUnit.MINUTES)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Removed ${deletedItems.element} items, success $orphanDeletionComplete")
        }
        // Subtracts StorageSuffix.values().size files per removed item. With 12 deleted files, 3
        // items and 2 suffixes, this gives 6.
        val orphanedFiles = deletedFiles.element - deletedItems.element * StorageSuffix.values().size
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Deleted $orphanedFiles orphaned files")
        }
        return DailyJob.DailyJobResult.SUCCESS
    }
}
