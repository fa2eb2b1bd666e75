/*
 * Watches the external images MediaStore URI through JobScheduler and passes the changed image
 * URIs to the collect pipeline. A content-trigger job fires once per schedule, so onStartJob
 * schedules the job again before it returns. It returns false because the work is finished within
 * the call.
 */
package com.evernote.android.collect

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import com.evernote.android.job.JobManager
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager

/**
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI will return a uri like this one
 * content://media/external/images/media
 * on change, it will return a change just the partial path (above)
 * content://media/external/images/media/54322
 */
@RequiresApi(Build.VERSION_CODES.N)
public final class CollectImageUriJob : JobService() {
  override fun onStartJob(params: JobParameters): Boolean {
    try {
      if (logging.Logger2.isLoggable(3, null)) {
        logging.Logger2.logMessage(
          3,
          null,
          null,
          "onStartJob, uris ${params.triggeredContentUris?.let { it.size }}"
        )
      }

      // With storage permission the URIs go through the full pipeline, otherwise through
      // IMMEDIATELY. Null triggeredContentUris only leads to rescheduling.
      params.triggeredContentUris?.let { uris ->
        val collectType: CollectType = if (PermissionManager.from(
            application
          )
            .hasPermission(Permission.STORAGE)
        ) CollectType.FULL_PIPELINE else CollectType.IMMEDIATELY
        JobManager.create(applicationContext)
        try {
          CollectManager.getOrCreate(
            this
          )
            .scheduleCollect(collectType, uris.toList())
        } catch (e: Throwable) {
          // fall back to scheduling the collect job directly
          CollectImagesJob.scheduleCollectImagesJob(collectType, uris.toList())
        }
      }
    } catch (t: Throwable) {
      // Errors are reported to the manager where possible, and a failure while reporting is
      // ignored.
      try {
        CollectManager.getOrCreate(
          applicationContext
        ).logError(t)
      } catch (e: Throwable) {
      }
      try {
        // If logging also fails, the job is scheduled again before the error is rethrown, so later
        // changes still trigger it.
        logging.Logger2.log(6, null, t, null)
      } catch (e: Throwable) {
        scheduleJob(this)
        throw e
      }
    }
    scheduleJob(
      this
    )
    //  this performed the work, no need to keep the Service
    return false
  }

  override fun onStopJob(params: JobParameters): Boolean {
    // unused
    return false
  }

  companion object {
    /**
     * A fixed id lets cancel and schedule replace the single pending job.
     */
    private const val JOB_ID = 1073741829

    @JvmStatic
    fun scheduleJob(context: Context) {
      val jobScheduler = context.getSystemService(JobScheduler::class.java)
      if (jobScheduler.getPendingJob(JOB_ID) != null) {
        jobScheduler.cancel(JOB_ID)
      }
      jobScheduler.schedule(
        JobInfo
          .Builder(
            JOB_ID,
            ComponentName(context, CollectImageUriJob::class.java)
          )
          .addTriggerContentUri(
            JobInfo.TriggerContentUri(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
            )
          )
          .build()
      )
      if (logging.Logger2.isLoggable(3, null)) {
        logging.Logger2.logMessage(3, null, null, "Scheduled CollectImageUriJob")
      }
    }
  }
}
