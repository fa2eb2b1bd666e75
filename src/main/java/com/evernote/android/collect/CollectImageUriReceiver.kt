/*
 * Receives broadcasts that carry an image URI and schedules a collect job for that one URI. It
 * uses the full pipeline when storage permission is held and IMMEDIATELY otherwise.
 */
package com.evernote.android.collect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager

class CollectImageUriReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    if (logging.Logger2.isLoggable(3, null)) {
      logging.Logger2.logMessage(
        3,
        null,
        null,
        "onReceive, data ${intent?.let { it.data }}"
      )
    }
    // Intents without data are ignored.
    intent?.data?.let { data ->
      // use the data for scheduling
      val collectType: CollectType =
        if (PermissionManager.get().hasPermission(Permission.STORAGE)) {
          CollectType.FULL_PIPELINE
        } else {
          CollectType.IMMEDIATELY
        }
      CollectManager.getOrCreate(context)
        .let { collectManager ->
          CollectImagesJob.scheduleCollectImagesJob(
            collectType,
            listOf(data)
          )
        }
    }
  }
}
