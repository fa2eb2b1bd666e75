/*
 * Checks for an app update in the background and, when one is found, posts a notification that
 * opens the update's download URI. At most one found update leads to a notification, and a failed
 * check is only logged as a warning.
 */
package com.evernote.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evernote.notifications.ENNotificationsBuilder
import com.obnevio.evertask.R
import update.AutoUpdateChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UpdateNotifier {

        @JvmStatic
        fun showUpdateNotification(context: Context) {
                // The check runs on one scheduler and the result is observed on another. Results
                // with no update are filtered out, and firstElement() reduces the stream to at most one item.
                AutoUpdateChecker.checkForUpdate(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { autoUpdateInfo -> autoUpdateInfo.isUpdateFound() }
                        .firstElement()
                        .subscribe({ autoUpdateInfo ->
                                val notificationManager = context.getSystemService(
                                        Context.NOTIFICATION_SERVICE) as NotificationManager
                                val resources = context.resources
                                val builder = ENNotificationsBuilder(
                                        context)
                                val intent = Intent(Intent.ACTION_VIEW).setData(
                                        autoUpdateInfo.getDownloadUri())
                                builder.withActivityIntent(intent)
                                // The title fills the app's label into the new-update format
                                // string.
                                val title = String.format(
                                        resources.getString(R.string.cmn_new_update),
                                        resources.getString(context.applicationInfo
                                                .labelRes))
                                val notification = builder
                                        .setContentTitle(title)
                                        .setContentText(
                                                resources.getString(R.string.cmn_start_download))
                                        .build()
                                // With the fixed id 101, a later update notification replaces the
                                // one already shown instead of adding another.
                                notificationManager.notify(101, notification)
                        }, { error -> android.util.Log.w("UpdateNotifier", "update check failed", error) })
        }
}
