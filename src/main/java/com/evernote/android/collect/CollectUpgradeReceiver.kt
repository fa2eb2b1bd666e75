/*
 * Acts only on main-process start after an upgrade from version code 1081130 or older. It hands a
 * block to postOnMainThread that, when collect is enabled, turns off the required recent-images
 * scan and raises a zero job run count to one. Other process types return immediately.
 */
package com.evernote.android.collect

import android.content.Context
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.util.AppComponents

class CollectUpgradeReceiver : ProcessStartedReceiver() {
    override fun onProcessStartedWithVersion(context: Context, processType: ProcessType, versionTracker: VersionCodeTracker) {
        if (processType != ProcessType.MAIN) {
            return
        }
        if (versionTracker.lastVersionCode <= 1081130L) {
            postOnMainThread {
                val collectManager = CollectManager.getOrCreate(context)
                val appAdapter = collectManager.appAdapter
                val storage = collectManager.storage
                if (AppComponents.features().isCollectEnabled()) {
                    storage.setRecentImagesScanRequired(false)
                    if (storage.jobRunCount == 0) {
                        storage.incrementJobRunCount()
                    }
                }
            }
        }
    }
}
