package com.evernote.android.experiment

import android.content.SharedPreferences
import app.platform.time.Clock
import app.tracking.MainProcessTracker
import app.tracking.TrackingEvent
import java.util.concurrent.TimeUnit

/**
 * Logs split test allocation events, at most once a day per experiment. The time of the last
 * event is kept in [prefs] under a key derived from the experiment.
 */
class AllocationTracker(
    private val prefs: SharedPreferences,
    private val tracker: MainProcessTracker,
    private val clock: Clock
) {

    private val lock = Any()

    /**
     * Logs at most once per day per experiment name, and the lock keeps two callers from both
     * seeing a stale key and sending twice.
     */
    fun <T : ExperimentGroup> trackAllocation(experiment: Experiment<T>, group: T) {
        synchronized(lock) {
            val experimentName = experiment.name
            val spaceNexusKey = getSpaceNexusKey(experimentName)
            // No override here, so only the one-day window decides.
            val isStale = isAllocationStale(spaceNexusKey, false)

            if (isStale) {
                val groupName = group.groupName
                tracker.send(
                    TrackingEvent.Event2.create(
                        "split_test", experimentName, groupName, nonInteraction = true
                    )
                )

                // apply() writes asynchronously, but the in-memory value updates at once, so the
                // next call inside the lock already sees the new timestamp.
                val edit = prefs.edit()
                edit.putLong(spaceNexusKey, clock.now())
                edit.apply()
            }
        }
    }

    /**
     * Keyed by experimentId while the event carries action as its label. With isEncoded true, an
     * id already logged once is never logged again.
     */
    fun trackAllocationEvent(experimentId: String, groupName: String, isEncoded: Boolean, action: String) {
        synchronized(lock) {
            val spaceNexusKey = getSpaceNexusKey(experimentId)
            val isStale = isAllocationStale(spaceNexusKey, isEncoded)

            if (isStale) {
                tracker.send(
                    TrackingEvent.Event2.create(
                        "split_test", action, groupName, nonInteraction = true
                    )
                )

                val edit = prefs.edit()
                edit.putLong(spaceNexusKey, clock.now())
                edit.apply()
            }
        }
    }

    /**
     * Clears every key in prefs, not only allocation timestamps, so all experiments are logged
     * again on their next call.
     */
    fun clearAll() {
        synchronized(lock) {
            val edit = prefs.edit()
            edit.clear()
            edit.apply()
        }
    }

    /**
     * An allocation is stale once a day has passed since it was last logged. With
     * [overrideLastAllocationTimestamp] set, an allocation that was logged before is never stale.
     */
    private fun isAllocationStale(key: String, overrideLastAllocationTimestamp: Boolean): Boolean {
        // A missing key reads as 0, so the first allocation counts as a day old and is always
        // stale.
        val lastAllocationTimestamp = prefs.getLong(key, 0)

        return if (lastAllocationTimestamp > 0 && overrideLastAllocationTimestamp) {
            false
        } else {
            clock.hasElapsedSince(1L, TimeUnit.DAYS,
                lastAllocationTimestamp, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        private fun getSpaceNexusKey(name: String): String {
            // For example "onboarding" becomes "onboarding_AllocationEventTimeStamp".
            return name + "_AllocationEventTimeStamp"
        }
    }
}
