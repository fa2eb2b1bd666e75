/*
 * Runs when a process starts, ignores every process except the main one, and passes a forced
 * refresh to the coordinator found through the service locator.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.appstart.VersionCodeTracker
import services.ServiceLocator

/**
 * Refreshes the Firebase remote config, ignoring the cache, whenever the main process starts.
 */
class FirebaseExperimentUpgradeReceiver : ProcessStartedReceiver() {

    override fun onProcessStartedWithVersion(
        context: Context,
        processType: ProcessType,
        versionCodeTracker: VersionCodeTracker
    ) {
        // Other processes return without reading the remote config.
        if (processType != ProcessType.MAIN) {
            return
        }
        postOnMainThread {
            val provider = ServiceLocator.ViewModelLocatorHolder.get(context, FirebaseCoordinatorProvider::class.java)
            // Passing true sets the fetch cache expiry to 0. The bare subscribe needs no error
            // handler, because refreshConfig turns errors into false.
            provider.firebaseCoordinator.refreshConfig(true).subscribe()
        }
    }
}
