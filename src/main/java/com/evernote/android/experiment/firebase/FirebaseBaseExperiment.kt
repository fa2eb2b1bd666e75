/*
 * Ties an experiment's group to a remote config value. The coordinator supplies a name, which is
 * looked up among groups with defaultGroup passed along. The first lookup is cached as the
 * fallback group, and the stream repeats the lookup on each config change.
 */
package com.evernote.android.experiment.firebase

import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.ExperimentGroup
import io.reactivex.Observable as Observable2
import app.util4.ExceptionUtils.findGroupByName

/**
 * This class is meant to be used to implement simple experiments. It is backed by the firebase remote config.
 */
abstract class FirebaseBaseExperiment<T : ExperimentGroup>(
    private val firebaseExperimentCoordinator: FirebaseExperimentCoordinator
) : BaseExperiment<T>(firebaseExperimentCoordinator.context, firebaseExperimentCoordinator.tracker) {

    private val firebaseGroupLazy: Lazy<T> = lazy(::getGroupFromFirebase)
    /**
     * Emits only on changes that happen after subscription, because the coordinator's relay
     * replays nothing.
     */
    private val firebaseGroupStream: Observable2<T> = firebaseExperimentCoordinator.changeStream.map { getGroupFromFirebase() }

    private fun getGroupFromFirebase(): T {
        return findGroupByName(groups, firebaseExperimentCoordinator.resolveGroupName(this), defaultGroup) as T
    }

    final override val fallbackGroup: T
        get() = firebaseGroupLazy.value

    final override fun createGroupStream(): Observable2<T> {
        return firebaseGroupStream
    }
}
