/*
 * Wraps a lazily obtained remote config and a Play Services availability check so experiments can
 * turn config values into group names. Experiments read their value through resolveGroupName and
 * listen on changeStream. refreshConfig fetches and activates values, and it pushes into that
 * stream only when activation reports a change. When Play Services is unsupported, names fall back
 * to each experiment's default group, and refreshes report success without fetching.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import android.util.Log
import app.buildinfo.BuildChannel
import com.evernote.android.experiment.AllocationTracker
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.firebase.PlayServicesChecker
import com.jakewharton.rxrelay2.PublishRelay
import dagger.Lazy as RemoteConfigLazyProvider
import logging.Logger2 as Logger
import io.reactivex.Observable as Observable2
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.TimeUnit

/**
 * This class takes care of refreshing the config and emitting events when the cached config was actually refreshed.
 */
class FirebaseExperimentCoordinator(
    val context: Context,
    remoteConfig: RemoteConfigLazyProvider<FirebaseRemoteConfig>,
    resolver: PlayServicesChecker,
    val tracker: AllocationTracker,
    private val ioScheduler: Scheduler,
    private val releaseType: BuildChannel
) {

    /**
     * Both lazies compute on first read without locking, so the availability check and remote
     * config lookup are deferred until needed.
     */
    private val supportedLazy: Lazy<Boolean> = lazy(LazyThreadSafetyMode.NONE) { resolver.getAvailability().supported }
    private val remoteConfigLazy: Lazy<FirebaseRemoteConfig> = lazy(LazyThreadSafetyMode.NONE) { remoteConfig.get() }

    /**
     * A PublishRelay keeps no last value, so a subscriber sees only changes made after it
     * subscribes.
     */
    private val changeRelay: PublishRelay<Any> = PublishRelay.create()

    /** Emits events when the cached config changes. When the changed stream emits the current experiment should be reevaluated.  */
    val changeStream: Observable2<Any>
        get() = changeRelay

    private val isSupported: Boolean
        get() = supportedLazy.value

    private val firebaseConfig: FirebaseRemoteConfig
        get() = remoteConfigLazy.value

    /**
     * This init block must stay below the lazy declarations above it, because dumpKeyValuePairs
     * reads them and they would not be initialized yet otherwise.
     */
    init {
        dumpKeyValuePairs("initialize")
    }

    private fun dumpKeyValuePairs(reason: String) {
        // isSupported is evaluated first, so the availability check runs at construction on every
        // channel. The remote config is only touched when the device is supported and the build
        // channel is DEV.
        if (isSupported && releaseType == BuildChannel.DEV) {
            val keysFromFirebase: Set<String> = firebaseConfig.getKeysByPrefix(null)
            if (keysFromFirebase.isEmpty()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "dumpKeyValuePairsToLog - getKeysByPrefix returned an empty set")
                }
            } else {
                for (key in keysFromFirebase.sorted()) {
                    // The log check comes before getString, so values are read only when INFO
                    // logging is on.
                    if (Logger.isLoggable(Log.INFO, null)) {
                        val value: String = firebaseConfig.getString(key)
                        Logger.log(Log.INFO, null, null, "dumpKeyValuePairsToLog/$reason - $key -> $value")
                    }
                }
            }
        }
    }

    fun <T : ExperimentGroup> resolveGroupName(experiment: FirebaseBaseExperiment<T>): String {
        if (!isSupported) {
            val defaultGroup: T = experiment.defaultGroup
            return defaultGroup.groupName
        }

        val remoteData: String = firebaseConfig.getString(experiment.name)

        // An empty or whitespace-only value counts as unset. For example, a value of "  " resolves
        // to the default group's name. Any other string is returned unchecked, and the caller
        // matches it against groups.
        if (remoteData.isBlank()) {
            val defaultGroup: T = experiment.defaultGroup
            return defaultGroup.groupName
        }

        return remoteData
    }

    fun refreshConfig(ignoreCache: Boolean): Single<Boolean> {
        if (!isSupported) {
            // Reports success without fetching, so callers cannot tell an unsupported device from
            // a successful refresh.
            return Single.just(true)
        }

        val source = SingleOnSubscribe<Boolean> { emitter ->
            val cacheTime: Long = if (ignoreCache) {
                0L
            } else {
                val settings = firebaseConfig.info.configSettings
                if (settings.isDeveloperModeEnabled) {
                    30L
                } else {
                    val twelveHoursSeconds = TimeUnit.HOURS.toSeconds(12L)
                    twelveHoursSeconds
                }
            }

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "refresh - refresh firebase config with an expiration of $cacheTime seconds")
            }

            firebaseConfig.fetch(cacheTime).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    dumpKeyValuePairs("refresh")
                    // activateFetched returns whether newly fetched values were activated. Only
                    // then do listeners re-resolve their groups.
                    val changed = firebaseConfig.activateFetched()
                    if (changed) {
                        changeRelay.accept(true)
                    }
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "refresh - refresh successful, changed config $changed")
                    }
                    // The emitted boolean reports whether the fetch succeeded, not whether the
                    // config changed. A failed task emits false rather than an error.
                    emitter.onSuccess(true)
                } else {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "refresh - refresh failed")
                    }
                    emitter.onSuccess(false)
                }
            }
        }
        // The fetch is started on ioScheduler when the Single is subscribed. Any exception is
        // logged and replaced with false, so the returned Single never signals an error.
        return Single.create(source)
            .subscribeOn(ioScheduler)
            .doOnError {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, it, "refresh - failed with error")
                }
            }
            .onErrorReturnItem(false)
    }
}
