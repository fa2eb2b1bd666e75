/*
 * Runs one image-collection job in an IntentService shown as a foreground notification. startJob
 * packs the id, type, URIs, insertion cap and recent-scan flag into an Intent. onHandleIntent
 * unpacks them, runs the media processor pipeline blocking, and turns the collected images into a
 * first-run, preview or batch notification. The stored lastAttemptedJobId works as a crash marker:
 * it is set before processing and reset to -1 in finally, so a leftover value means the previous
 * run died before finishing. Progress updates reuse the job id as the notification id.
 */
package com.evernote.android.collect

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import logging.Logger2 as Logger
import collect.CollectNotifier

class CollectImagesForegroundService : IntentService("CollectImagesForegroundService") {

    override fun onHandleIntent(intent: Intent?) {
        val collectManager = CollectManager.getOrCreate(this)
        // When the intent or an extra is missing, the defaults are id 1, type ONLY_PASSED_URIS, an
        // empty URI list, a cap of Int.MAX_VALUE and no recent scan.
        val jobId = intent?.getIntExtra("EXTRA_ID", 1) ?: 1
        val type = (intent?.getSerializableExtra("EXTRA_TYPE") ?: CollectType.ONLY_PASSED_URIS) as CollectType
        val uris = intent?.getParcelableArrayListExtra<Uri>("EXTRA_URIS") ?: arrayListOf()
        val maxInsertions = intent?.getIntExtra("EXTRA_MAX_DOCS", Int.MAX_VALUE) ?: Int.MAX_VALUE
        // A cap of one or less marks a single-image job, and this flag is passed as hiddenProgress
        // to every progress notification.
        val singleImage = maxInsertions <= 1
        val recentScan = intent?.getBooleanExtra("EXTRA_RECENT_SCAN", false) ?: false
        try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Start CollectImagesService ID: $jobId")
            }
            // Starts in the foreground at 0 of 1000, under the job id, so later notify calls with
            // jobId replace this notification.
            startForeground(
                jobId, collectManager.backwardsScanner.buildProgressNotification(
                    (0f * 1000).toInt(),
                    1000,
                    singleImage
                )
            )
            if (intent != null) {
                val lastAttemptedJobId = collectManager.storage.lastAttemptedJobId
                // A value other than -1 means the earlier run's finally block never reset it. In
                // that case this job's URIs are skipped and only startProcessing is awaited.
                if (lastAttemptedJobId != -1) {
                    // native crash, we most likely can't continue
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(
                            Log.DEBUG, null, null,
                            "Just fail the job $jobId, we most likely failed the last time due to a native level crash"
                        )
                    }
                    collectManager.mediaProcessor.startProcessing().blockingAwait()
                } else {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "Set currently running job to $jobId")
                    }
                    // Written before any processing, so a crash mid-pipeline leaves the id behind
                    // for the next run to detect.
                    collectManager.storage.lastAttemptedJobId = jobId
                    var currentFound = 0
                    // ONLY_PASSED_URIS processes just the given URIs. The other two types enqueue
                    // them and then process everything pending.
                    val processItems = when (type) {
                        CollectType.ONLY_PASSED_URIS -> collectManager.mediaProcessor
                            .processUris(uris)

                        CollectType.FULL_PIPELINE, CollectType.IMMEDIATELY -> collectManager.mediaProcessor
                            .enqueueUris(uris)
                            .andThen(collectManager.mediaProcessor.processPendingUris())
                    }
                    // Only updates that pass SuccessFilter become CollectImages, and each one adds
                    // to the new-images count. take stops after maxInsertions images. An error
                    // yields an empty list, so a failing pipeline ends with no notification
                    // instead of reaching the catch block.
                    val items = processItems
                        .doOnNext {
                            // Normal scans show the processor's own progress for every update.
                            // Recent scans show found images instead.
                            if (!recentScan) {
                                updateNotificationProgress(
                                    this,
                                    collectManager.backwardsScanner,
                                    jobId,
                                    it.progress,
                                    singleImage
                                )
                            }
                        }
                        .filter(SuccessFilter)
                        .doOnNext {
                            // For recent scans, progress is found over cap: 3 found with
                            // maxInsertions 10 gives 0.3, shown as 300 of 1000.
                            if (recentScan) {
                                currentFound++
                                updateNotificationProgress(
                                    this,
                                    collectManager.backwardsScanner,
                                    jobId,
                                    currentFound.toFloat() / maxInsertions,
                                    singleImage
                                )
                            }
                        }
                        .map(ProcessItemMapper(collectManager))
                        .take(maxInsertions.toLong())
                        .toList()
                        .onErrorReturnItem(emptyList())
                        .blockingGet()
                    val size = items.size
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "Found $size images")
                    }
                    // When at least one image was found and notificationFleCount is zero, the
                    // first-run notification replaces the preview and batch ones. Otherwise one
                    // image gets a preview, several get a batch, and zero shows nothing.
                    if (size > 0 && collectManager.storage.notificationFleCount == 0) {
                        collectManager.backwardsScanner.showFleNotification()
                    } else {
                        if (size == 1) {
                            collectManager.backwardsScanner.showPreviewNotification(items[0])
                        } else if (size > 1) {
                            collectManager.backwardsScanner.showBatchNotification(items)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "CollectImagesService failed")
            }
        } finally {
            // Runs on success, on error and on the crash-marker path alike, so the run count
            // always rises and the marker is cleared for the next job.
            collectManager.storage.incrementJobRunCount()
            // finally clear the currently running job
            collectManager.storage.lastAttemptedJobId = -1
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Clear currently running job $jobId")
            }
            // Passing true also removes the progress notification.
            stopForeground(true)
        }
    }

    companion object {

        /**
         * Scales progress to 0..1000 (0.25 becomes 250) and reposts it under the job id, replacing
         * the foreground notification.
         */
        private fun updateNotificationProgress(
            service: CollectImagesForegroundService,
            notificationHelper: CollectNotifier,
            id: Int,
            progress: Float,
            hiddenProgress: Boolean
        ) {
            val notificationManager = NotificationManagerCompat.from(service)
            val notification = notificationHelper.buildProgressNotification((progress * 1000).toInt(), 1000, hiddenProgress)
            notificationManager.notify(id, notification)
        }

        fun startJob(
            context: Context,
            id: Int,
            type: CollectType,
            uris: List<Uri>,
            maxInsertions: Int,
            recentScan: Boolean
        ) {
            // On API 31 and above, the job is dropped silently unless the app process is at least
            // STARTED.
            if (Build.VERSION.SDK_INT >= 31) {
                val processLifecycleOwner = ProcessLifecycleOwner.get()
                val lifecycle = processLifecycleOwner.lifecycle
                val state = lifecycle.currentState
                if (!state.isAtLeast(Lifecycle.State.STARTED)) {
                    return
                }
            }
            // Copied into an ArrayList because putParcelableArrayListExtra requires one.
            val urisCopy = ArrayList(uris)
            val intent = Intent(context, CollectImagesForegroundService::class.java)
            intent.putExtra("EXTRA_ID", id)
            intent.putExtra("EXTRA_TYPE", type)
            intent.putExtra("EXTRA_MAX_DOCS", maxInsertions)
            intent.putParcelableArrayListExtra("EXTRA_URIS", urisCopy)
            intent.putExtra("EXTRA_RECENT_SCAN", recentScan)
            // The service must call startForeground soon after this, which onHandleIntent does
            // first.
            ContextCompat.startForegroundService(context, intent)
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "Scheduled CollectImagesService, id $id type $type uris ${urisCopy.size} ${urisCopy.joinToString()}"
                )
            }
        }
    }
}
