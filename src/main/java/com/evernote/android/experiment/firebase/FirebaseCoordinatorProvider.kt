/*
 * Gives access to the coordinator looked up by the upgrade receiver.
 */
package com.evernote.android.experiment.firebase

interface FirebaseCoordinatorProvider {
    val firebaseCoordinator: FirebaseExperimentCoordinator
}
