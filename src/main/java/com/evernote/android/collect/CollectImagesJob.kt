/*
 * Runs the background job that decides whether a Collect image pass may start and, if so, hands
 * URIs to CollectImagesForegroundService. scheduleCollectImagesJob stores the pending URIs as one
 * pipe-joined string, plus a CollectType ordinal, in the job extras. It merges them with any
 * request already queued under the same tag. onRunJob decodes the extras and calls
 * runCollectInner, which checks storage, eligibility, the backwards-scanning group and the storage
 * permission in a fixed order. Each skip returns FAILURE, and SUCCESS comes only after the service
 * is started; state is shared through collect.storage flags such as the recent-images scan flag,
 * the blocked date and the job run count.
 */
package com.evernote.android.collect

import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.evernote.AppPreferences
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.tests.TestGroup
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.util.AppComponents
import scanning.BackwardsScanGroup
import app.collect2.FeatureStatus
import com.evernote.android.collect.UriListExtras as GroupTypeConverters
import logging.Logger2
import java.io.File
import java.util.concurrent.TimeUnit

class CollectImagesJob : Job() {

    private val logger: Logger2
        get() = Logger2.instance

    /**
     * Returns FAILURE for every skipped case and SUCCESS only when CollectImagesForegroundService
     * was started. Exceptions are not caught here; they reach onRunJob, which turns them into
     * RESCHEDULE or FAILURE.
     */
    private fun runCollectInner(jobId: Int, type: CollectType, uris: List<Uri>): Result {
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "onRunJobInner, type $type, uris ${uris.size}")
        }

        // A missing storage directory throws, so onRunJob will reschedule the job instead of
        // failing it outright.
        val collect = CollectManager.getOrCreate(context)
        if (!collect.storage.ensureStorageDir()) {
            throw IllegalStateException("storage not available")
        }

        val isAvailable = AppComponents.features().isCollectEligible()
        val reason = AppComponents.features().getCollectFeatureStatus()
        val testGroup = CollectTest.getCollectTestGroup().collectGroup
        // The enabled group is cast to the Collect backwards-scanning group type, so any other
        // group type throws and goes through onRunJob's retry handling.
        val backwardsScanningGroup =
            (TestGroups.getEnabledTestGroupNonNull<TestGroup>(GtmExperiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT)
                    as CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup).getGroup()
        // A backwards scan runs only when storage still has the scan flag set and the user is in
        // group B. Group A with the flag set is handled separately below.
        val needsBackwardsScanning =
            collect.storage.isRecentImagesScanRequired && backwardsScanningGroup == BackwardsScanGroup.B_BACKWARDS_SCAN

        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(
                Log.DEBUG,
                null,
                null,
                "Backwards scanning necessary ${collect.storage.isRecentImagesScanRequired}, group $backwardsScanningGroup"
            )
        }

        // This runs whether or not Collect is enabled, so the block date is recorded as soon as
        // the feature status reports a too-new account. Existing block dates are never
        // overwritten.
        if (reason == FeatureStatus.ACCOUNT_TOO_NEW) {
            // mark the point in time when Collect got blocked
            if (!collect.storage.isBlocked) {
                collect.storage.setBlockedDate(System.currentTimeMillis())
            }
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "Blocking Collect until the account grew up, blocked on ${collect.storage.getBlockedDate()}")
            }
        }

        val collectEnabled = AppPreferences.collectDocumentsEnabled.get()
        // Both the user preference and eligibility must be true. Otherwise the else branch may
        // arrange a daily unblock check.
        if (collectEnabled && isAvailable) {
            // in the control group, reset the flag without scanning when the job has never run
            if (
                collect.storage.isRecentImagesScanRequired &&
                backwardsScanningGroup == BackwardsScanGroup.A_CONTROL &&
                collect.storage.jobRunCount == 0
            ) {
                // Clearing the flag means the next run for a control-group user takes the normal
                // path rather than hitting this check again.
                collect.storage.setRecentImagesScanRequired(false)

                if (logger.isLoggable(Log.DEBUG, null)) {
                    logger.log(
                        Log.DEBUG,
                        null,
                        null,
                        "Skipping job, job was triggered for backwards scanning, but the user is in the wrong test group"
                    )
                }
                return Result.FAILURE
            }

            val permission = PermissionManager.getInstance()
            val storagePermission = Permission.STORAGE
            // The branches are tested top to bottom, so a granted permission always wins. The
            // notification count and the permanent-denial check only matter when permission is
            // missing.
            when {
                permission.hasPermission(storagePermission) -> {
                    // With permission granted, "not_required" is tracked, but only the first time,
                    // because updatePermissionState records that it was tracked.
                    collect.updatePermissionState("not_required")
                }
                // Once the first-launch notification has been shown two or more times, the job
                // stops prompting and just fails.
                collect.storage.getNotificationFleCount() >= 2 -> {
                    if (logger.isLoggable(Log.DEBUG, null)) {
                        logger.log(Log.DEBUG, null, null, "Skipping job, FLE notification already shown too often")
                    }
                    return Result.FAILURE
                }
                // A denied permission with no rationale allowed is treated as final, so no
                // notification is shown.
                permission.isPermissionDenied(storagePermission) && !permission.canShowRationale(storagePermission) -> {
                    if (logger.isLoggable(Log.DEBUG, null)) {
                        logger.log(Log.DEBUG, null, null, "Skipping job, storage permission denied forever")
                    }
                    return Result.FAILURE
                }
                else -> {
                    // When permission is missing but can still be requested, the notification is
                    // shown and the job fails. Incoming URIs are still queued in the media
                    // processor, so they are not lost.
                    collect.backwardsScanner.showFleNotification()
                    // enqueue the current uris unless a backwards scan is pending
                    if (!needsBackwardsScanning && isAvailable) {
                        collect.mediaProcessor.enqueueUris(uris).subscribe()
                    }
                    if (logger.isLoggable(Log.DEBUG, null)) {
                        logger.log(Log.DEBUG, null, null, "Skipping job, ask for storage permission")
                    }
                    return Result.FAILURE
                }
            }

            // The scan path adds up to 100 recent MediaStore images to the passed URIs and forces
            // the ONLY_PASSED_URIS type. The normal path keeps the requested type and URIs.
            if (needsBackwardsScanning) {
                // reset the flag, so we don't trigger the scans again
                collect.storage.setRecentImagesScanRequired(false)

                // we need to trigger a service to process both URIs and content from MediaStore
                val newUris = uris.toMutableList()
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val whereCondition = MediaStore.Images.Media.DATE_MODIFIED + "> ? "
                // With a cutoff of 0, the filter DATE_MODIFIED > 0 admits every image that has a
                // modification time. Because results are sorted newest first, the 100-item cap
                // below selects the most recent images.
                val timespanInSecs = 0L
                val cutoffTimestampStr = timespanInSecs.toString()
                val selectionArgs = arrayOf(cutoffTimestampStr)
                val orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                val MAX_FILE_COUNT = 100
                val mediaStoreUris = ArrayList<Uri>()
                // query MediaStore and enqueue previous images
                context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    whereCondition,
                    selectionArgs,
                    orderBy
                )?.use {
                    // The loop ends at the end of the cursor or once 100 URIs are collected,
                    // whichever comes first. Column 0 is DATA because the projection has only that
                    // column.
                    while (it.moveToNext() && mediaStoreUris.size < MAX_FILE_COUNT) {
                        val path = it.getString(0)
                        val afp = File(path)
                        mediaStoreUris.add(Uri.fromFile(afp))
                    }
                }
                // Passed URIs come first, followed by the MediaStore results. Duplicates between
                // the two lists are not removed.
                newUris.addAll(mediaStoreUris)

                // The last two arguments differ from the normal path's Int.MAX_VALUE and false.
                CollectImagesForegroundService.startJob(
                    context,
                    jobId,
                    CollectType.ONLY_PASSED_URIS,
                    newUris.toList(),
                    1,
                    true
                )
            } else {
                CollectImagesForegroundService.startJob(
                    context,
                    jobId,
                    type,
                    uris,
                    Int.MAX_VALUE,
                    false
                )
            }

            // SUCCESS is returned only after one of the two startJob calls above.
            return Result.SUCCESS
        } else {
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(
                    Log.DEBUG,
                    null,
                    null,
                    "Skipping job, collect enabled $collectEnabled, " +
                            "user eligible $isAvailable, reason $reason, test group $testGroup"
                )
            }
            // If the collect feature is enabled, ensure that the user will be unblocked later.
            if (collectEnabled && collect.storage.isBlocked) {
                if (JobManager.instance().getAllJobRequestsForTag(UnblockCollectJob.TAG).isEmpty()) {
                    // android-job's DailyJob takes times of day in milliseconds after midnight, so
                    // the unblock check runs once a day between 09:00 and 10:00. The tag lookup
                    // above keeps it to a single scheduled request.
                    DailyJob.schedule(
                        JobRequest.Builder(UnblockCollectJob.TAG),
                        TimeUnit.HOURS.toMillis(9),
                        TimeUnit.HOURS.toMillis(10)
                    )
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "UnblockCollectJob - scheduled")
                    }
                } else {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "UnblockCollectJob - already scheduled")
                    }
                }
                if (!needsBackwardsScanning && isAvailable) {
                    collect.mediaProcessor.enqueueUris(uris).subscribe()
                }
            }
            return Result.FAILURE
        }
    }

    /**
     * Any Throwable from decoding or from runCollectInner is caught. With failureCount 0, 1 or 2
     * the job returns RESCHEDULE; at 3 or more it gives up with FAILURE.
     */
    override fun onRunJob(params: Params): Result {
        return try {
            val uris = GroupTypeConverters.readUriList(params.extras, KEY_URIS)
            // The type is stored by enum ordinal and defaults to FULL_PIPELINE when missing. An
            // out-of-range ordinal throws and goes through the retry logic below.
            val type = CollectType.values()[params.extras.getInt(KEY_TYPE, CollectType.FULL_PIPELINE.ordinal)]
            runCollectInner(params.id, type, uris)
        } catch (e: Throwable) {
            if (params.failureCount >= 3) {
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "CollectImagesJob failed ${params.failureCount}, aborting")
                }
                Result.FAILURE
            } else {
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(
                        Log.ERROR,
                        null,
                        e,
                        "CollectImagesJob #${params.id} failed ${params.failureCount} times, rescheduling"
                    )
                }
                Result.RESCHEDULE
            }
        }
    }

    companion object {
        private const val TAG = "CollectImagesJob"

        private const val KEY_URIS = "EXTRA_URIS"
        private const val KEY_TYPE = "EXTRA_TYPE"

        @JvmStatic
        fun scheduleCollectImagesJob(type: CollectType, uris: List<Uri>) {
            // Reading the pending request first means a second call before the job runs keeps the
            // earlier URIs. For example, a pending [a] plus a new [b] is stored as "a|b".
            val request = JobManager.instance().getAllJobRequestsForTag(TAG).firstOrNull()
            val oldUris = request?.extras?.let { GroupTypeConverters.readUriList(it, KEY_URIS) }

            // When nothing is pending, the new list is used as is. Duplicate URIs across calls are
            // kept.
            val allUris = (oldUris?.toMutableList()?.also { it += uris } ?: uris).toList()

            val extras = PersistableBundleCompat()

            val sb = StringBuilder()
            for (uri in allUris) {
                sb.append(uri)
                sb.append("|")
            }
            // This removes the trailing separator; an empty list produces an empty string.
            if (sb.isNotEmpty()) {
                sb.setLength(sb.length - 1)
            }
            extras.putString(KEY_URIS, sb.toString())
            // Only the latest call's type is stored, so it replaces the type of any merged earlier
            // request.
            extras.putInt(KEY_TYPE, type.ordinal)

            val builder = JobRequest.Builder(TAG)

            // IMMEDIATELY runs after a 1 ms delay. Other types wait 15 to 30 seconds, which gives
            // more calls a chance to merge into the same request.
            if (type == CollectType.IMMEDIATELY) {
                builder.setExecutionDelay(1)
            } else {
                builder.setExecutionWindow(TimeUnit.SECONDS.toMillis(15), TimeUnit.SECONDS.toMillis(30))
            }

            // setUpdateCurrent(true) replaces the pending request with the same tag rather than
            // adding a second one, which is why the URIs are merged above.
            builder
                .setExtras(extras)
                .setUpdateCurrent(true)
                .build()
                .schedule()

            val logger = Logger2.instance
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "Scheduled CollectImagesJob, type $type uris ${allUris.size}")
            }
        }
    }
}
